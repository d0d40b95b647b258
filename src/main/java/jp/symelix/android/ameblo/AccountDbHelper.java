/*
 * Opens the account SQLite database and defines its one table: an integer primary key, three text
 * columns and an integer timestamp. Any version upgrade drops that table and rebuilds it empty
 * through onCreate, so stored accounts do not survive an upgrade.
 */
package jp.symelix.android.ameblo;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class AccountDbHelper extends SQLiteOpenHelper {
	AccountDbHelper(final Context context) {
		super(context, AmebloContract.DATABASE_NAME, null, AmebloContract.DATABASE_VERSION);
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE " + AmebloAccountContract.TABLE_NAME + " ("
				+ AmebloAccountContract._ID + " INTEGER PRIMARY KEY,"
				+ AmebloAccountContract.COLUMN_NAME_AMEBLO_ID + " TEXT,"
				+ AmebloAccountContract.COLUMN_NAME_TYPE + " TEXT,"
				+ AmebloAccountContract.COLUMN_NAME_NAME + " TEXT,"
				+ AmebloAccountContract.COLUMN_NAME_TIMESTAMP + " INTEGER);");
		} catch (final SQLException e) {
			// A failed create is logged and passed on, so the version is not stored.
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
		final int newVersion) {
		Log.w("AmebloAccountProvider", "Upgrading database from version " + oldVersion + " to "
			+ newVersion + ", which will destroy all old data");
		// The drop has to run before onCreate, because its CREATE TABLE has no IF NOT EXISTS and
		// would fail on the table that is still there.
		db.execSQL("DROP TABLE IF EXISTS " + AmebloAccountContract.TABLE_NAME);
		onCreate(db);
	}
}
