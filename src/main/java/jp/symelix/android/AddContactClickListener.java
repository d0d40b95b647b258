/*
 * Click handler that opens the device's new-contact editor by starting an ACTION_INSERT intent on
 * the contacts URI from the given activity.
 */
package jp.symelix.android;

import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/**
 * 連絡先一覧の追加ボタンで、端末の連絡先の新規作成画面を開きます。
 */
final class AddContactClickListener implements View.OnClickListener {
	AddContactClickListener(ContactListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		final Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
		activity.startActivity(intent);
	}

	final ContactListActivity activity;
}
