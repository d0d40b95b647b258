/*
 * Exposes the timeline table through a ContentResolver under the contract's authority, with one
 * URI for the whole collection and one for a single row. Each operation matches the URI, builds
 * SQL on the helper's database and notifies observers after a change. Cursors returned by query
 * watch their URI, so later changes can refresh them. onCreate must run first because it creates
 * the helper that every other method uses.
 */
package jp.symelix.android.timeline;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class TimeLineProvider extends ContentProvider {

	/**
	 * Code 1 is the collection path "timelines"; code 2 is "timelines/#", where the numeric row id
	 * is path segment 1.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Maps each exposed column name to itself, so the query builder only accepts these names in a
	 * projection.
	 */
	private static HashMap<String, String> projectionMap;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(TimeLineContract.AUTHORITY, "timelines", 1);
		uriMatcher.addURI(TimeLineContract.AUTHORITY, "timelines/#", 2);

		projectionMap = new HashMap<String, String>();
		projectionMap.put(TimeLineContract._ID,
				TimeLineContract._ID);
		projectionMap.put(TimeLineContract.CATEGORY,
				TimeLineContract.CATEGORY);
		projectionMap.put(TimeLineContract.SRC_ID,
				TimeLineContract.SRC_ID);
		projectionMap.put(TimeLineContract.USR_ID,
				TimeLineContract.USR_ID);
		projectionMap.put(TimeLineContract.TITLE,
				TimeLineContract.TITLE);
		projectionMap.put(TimeLineContract.MESSAGE,
				TimeLineContract.MESSAGE);
		projectionMap.put(TimeLineContract.TIMESTAMP,
				TimeLineContract.TIMESTAMP);
		projectionMap.put(TimeLineContract.ICON_URI,
				TimeLineContract.ICON_URI);
		projectionMap.put(TimeLineContract.IMAGE_URI,
				TimeLineContract.IMAGE_URI);
		projectionMap.put(TimeLineContract.JUMP_URI,
				TimeLineContract.JUMP_URI);
	}

	/**
	 * The helper opens the database lazily, on the first getWritableDatabase or
	 * getReadableDatabase call.
	 */
	private TimeLineDbHelper dbHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete(TimeLineContract.TABLE_NAME, selection,
					selectionArgs);
			break;

		case 2:
			String rowId = uri.getPathSegments().get(1);
			count = db.delete(TimeLineContract.TABLE_NAME,
					TimeLineContract._ID
							+ "="
							+ rowId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers of the given URI are told even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		switch (uriMatcher.match(uri)) {
		case 1:
			type = TimeLineContract.CONTENT_TYPE;
			break;

		case 2:
			type = TimeLineContract.CONTENT_ITEM_TYPE;
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Rows can only be inserted at the collection URI; an item URI throws.
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues cv;
		// Copying keeps the defaults added below out of the caller's ContentValues.
		if (values != null)
			cv = new ContentValues(values);

		else
			cv = new ContentValues();
		// The default timestamp is System.currentTimeMillis, which is in milliseconds.
		Long now = Long.valueOf(System.currentTimeMillis());
		if (!cv.containsKey(TimeLineContract.TIMESTAMP))
			cv.put(TimeLineContract.TIMESTAMP, now);

		// A missing title takes the platform's "untitled" string, and a missing message becomes
		// empty.
		if (!cv.containsKey(TimeLineContract.TITLE))
			cv.put(TimeLineContract.TITLE, Resources.getSystem().getString(
					android.R.string.untitled));

		if (!cv.containsKey(TimeLineContract.MESSAGE))
			cv.put(TimeLineContract.MESSAGE, "");

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// MESSAGE is passed as the null-column hack so SQLite accepts the row even when no other
		// column is set.
		long rowId = db.insert(TimeLineContract.TABLE_NAME,
				TimeLineContract.MESSAGE, cv);
		// insert returns -1 on failure; a positive id such as 7 gives .../timelines/7, which is
		// notified and returned, and anything else raises SQLException.
		if (rowId > 0) {
			Uri timelineUri = ContentUris.withAppendedId(
					TimeLineContract.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(timelineUri, null);
			return timelineUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new TimeLineDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(TimeLineContract.TABLE_NAME);
		switch (uriMatcher.match(uri)) {
		case 1:
			sqlBuilder.setProjectionMap(projectionMap);
			break;
		case 2:
			sqlBuilder.setProjectionMap(projectionMap);
			// For an item URI the builder adds "_id=n" to the WHERE clause and combines it with
			// the caller's selection.
			sqlBuilder.appendWhere(TimeLineContract._ID
					+ "="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String orderBy;
		if (!TextUtils.isEmpty(sortOrder))
			orderBy = sortOrder;

		else
			orderBy = TimeLineContract.DEFAULT_SORT_ORDER;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = sqlBuilder.query(db, projection, selection, selectionArgs,
				null, null, orderBy);
		// The cursor watches the query URI, so notifyChange calls from insert, update and delete
		// reach it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update(TimeLineContract.TABLE_NAME, values, selection,
					selectionArgs);
			break;

		case 2:
			// Works like delete: the row id from the path is combined with any caller selection in
			// parentheses.
			String rowId = uri.getPathSegments().get(1);
			count = db.update(TimeLineContract.TABLE_NAME, values,
					TimeLineContract._ID
							+ "="
							+ rowId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
