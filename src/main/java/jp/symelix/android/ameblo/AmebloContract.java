package jp.symelix.android.ameblo;

/**
 * データベースの定義を提供するクラス.
 */
public final class AmebloContract {
	/**
	 * AUTHORITY.
	 */
	public static final String	AUTHORITY			= "jp.symelix.ameblo";
	/**
	 * Database名.
	 */
	public static final String	DATABASE_NAME		= "amebloaccount.db";
	/**
	 * Databaseのバージョン.
	 */
	public static final int		DATABASE_VERSION	= 1;
}
