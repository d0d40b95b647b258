/*
 * Exposes the newsaccount table through a content provider and opens the database through
 * AccountDbHelper only when a query or write first needs it. Every operation first matches the URI
 * against two shapes, the accounts directory and accounts/<numeric id>; an id URI limits the
 * operation to that row by adding an _id condition. Writes notify the content resolver, so cursors
 * returned by query, which watch the request URI, can refresh. Inserts are accepted only on the
 * directory URI.
 */
package jp.symelix.android.news;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class NewsAccountProvider extends ContentProvider {

    /**
     * Codes returned by uriMatcher; any other URI matches as NO_MATCH and is rejected with
     * IllegalArgumentException.
     */
    private static final int ACCOUNTS = 1;
    private static final int ACCOUNTS_ID = 2;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static HashMap<String, String> projectionMap;
    static {
    	uriMatcher.addURI(NewsContract.AUTHORITY, "accounts", ACCOUNTS);
    	// The # wildcard matches only a numeric segment, so accounts/7 yields ACCOUNTS_ID with
    	// path segments [accounts, 7].
    	uriMatcher.addURI(NewsContract.AUTHORITY, "accounts/#", ACCOUNTS_ID);
        // Maps each public column name to itself; once set on the query builder, a requested
        // column outside this map is refused, and a null projection returns just these four
        // columns.
        projectionMap = new HashMap<String, String>();
        projectionMap.put(AccountsContract._ID, AccountsContract._ID);
        projectionMap.put(AccountsContract.COLUMN_NAME_USR_ID, AccountsContract.COLUMN_NAME_USR_ID);
        projectionMap.put(AccountsContract.COLUMN_NAME_DISPLAY_NAME, AccountsContract.COLUMN_NAME_DISPLAY_NAME);
        projectionMap.put(AccountsContract.COLUMN_NAME_TIMESTAMP, AccountsContract.COLUMN_NAME_TIMESTAMP);
    }

    private AccountDbHelper dbHelper;

    @Override
    public boolean onCreate() {
    	Context context = getContext();
    	// Only constructs the helper; the database file is created or upgraded on the first
    	// getReadableDatabase or getWritableDatabase call. Returning true reports the provider as
    	// loaded.
    	dbHelper = new AccountDbHelper(context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("newsaccount");

        switch (uriMatcher.match(uri)) {
        case ACCOUNTS:
            qb.setProjectionMap(projectionMap);
            break;
        case ACCOUNTS_ID:
            qb.setProjectionMap(projectionMap);
            // Segment 1 is the numeric id, so accounts/7 adds _id=7, which the builder ANDs with
            // any caller selection.
            qb.appendWhere(AccountsContract._ID + "=" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        // A null or empty sort order falls back to display_name ASC.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = AccountsContract.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(
                db,            	// The database to query
                projection,     // The columns to return from the query
                selection,      // The columns for the where clause
                selectionArgs,  // The values for the where clause
                null,           // don't group the rows
                null,           // don't filter by row groups
                orderBy         // The sort order
                );

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Directory URIs report the dir MIME type, id URIs the item type.
        switch (uriMatcher.match(uri)) {
        case ACCOUNTS:
            return AccountsContract.CONTENT_TYPE;
        case ACCOUNTS_ID:
            return AccountsContract.CONTENT_ITEM_TYPE;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
    	int count;
    	SQLiteDatabase db = dbHelper.getWritableDatabase();

    	switch (uriMatcher.match(uri)) {
    	case ACCOUNTS:
    		count = db.delete("newsaccount", where, whereArgs);
    		break;
    	case ACCOUNTS_ID:
    		String rowId = uri.getPathSegments().get(1);
    		// With where "usr_id=?" and id 7 the clause becomes _id=7 AND (usr_id=?); the
    		// parentheses keep an OR inside the caller's clause from escaping the id restriction.
    		count = db.delete("newsaccount", AccountsContract._ID + "=" + rowId
    				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
    		break;
    	default:
    		throw new IllegalArgumentException("Unknown URI " + uri);
    	}

    	// Notifies on the request URI even when no row was deleted.
    	getContext().getContentResolver().notifyChange(uri, null);
    	return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
    	if (uriMatcher.match(uri) != ACCOUNTS) {
    		throw new IllegalArgumentException("Unknown URI " + uri);
    	}

    	// Copies the caller's values so defaults can be added without changing them; null input
    	// becomes an empty set.
    	ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();

    	if (values.containsKey(AccountsContract.COLUMN_NAME_DISPLAY_NAME) == false) {
    		values.put(AccountsContract.COLUMN_NAME_DISPLAY_NAME, "");
    	}

    	if (values.containsKey(AccountsContract.COLUMN_NAME_TIMESTAMP) == false) {
    		// The default timestamp is in epoch seconds, not milliseconds, matching the seconds
    		// NewsFetcher stores.
    		values.put(AccountsContract.COLUMN_NAME_TIMESTAMP, System.currentTimeMillis() / 1000);
    	}

    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	// usr_id is named as the null-column hack, the column SQLite may fill with NULL if values
    	// were empty; the defaults above already make values non-empty.
    	long rowId = db.insert("newsaccount", AccountsContract.COLUMN_NAME_USR_ID, values);
    	// SQLiteDatabase.insert returns -1 on failure; a positive id becomes accounts/<id>, which
    	// is notified and returned.
    	if (rowId > 0) {
    		Uri accountUri = ContentUris.withAppendedId(AccountsContract.CONTENT_URI, rowId);
    		getContext().getContentResolver().notifyChange(accountUri, null);
    		return accountUri;
    	}

    	throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	int count;
    	switch (uriMatcher.match(uri)) {
    	case ACCOUNTS:
    		count = db.update("newsaccount", values, where, whereArgs);
    		break;
    	case ACCOUNTS_ID:
    		// Same id-plus-where combination as delete, e.g. _id=7 AND (usr_id=?).
    		String rowId = uri.getPathSegments().get(1);
    		count = db.update("newsaccount", values, AccountsContract._ID + "=" + rowId
    				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
    		break;
    	default:
    		throw new IllegalArgumentException("Unknown URI " + uri);
    	}

    	// Notification follows every matched update, whatever the count.
    	getContext().getContentResolver().notifyChange(uri, null);

    	return count;
    }
}
