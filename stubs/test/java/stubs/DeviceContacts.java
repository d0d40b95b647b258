package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which belongs to the
 * host and which Robolectric lacks. It keeps contacts and their data rows in an in-memory database
 * and answers the queries the app makes: contacts, a contact's lookup URI, and data rows. The start
 * or a test registers it with {@link #install()} and adds rows through the ContentResolver (insert
 * into contacts with display_name and lookup, into data with contact_id, mimetype and data1…data15).
 */
public final class DeviceContacts extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers the stand-in for the current test or start. */
	public static DeviceContacts install() {
		return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT)");
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT");
		for (int i = 1; i <= 14; i++) {
			data.append(", data").append(i).append(" TEXT");
		}
		db.execSQL(data.append(", data15 BLOB)").toString());
		return true;
	}

	/** "contacts", "contacts/lookup/<key>/<id>" or "data"; other paths are refused. */
	private static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		// Only the first path segment counts, so contacts/<id> or data/<id> reaches the whole
		// table, while the real provider limits it to that one row.
		if (path.size() > 0 && (path.get(0).equals("contacts") || path.get(0).equals("data"))) {
			return path.get(0);
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 4 && path.get(1).equals("lookup")) {
			// A lookup URI names the contact by its lookup key and id.
			String where = "lookup=? AND _id=?" + (selection == null ? "" : " AND (" + selection + ")");
			String[] args = new String[2 + (selectionArgs == null ? 0 : selectionArgs.length)];
			args[0] = path.get(2);
			args[1] = path.get(3);
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 2, selectionArgs.length);
			}
			return db.query("contacts", projection, where, args, null, null, sortOrder);
		}
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type, where the real provider returns a contact or data type for its URIs.
		return null;
	}
}
