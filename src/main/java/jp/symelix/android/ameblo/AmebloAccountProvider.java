/*
 * Exposes the account table through content URIs. The collection URI matches code 1, and a URI
 * ending in a numeric row id matches code 2, which limits each operation to that _id. Every
 * operation gets its database from the helper made in onCreate, so onCreate must run before any
 * other call. Insert fills in defaults for type, name and timestamp. Insert, update and delete
 * notify observers, and query cursors register for those notifications so they see later changes.
 */
package jp.symelix.android.ameblo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class AmebloAccountProvider extends ContentProvider {
	private static final UriMatcher URI_MATCHER;
	/**
	 * Maps each column to itself. The builder rejects projection names that are not in this map,
	 * and a null projection selects all five columns.
	 */
	private static HashMap PROJECTION_MAP;
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AmebloContract.AUTHORITY, "accounts", 1);
		URI_MATCHER.addURI(AmebloContract.AUTHORITY, "accounts/#", 2);
		PROJECTION_MAP = new HashMap();
		PROJECTION_MAP.put(AmebloAccountContract._ID,
			AmebloAccountContract._ID);
		PROJECTION_MAP.put(AmebloAccountContract.COLUMN_NAME_AMEBLO_ID,
			AmebloAccountContract.COLUMN_NAME_AMEBLO_ID);
		PROJECTION_MAP.put(AmebloAccountContract.COLUMN_NAME_TYPE,
			AmebloAccountContract.COLUMN_NAME_TYPE);
		PROJECTION_MAP.put(AmebloAccountContract.COLUMN_NAME_NAME,
			AmebloAccountContract.COLUMN_NAME_NAME);
		PROJECTION_MAP.put(AmebloAccountContract.COLUMN_NAME_TIMESTAMP,
			AmebloAccountContract.COLUMN_NAME_TIMESTAMP);
	}
	/**
	 * Stays null until onCreate, so every other method depends on onCreate having run.
	 */
	private AccountDbHelper dbHelper = null;

	/*
	 * (非 Javadoc) 対象のUriを指定してレコードを削除する.
	 */
	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			count =
				db.delete(AmebloAccountContract.TABLE_NAME, selection, selectionArgs);
			break;
		case 2:
			// Segment 1 is the id after "accounts", and the matcher's "#" allows only digits
			// there. For accounts/5 with selection "type=?" the clause becomes "_id=5 AND
			// (type=?)". The parentheses stop an OR in the selection from escaping the id limit.
			final String rowId = uri.getPathSegments().get(1);
			count =
				db.delete(AmebloAccountContract.TABLE_NAME,
					AmebloAccountContract._ID
						+ "="
						+ rowId
						+ (!TextUtils.isEmpty(selection)
							? " AND (" + selection + ")"
							: ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/*
	 * (非 Javadoc) コンテントプロバイダが応答するコンテントタイプを定義する.
	 */
	@Override
	public String getType(final Uri uri) {
		// The empty value is never returned, because unknown URIs throw in the default branch.
		String type = "";
		switch (URI_MATCHER.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir/" + AmebloContract.AUTHORITY + ".account";
			break;
		case 2:
			type = "vnd.android.cursor.item/" + AmebloContract.AUTHORITY + ".account";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	/*
	 * (非 Javadoc) データベースにレコードを挿入する.
	 */
	@Override
	public Uri insert(final Uri uri, final ContentValues initialValues) {
		// Only the collection URI accepts inserts; an item URI such as accounts/5 throws.
		if (URI_MATCHER.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		} else {
			ContentValues values;
			if (initialValues != null) {
				// Defaults go into a copy, so the caller's ContentValues are not changed.
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}
			// The timestamp is in whole seconds. For example, 1,700,000,000,123 ms becomes
			// 1,700,000,000.
			final Long now = Long.valueOf(System.currentTimeMillis() / 1000L);
			if (values.containsKey(AmebloAccountContract.COLUMN_NAME_TYPE) == false) {
				values.put(AmebloAccountContract.COLUMN_NAME_TYPE,
					"favorite");
			}
			if (values.containsKey(AmebloAccountContract.COLUMN_NAME_NAME) == false) {
				values.put(AmebloAccountContract.COLUMN_NAME_NAME, "");
			}
			if (values.containsKey(AmebloAccountContract.COLUMN_NAME_TIMESTAMP) == false) {
				values.put(AmebloAccountContract.COLUMN_NAME_TIMESTAMP, now);
			}
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			final long rowId =
				db.insert(AmebloAccountContract.TABLE_NAME,
					AmebloAccountContract.COLUMN_NAME_AMEBLO_ID,
					values);
			// SQLiteDatabase.insert returns -1 on failure. That case skips the return and reaches
			// the SQLException below.
			if (rowId > 0L) {
				final Uri insertion =
					ContentUris.withAppendedId(AmebloAccountContract.CONTENT_URI, rowId);
				// Notifies the new row's item URI. Cursors registered on the collection URI also
				// hear it, because cursor notification URIs include descendants.
				getContext().getContentResolver().notifyChange(insertion, null);
				return insertion;
			}
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	/*
	 * (非 Javadoc) プロバイダの作成時にデータベースヘルパを作成する.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new AccountDbHelper(getContext());
		return true;
	}

	/*
	 * (非 Javadoc) データベースからのレコード読み出しを行う.
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,
		final String[] selectionArgs, final String sortOrder) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(AmebloAccountContract.TABLE_NAME);
		String orderBy;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			qb.setProjectionMap(PROJECTION_MAP);
			break;
		case 2:
			qb.setProjectionMap(PROJECTION_MAP);
			// The builder ANDs this id condition with any selection the caller passes.
			qb.appendWhere(AmebloAccountContract._ID + "=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// With no sort order given, rows come back by name in ascending order.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = AmebloAccountContract.COLUMN_NAME_NAME + " ASC";
		} else {
			orderBy = sortOrder;
		}
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		final Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		// Ties the cursor to the URI, so a notifyChange from insert, update or delete tells its
		// observers to requery.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/*
	 * (非 Javadoc) 対象のUriを指定してレコードを更新する.
	 */
	@Override
	public int update(final Uri uri, final ContentValues values, final String selection,
		final String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			count =
				db.update(AmebloAccountContract.TABLE_NAME, values,
					selection, selectionArgs);
			break;
		case 2:
			// Same id handling as delete. For accounts/7 with selection "name=?" the clause
			// becomes "_id=7 AND (name=?)".
			final String rowId = uri.getPathSegments().get(1);
			count =
				db.update(AmebloAccountContract.TABLE_NAME, values,
					AmebloAccountContract._ID
						+ "="
						+ rowId
						+ (!TextUtils.isEmpty(selection)
							? " AND (" + selection + ")"
							: ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Like delete, this notifies even when the count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
