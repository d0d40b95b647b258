package jp.symelix.android.news;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Names and URIs for the accounts table. _ID comes from BaseColumns. Appending a row id to
 * CONTENT_URI addresses a single account.
 */
final public class AccountsContract implements BaseColumns {

	/*
	 * URI definitions
	 */

	/**
	 * The scheme part for this provider's URI
	 */
	private static final String SCHEME = "content://";

	/**
	 * Path part for the accounts URI
	 */
	private static final String PATH_ACCOUNTS = "/accounts";

    /**
     * The columns we return for each row
     */
    public static final String COLUMN_NAME_USR_ID = "usr_id";
    /**
     * Used as the default sort key, so sorting follows this text.
     */
    public static final String COLUMN_NAME_DISPLAY_NAME = "display_name";
    /**
     * Seconds since the epoch, written both by the provider's insert default and by NewsFetcher.
     */
    public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    
	/**
	 * The MIME type of a CONTENT_URI subdirectory of a single account.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/jp.symelix.news.account";
	/**
	 * The MIME type of CONTENT_URI providing a directory of accounts.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/jp.symelix.news.account";

	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = COLUMN_NAME_DISPLAY_NAME + " ASC";

	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI =  Uri.parse(SCHEME + NewsContract.AUTHORITY + PATH_ACCOUNTS);
}
