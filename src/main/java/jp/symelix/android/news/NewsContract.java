package jp.symelix.android.news;

final public class NewsContract {
	
    /**
     * Raising the version makes AccountDbHelper.onUpgrade run on existing installs.
     */
    public static final String NEWS_DATABASE_NAME = "newsaccount.db";
    public static final int NEWS_DATABASE_VERSION = 1;
    /**
     * Shared by the provider's URI matcher and AccountsContract.CONTENT_URI; both must agree.
     */
    public static final String AUTHORITY = "jp.symelix.news";
}
