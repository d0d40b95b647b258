package jp.symelix.android.ameblo;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accountテーブルの定義.
 */
public final class AmebloAccountContract implements BaseColumns {
	/**
	 * 対象テーブル名.
	 */
	public static final String TABLE_NAME = "amebloaccount";
	/**
	 * コンテントURI.
	 */
	public static final Uri CONTENT_URI =
		Uri.parse("content://" + AmebloContract.AUTHORITY + "/accounts");

	/**
	 * ユーザID.
	 */
	public static final String COLUMN_NAME_AMEBLO_ID = "ameblo_id";
	/**
	 * アカウント種別.
	 */
	public static final String COLUMN_NAME_TYPE = "type";
	/**
	 * アカウント名.
	 */
	public static final String COLUMN_NAME_NAME = "name";
	/**
	 * エントリー日時.
	 */
	public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
}
