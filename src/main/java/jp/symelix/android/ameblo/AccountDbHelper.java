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
			// _ID as INTEGER PRIMARY KEY is the rowid. It is what insert returns and what item
			// URIs address.
			db.execSQL((new StringBuilder())
				.append("CREATE TABLE ")
				.append(AmebloAccountContract.TABLE_NAME)
				.append(" (")
				.append(AmebloAccountContract._ID)
				.append(" INTEGER PRIMARY KEY,")
				.append(AmebloAccountContract.COLUMN_NAME_AMEBLO_ID)
				.append(" TEXT,")
				.append(AmebloAccountContract.COLUMN_NAME_TYPE)
				.append(" TEXT,")
				.append(AmebloAccountContract.COLUMN_NAME_NAME)
				.append(" TEXT,")
				.append(AmebloAccountContract.COLUMN_NAME_TIMESTAMP)
				.append(" INTEGER")
				.append(");")
				.toString());
		} catch (final SQLException e) {
			// A failed create is logged and passed on, so the version is not stored.
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
		final int newVersion) {
		// Runs only when DATABASE_VERSION is higher than the version stored in the file. onCreate
		// then rebuilds the schema.
		Log.w("AmebloAccountProvider", (new StringBuilder())
			.append("Upgrading database from version ")
			.append(oldVersion).append(" to ").append(newVersion)
			.append(", which will destroy all old data").toString());
		db.execSQL("DROP TABLE IF EXISTS " + AmebloAccountContract.TABLE_NAME);
		onCreate(db);
	}
}
