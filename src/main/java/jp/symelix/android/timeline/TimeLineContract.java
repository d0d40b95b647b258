/*
 * Holds the names shared by the database helper and the provider: the authority, content URI, MIME
 * types, table name and column names. It also has predicates that sort a row's category string
 * into a source.
 */
package jp.symelix.android.timeline;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * <pre>
 * 共通のConstants定数設定管理を行う。
 * URIやテーブル名を設定する。
 * </pre>
 */
public final class TimeLineContract implements BaseColumns {

	public static final String TABLE_NAME = "timeline";
	public static final String AUTHORITY = "jp.symelix";
	public static final Uri CONTENT_URI;
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/jp.symelix.timeline";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/jp.symelix.timeline";

	public static final String CATEGORY = "category";

	public static final String SRC_ID = "src_id";

	public static final String USR_ID = "usr_id";

	public static final String TITLE = "title";

	public static final String MESSAGE = "message";

	public static final String TIMESTAMP = "timestamp";

	public static final String ICON_URI = "icon_uri";

	public static final String IMAGE_URI = "image_uri";

	public static final String JUMP_URI = "jump_uri";

	/**
	 * Used by the provider's query when the caller passes no sort order, so rows come back newest
	 * first.
	 */
	public static final String DEFAULT_SORT_ORDER = "timestamp DESC";

	/**
	 * All predicates call methods on the category, so a null category throws NullPointerException;
	 * "twitter", "news" and "octoba" need an exact match, while ameblo, mixi and facebook match by
	 * prefix (for example "mixi_diary" passes isMixi).
	 */
	public static boolean isTwitterOrNews(String category) {
		return category.equals("twitter") || category.equals("news");
	}

	public static boolean isAmeblo(String category) {
		return category.startsWith("ameblo");
	}

	public static boolean isMixi(String category) {
		return category.startsWith("mixi");
	}

	public static boolean isFacebook(String category) {
		return category.startsWith("facebook");
	}

	public static boolean isNews(String category) {
		return category.equals("news");
	}

	public static boolean isOctoba(String category) {
		return category.equals("octoba");
	}

	static {
		CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/timelines");
	}
}
