/*
 * Neutral-button handler of the missing-profile dialog; it opens ProfileActivity for a result
 * under request code 1 through the QR listener's activity.
 */
package jp.symelix.android;

import android.content.DialogInterface;
import android.content.Intent;

final class QrDialogAddListener implements DialogInterface.OnClickListener {
	QrDialogAddListener(QrButtonListener parent) {
		this.parent = parent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		final Intent intent = new Intent(parent.activity, ProfileActivity.class);
		parent.activity.startActivityForResult(intent, 1);
	}

	final QrButtonListener parent;
}
