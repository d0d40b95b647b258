/*
 * Shows the device's contacts by display name, sorted with localized collation, in a portrait list
 * with no title bar. Tapping a row looks up that contact's lookup key, then returns a lookup URI,
 * the id under "_ID" and the key under "lookup" as a RESULT_OK result and finishes. If the lookup
 * finds no row, nothing is returned and the list stays open.
 */
package jp.symelix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class ContactListActivity extends Activity implements AdapterView.OnItemClickListener  {

	private ListView contactList;
	boolean selectionMade = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.contacts_list);

		this.contactList = (ListView)findViewById(R.id.contactsList);
		// ListViewのアイテムがクリックされた時に呼び出されるコールバックリスナーを登録します
		contactList.setOnItemClickListener(this);

		findViewById(R.id.addContactButton).setOnClickListener(new AddContactClickListener(this));


		// The _ID column is fetched though it is not shown, because a cursor adapter needs an _id
		// column, and those ids arrive as selectedId in onItemClick.
		Cursor cursor = managedQuery(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		String[] fields = new String[] {Contacts.DISPLAY_NAME};
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_1, cursor, fields,
				new int[]{ android.R.id.text1 });

		// activityで Cursorの管理を行う
		startManagingCursor(cursor);

		// ListViewに表示
		contactList.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long selectedId) {
		
		Uri contactsUri = Contacts.CONTENT_URI;
		String lookupKey = null;
		final String SELECT = "_id = ?";
		// The row id is bound as a selection argument for the "?" placeholder rather than
		// concatenated into the SQL.
		String[] selArgs = { String.valueOf(selectedId) };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(contactsUri, new String[]{Contacts.LOOKUP_KEY}, SELECT, selArgs, null);
			Intent resultIntent = new Intent();
			// Only the first matching row is used; with no match, for example a contact deleted
			// after the list loaded, no result is set and the activity stays open.
			if (cursor.moveToNext()) {
				lookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
				
				resultIntent.setData(Contacts.getLookupUri(selectedId, lookupKey));
				resultIntent.putExtra("_ID", selectedId);
				resultIntent.putExtra("lookup", lookupKey);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		}
		finally {
			// The cursor is closed even when reading it throws, since this query is not managed by
			// the activity.
			if (cursor != null) { cursor.close();}
		}

	}

}
