package jp.symelix.android.news;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens newsaccount.db at NewsContract.NEWS_DATABASE_VERSION.
 */
final class AccountDbHelper extends SQLiteOpenHelper {
	
	AccountDbHelper(Context context) {

		// calls the super constructor, requesting the default cursor factory.
		super(context, NewsContract.NEWS_DATABASE_NAME, null, NewsContract.NEWS_DATABASE_VERSION);
	}
	
	/**
	 *
	 * Creates the accounts table.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// An SQLException is printed and passed on, so the version is not stored.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ").append("newsaccount").append(" (");
			// INTEGER PRIMARY KEY aliases the SQLite rowid, so the id returned by insert is this
			// _ID.
			sb.append(AccountsContract._ID).append(" INTEGER PRIMARY KEY,");
			sb.append(AccountsContract.COLUMN_NAME_USR_ID).append(" TEXT,");
			sb.append(AccountsContract.COLUMN_NAME_DISPLAY_NAME).append(" TEXT,");
			// Holds epoch seconds, not milliseconds.
			sb.append(AccountsContract.COLUMN_NAME_TIMESTAMP).append(" INTEGER");
			sb.append(");");
			db.execSQL(sb.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 *
	 * Called when the database version changes; drops the "newsaccount" table and
	 * recreates the schema.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Logs that the database is being upgraded
		Log.w("NewsAccountProvider", "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");

		db.execSQL("DROP TABLE IF EXISTS newsaccount");

		// Recreates the database with a new version
		onCreate(db);
	}
}
