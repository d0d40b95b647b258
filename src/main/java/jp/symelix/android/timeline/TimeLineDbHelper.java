/*
 * Creates and versions the SQLite file that holds the single timeline table, which the provider
 * reads and writes. onCreate builds the table from the contract's column names. onUpgrade drops
 * the table and rebuilds it, so every stored row is lost.
 */
package jp.symelix.android.timeline;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class TimeLineDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this value makes the framework call onUpgrade on existing installs, which deletes
	 * all timeline rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "timeline.db";

	TimeLineDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		try {
			// An INTEGER PRIMARY KEY _ID aliases SQLite's rowid, so the provider's insert gets the
			// new id back; timestamp is the only numeric column.
			db.execSQL("CREATE TABLE " +
					TimeLineContract.TABLE_NAME + " (" +
					TimeLineContract._ID + " INTEGER PRIMARY KEY," +
					TimeLineContract.CATEGORY + " TEXT," +
					TimeLineContract.SRC_ID + " TEXT," +
					TimeLineContract.USR_ID + " TEXT," +
					TimeLineContract.TITLE + " TEXT," +
					TimeLineContract.MESSAGE + " TEXT," +
					TimeLineContract.TIMESTAMP + " INTEGER," +
					TimeLineContract.ICON_URI + " TEXT," +
					TimeLineContract.IMAGE_URI + " TEXT," +
					TimeLineContract.JUMP_URI + " TEXT" + ");");
		} catch (SQLException e) {
			// A failed CREATE is only printed and not rethrown, so opening the database still
			// completes.
			e.printStackTrace();
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The log tag borrows the provider's class name, not this helper's.
		Log.w(TimeLineProvider.class.getSimpleName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TimeLineContract.TABLE_NAME);
		onCreate(db);
	}

}
