/*
 * Keeps a local table of blog accounts and a timeline of their feed entries in step, working
 * through the activity's content resolver and the private "ameblo" shared preferences.
 * refreshRecommended downloads the genre list, caches it and creates, retags or prunes recommended
 * accounts. refreshFeeds then fetches the RSS feed of every account not typed plain "recomended"
 * and inserts or updates timeline rows. An account's type string is "favorite", "recomended" or
 * "recomended" plus a genre index, and the genre cache maps that index to a name. Timeline rows
 * use category "ameblo" or "ameblo_r", and favoriting or re-typing an account moves its rows
 * between them.
 */
package jp.symelix.android.ameblo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import jp.symelix.android.AppUtils;
import jp.symelix.android.HttpUtil;
import jp.symelix.android.R;
import jp.symelix.android.timeline.TimeLineContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final public class AmebloAccountStore {
	
	/**
	 * Drawable resource id as a decimal string; refreshFeeds stores it in each timeline entry's
	 * icon_uri column.
	 */
	final private static String recommendIconId = String.valueOf(R.drawable.recommend_blog_icon);
	
	/**
	 * Source of the content resolver, the shared preferences and the resources that every method
	 * uses.
	 */
	private Activity activity;
	
	public AmebloAccountStore(Activity act) {
		activity = act;
	}
	
	/**
	 * Moves one account's timeline rows from one category to another. Each matching row is copied
	 * column by column as strings, given the new category and written back through its _id URI.
	 * Errors are logged, and rows updated before the error keep their change.
	 */
	private void reassignCategory(String amebloId, String beforeCategory, String afterCategory) {
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(TimeLineContract.CONTENT_URI, null,
					"category=? AND usr_id=?",
					new String[]{beforeCategory, amebloId}, null);
			while (cursor.moveToNext()) {
				String colNames[] = cursor.getColumnNames();
				ContentValues values = new ContentValues();
				for (int i = 0; i < colNames.length; i++) {
					values.put(colNames[i], cursor.getString(i));
				}
				values.put("category", afterCategory);
				String id = values.getAsString("_id");
				Uri uri = Uri.withAppendedPath(TimeLineContract.CONTENT_URI, id);
				activity.getContentResolver().update(uri, values, null, null);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Reads the row at entryUri and restamps it as a recommendation. Its type becomes
	 * "recomended", or "recomended"+i when its ameblo_id appears in genre i of the cached genre
	 * JSON. For example, an id listed under the third genre gives "recomended2". A JSONException
	 * while reading the cache leaves the plain type. Only the first match counts, because both
	 * loops stop on genreFound.
	 */
	private ContentValues loadRecommendedEntry(Uri entryUri) {
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(entryUri, null, null, null, null);
			while (cursor.moveToNext()) {
				String colNames[] = cursor.getColumnNames();
				for (int i = 0; i < colNames.length; i++) {
					values.put(colNames[i], cursor.getString(i));
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Timestamps in these tables are Unix seconds, not milliseconds.
		long nowTime = System.currentTimeMillis() / 1000;
		values.put("timestamp", nowTime);
		values.put("type", "recomended");
		
		// ジャンルに帰属していれば接頭辞を付ける。
		try {
			SharedPreferences prefs = activity.getSharedPreferences("ameblo", Context.MODE_PRIVATE);
			String genreJsonString = prefs.getString("genre_json", "");
			JSONTokener tokener = new JSONTokener(genreJsonString);
			JSONObject json = (JSONObject)tokener.nextValue();
			JSONArray genres = json.getJSONArray("genre");
			boolean genreFound = false;
			for (int i = 0; !genreFound && i < genres.length(); i++) {
				JSONArray amebloAccounts = genres.getJSONObject(i).getJSONArray("accounts");
				for (int j = 0; !genreFound && j < amebloAccounts.length(); j++) {
					if (amebloAccounts.getString(j).equals(values.getAsString("ameblo_id"))) {
						values.put("type", "recomended"+i);
						genreFound = true;
					}
				}
			}
		}catch(JSONException e) {
			e.printStackTrace();
		}
		
		return values;
	}
	
	/**
	 * Returns the first account row with this id as string-valued ContentValues, or null when none
	 * exists or the query fails; callers use null to mean "not yet stored".
	 */
	private ContentValues findByAmebloId(String amebloId) {
		ContentValues values = null;
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(AmebloAccountContract.CONTENT_URI,
					null,
					"ameblo_id=?",
					new String[]{amebloId}, null);
			if (cursor.moveToNext()) {
				values = new ContentValues();
				String colNames[] = cursor.getColumnNames();
				int colCount = cursor.getColumnCount();
				for (int i = 0; i < colCount; i++) {
					values.put(colNames[i], cursor.getString(i));
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return values;
	}
	
	/**
	 * Fetches and stores new entries for every favorite and genre-tagged account; plain
	 * "recomended" accounts are skipped by the query. Only entries newer than latestTimestamp
	 * (seconds) are written. A feed whose bytes come back null is skipped, and IOException is left
	 * to the caller.
	 */
	public void refreshFeeds(int latestTimestamp) throws IOException {
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(
					AmebloAccountContract.CONTENT_URI,
					null,
					"type<>? ",
					new String[]{"recomended"}, null);
			while (cursor.moveToNext()) {
				int amebloIdIndex = cursor.getColumnIndex("ameblo_id");
				int typeIndex = cursor.getColumnIndex("type");
				
				String amebloId = cursor.getString(amebloIdIndex);
				String entryType = cursor.getString(typeIndex);
				
				String feedUrl = "http://feedblog.ameba.jp/rss/ameblo/"+amebloId;
				Log.d("ameblo", feedUrl);
				byte[] feedBytes = HttpUtil.fetchBytes(feedUrl);
				if (feedBytes == null) {
					continue;
				}
				String feedXml = new String(feedBytes);
				ContentValues[] entries = parseFeedItems(feedXml);
				String category = "ameblo";
				// Genre-tagged accounts feed the "ameblo_r" category and favorites feed "ameblo".
				// updateEntry and addFavorite later move rows between the two.
				if (entryType.startsWith("recomended")) {
					category = "ameblo_r";
				}
				for (int i = 0; i < entries.length; i++) {
					ContentValues entry = entries[i];
					
					// PR記事はスルーする。
					if (entry.getAsString("title").startsWith("PR:")) {
						continue;
					}
					
					// The timeline row keeps the account id in usr_id, which reassignCategory
					// filters on.
					entry.put("icon_uri", recommendIconId);
					entry.put("category", category);
					entry.put("usr_id", amebloId);
					
					Integer entryTimestamp = entry.getAsInteger("timestamp");
					if (entryTimestamp > latestTimestamp) {
						// 新しいエントリなら保存する。
						ContentResolver resolver = activity.getContentResolver();
						Cursor entryCursor = null;
						// The item link serves as the dedupe key. Any row whose category starts
						// with "ameblo" and has this src_id counts as the same entry, whichever of
						// the two categories it is in.
						String url = entry.getAsString("src_id");
						try {
							entryCursor = activity.getContentResolver().query(
									TimeLineContract.CONTENT_URI,
									null,
									"category LIKE ?  AND src_id=?",
									new String[]{"ameblo%", url}, null);
							if (entryCursor.moveToNext()) {
								long oldEntryId = entryCursor.getLong(
										entryCursor.getColumnIndex("_id"));
								long oldEntryTimestamp = entryCursor.getLong(
										entryCursor.getColumnIndex("timestamp"));
								// An existing row is overwritten only when the feed carries a
								// strictly newer timestamp; an equal one leaves it untouched.
								if (oldEntryTimestamp < entry.getAsLong("timestamp")) {
									Uri uri = Uri.withAppendedPath(TimeLineContract.CONTENT_URI, String.valueOf(oldEntryId));
									resolver.update(uri, entry, null, null);
								}
							}else {
								resolver.insert(TimeLineContract.CONTENT_URI, entry);
							}
						}catch(Exception e) {
							e.printStackTrace();
						}finally {
							if (entryCursor != null) {
								entryCursor.close();
							}
						}
					}
				}
			}
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Syncs recommended accounts with the server's genre list. New ids get a row named from their
	 * feed's channel title. Existing recommended ids are retagged with their current genre index
	 * and given timestamp nowTime. Favorites listed in a genre are left as they are. baseTimestamp
	 * is the cutoff for dropping recommendations that were not refreshed.
	 */
	public void refreshRecommended(long baseTimestamp) throws IOException {
		
		// いま
		long nowTime = System.currentTimeMillis() / 1000;
		SharedPreferences prefs = activity.getSharedPreferences("ameblo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		try {
			String jsonUrl = activity.getResources().getString(R.string.api_base)+"recommended_ameblo.php";
			byte[] bytes = HttpUtil.getBytes(jsonUrl);
			// Null bytes skip all table changes, but the commit at the end still runs.
			if (bytes != null) {
				String genreJsonString = new String(bytes);
				JSONTokener tokener = new JSONTokener(genreJsonString);
				Object o = tokener.nextValue();
				if (o instanceof JSONObject) {
					JSONObject json = (JSONObject)o;
					
					// The raw JSON is cached so that loadRecommendedEntry can later map ids to
					// genre indexes without a network call.
					editor.putString("genre_json", genreJsonString);
					
					JSONArray genres = json.getJSONArray("genre");
					for (int i = 0; i < genres.length(); i++) {
						JSONObject genre = genres.getJSONObject(i);
						
						// ジャンル名をキャッシュ
						String genreName = genre.getString("name");
						// Genre names are stored by position, e.g. genre_0, genre_1, matching the
						// digit suffix in account types.
						editor.putString("genre_"+i, genreName);
						
						JSONArray accounts = genre.getJSONArray("accounts");
						for (int j = 0; j < accounts.length(); j++) {
							String amebloId = accounts.getString(j);
							ContentValues account = findByAmebloId(amebloId);
							if (account == null) {
								// feedurlからname要素を得る
								String feedUrl = "http://feedblog.ameba.jp/rss/ameblo/"+amebloId;
								byte[] feedBytes = HttpUtil.fetchBytes(feedUrl);
								if (feedBytes == null) {
									continue;
								}
								String feedXml = new String(feedBytes);
								String channelName = parseChannelTitle(feedXml);
								// A feed with no channel title gives no account, so the id is
								// retried on the next refresh.
								if (channelName.length() <= 0) {
									continue;
								}
								
								account = new ContentValues();
								account.put("type", "recomended"+i);
								account.put("ameblo_id", amebloId);
								account.put("name", channelName);
								account.put("timestamp", nowTime);
								activity.getContentResolver().insert(AmebloAccountContract.CONTENT_URI, account);
								
							}else if(account.getAsString("type").startsWith("recomended")){
								
								// おすすめを更新する。
								account.put("type", "recomended"+i);
								account.put("timestamp", nowTime);
								
								Uri uri = Uri.withAppendedPath(AmebloAccountContract.CONTENT_URI, account.getAsString("_id"));
								activity.getContentResolver().update(uri, account, null, null);
							}
						}
					}
					
					// 前回チェック時に登録されたが、今回チェックで登録されなかった
					// オススメ登録を削除する。
					try {
						// Removes recommendations whose timestamp is older than baseTimestamp,
						// since every row touched above now carries nowTime. With baseTimestamp
						// 1000 and nowTime 1600, a row stamped 900 is deleted here, while one
						// stamped 1200 survives to the next step.
						activity.getContentResolver().delete(
								AmebloAccountContract.CONTENT_URI,
								"(timestamp<?  AND type LIKE ?)",
								new String[]{String.valueOf(baseTimestamp),
									"recomended%"});
					}catch(Exception e) {
						e.printStackTrace();
					}
					
					// 今回更新されなかったジャンル付きおすすめをジャンルなしに戻す。
					Cursor cursor = activity.getContentResolver().query(
							AmebloAccountContract.CONTENT_URI,
							null,
							"(timestamp<? AND type LIKE ?)",
							new String[]{String.valueOf(nowTime), "recomended_%"}, null);
					try {
						while (cursor.moveToNext()) {
							String colNames[] = cursor.getColumnNames();
							ContentValues values = new ContentValues();
							for (int i = 0; i < cursor.getColumnCount(); i++) {
								values.put(colNames[i], cursor.getString(i));
							}
							values.put("type", "recomended");
							String id = values.getAsString("_id");
							Uri uri = Uri.withAppendedPath(AmebloAccountContract.CONTENT_URI, id);
							activity.getContentResolver().update(uri, values, null, null);
						}
					}finally {
						cursor.close();
					}
				}else {
					Log.e("ameblo", "Load Account content error.");
					Log.e("ameblo", genreJsonString);
				}
			}
		}catch(JSONException e) {
			e.printStackTrace();
		}
		
		// Runs after the try, so preference writes staged before a JSONException, such as
		// genre_json, are still saved. An IOException leaving the method skips the commit.
		editor.commit();
	}
	
	/**
	 * Rewrites the row at uri with a fresh timestamp and a genre-aware type. Only when a genre
	 * suffix was found are the account's timeline rows moved from "ameblo" to "ameblo_r".
	 */
	public void updateEntry(Uri uri) {
		ContentValues values = loadRecommendedEntry(uri);
		activity.getContentResolver().update(uri, values, null, null);
		if (values.getAsString("type").matches("recomended.+")) {
			reassignCategory(
					values.getAsString("ameblo_id"),
					"ameblo",
					"ameblo_r");
		}
	}
	
	/**
	 * Maps an account's type back to its cached genre name, e.g. "recomended2" gives the prefs key
	 * genre_2. Returns null for favorites, plain recommendations, unknown ids or an uncached
	 * index.
	 */
	public String getGenreName(String amebloId) {
		// タイプ名からrecomended0 などが戻ってくる。
		String type = getTypeByAmebloId(amebloId);
		String genreName = null;
		if (type != null && type.matches("recomended\\d+")) {
			String genreIndexString = type.substring("recomended".length());
			int genreIndex = Integer.parseInt(genreIndexString);
			SharedPreferences prefs = activity.getSharedPreferences("ameblo", Context.MODE_PRIVATE);
			genreName = prefs.getString("genre_"+genreIndex, null);
		}
		return genreName;
	}
	
	/**
	 * Reports whether any favorite account exists. A query exception gives true, not false.
	 */
	public boolean hasFavorites() {
		boolean result = true;
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(AmebloAccountContract.CONTENT_URI, null,
					"type=?",
					new String[]{"favorite"}, null);
			result = cursor.moveToNext();
		}catch(Exception e) {
			e.printStackTrace();
			result = true;
		}finally {
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Returns the type column of the first row with this id, or null when there is none or the
	 * query fails.
	 */
	public String getTypeByAmebloId(String amebloId) {
		String type = null;
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(AmebloAccountContract.CONTENT_URI, null,
					"ameblo_id=?",
					new String[]{amebloId}, null);
			if (cursor.moveToNext()) {
				type = cursor.getString(
						cursor.getColumnIndex("type"));
			}
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return type;
	}
	
	/**
	 * Retypes an existing account as favorite with a new timestamp and moves its timeline rows
	 * back to "ameblo". If the account row is absent, the update fails inside the try and is only
	 * logged, but the reassignment still runs.
	 */
	public void addFavorite(String amebloId) {
		try {
			ContentValues values = findByAmebloId(amebloId);
			values.put("type", "favorite");
			long nowTime = System.currentTimeMillis() / 1000;
			values.put("timestamp", nowTime);
			
			Uri uri = Uri.withAppendedPath(AmebloAccountContract.CONTENT_URI, values.getAsString("_id"));
			activity.getContentResolver().update(uri, values, null, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
		reassignCategory(amebloId, "ameblo_r", "ameblo");
	}
	
	/**
	 * Collects ameblo_id of every favorite row; a failure yields an empty array rather than null.
	 */
	public String[] getFavoriteIds() {
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(AmebloAccountContract.CONTENT_URI,
					null,
					"type=?",
					new String[]{"favorite"}, null);
			
			ArrayList<String> ids = new ArrayList<String>();
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("ameblo_id"));
				ids.add(id);
			}
			return ids.toArray(new String[ids.size()]);
		} catch(Exception e) {
			e.printStackTrace();
			return new String[]{};
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns the stored name, or an empty string when the id is unknown or the lookup fails.
	 */
	public String getNameByAmebloId(String amebloId) {
		Cursor cursor = null;
		
		try {
			cursor = activity.getContentResolver().query(AmebloAccountContract.CONTENT_URI, null,
					"ameblo_id=?",
					new String[]{amebloId}, null);
			if (cursor.moveToNext()) {
				int nameIndex = cursor.getColumnIndexOrThrow("name");
				return cursor.getString(nameIndex);
			}else {
				return "";
			}
		}catch(Exception e) {
			e.printStackTrace();
			return "";
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns the stored account with its type set to favorite in memory only; nothing is written.
	 * When no row exists, it falls back to building an unsaved favorite from the feed, which may
	 * be null.
	 */
	public ContentValues getOrFetchEntry(String amebloId) {
		Cursor cursor = null;
		ContentValues account = null;
		try {
			cursor = activity.getContentResolver().query(
					AmebloAccountContract.CONTENT_URI,
					null,
					"ameblo_id=?",
							new String[]{amebloId},
							null);
			if (cursor.moveToNext()) {
				account = new ContentValues();
				String colNames[] = cursor.getColumnNames();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					account.put(colNames[i], cursor.getString(i));
				}
				account.put("type", "favorite");
				return account;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// なければブログタイトルを取得して飛ばす
		return fetchFavoriteFromFeed(amebloId);
	}
	
	/**
	 * Builds type, ameblo_id and name from the feed's channel title. Returns null when the fetch
	 * gives nothing, the title is empty or any exception occurs.
	 */
	private static ContentValues fetchFavoriteFromFeed(String amebloId) {
		ContentValues values = null;
		try {
			String feedUrl = "http://feedblog.ameba.jp/rss/ameblo/"+amebloId;
			byte[] feedBytes;
			if ((feedBytes = HttpUtil.fetchBytes(feedUrl)) != null) {
				String feedXml = new String(feedBytes);
				String title = "";
				if ((title = parseChannelTitle(feedXml)).length() > 0) {
					values = new ContentValues();
					values.put("type", "favorite");
					values.put("ameblo_id", amebloId);
					values.put("name", title);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return values;
	}
	
	/**
	 * Tracks the enclosing block (area 1 channel, 2 item) and the current element (1 title, 3
	 * description). Text counts only when it sits inside a channel title, so item titles never
	 * replace the result. Closing an item sets area to 0, so a channel title after the first item
	 * is not read. The last matching text wins, and the default is "".
	 */
	private static String parseChannelTitle(String xmlString) {
		XmlPullParser parser = null;
		int element = 0;
		int area = 0;
		String name = "";
		
		try {
			parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlString));
			
			while (true) {
				int next = parser.next();
				if (next == XmlPullParser.END_DOCUMENT) {
					break;
				}
				// getName is null for TEXT events, but that case does not use tagName.
				String tagName = parser.getName();
				switch(next) {
				case XmlPullParser.START_TAG:
					if(tagName.equals("channel")) {
						area = 1;
					}else if(tagName.equals("item")) {
						area = 2;
					}else if(tagName.equals("title")) {
						element = 1;
					}else if(tagName.equals("description")) {
						element = 3;
					}
					break;
				case XmlPullParser.END_TAG:
					if (tagName.equals("channel") || tagName.equals("item")) {
						area = 0;
					}
					if (tagName.equals("title") || tagName.equals("description")) {
						element = 0;
					}
					break;
				case XmlPullParser.TEXT:
					if (area == 1) {
						if (element == 1) {
							// channel/title
							name = parser.getText();
						}
					}
					break;
				}
				
			}
			
		}catch(XmlPullParserException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}
		// On a parse error, whatever title was read before the error is returned.
		return name;
	}
	
	/**
	 * Element codes are 1 title, 2 link, 3 description and 4 date. An item is kept only when its
	 * end tag is reached, so a truncated last item is dropped. Returns an empty array when no
	 * items were read.
	 */
	private static ContentValues[] parseFeedItems(String xmlString) {
		// area is 0 outside items and 2 inside one; element picks which column the next text goes
		// to and resets to 0 at that child's end tag, so whitespace between children is ignored.
		XmlPullParser parser = null;
		List<ContentValues> items = new ArrayList<ContentValues>();
		int element = 0;
		int area = 0;
		ContentValues item = null;
		
		try {
			parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlString));
			while (true) {
				int next = parser.next();
				if (next == XmlPullParser.END_DOCUMENT) {
					break;
				}
				String tagName = parser.getName();
				switch(next) {
				case XmlPullParser.START_TAG:
					// A new ContentValues is created only at an item start, so TEXT handling
					// always has a non-null item while area is 2.
					if (area == 0 && tagName.equals("item")) {
						// item
						item = new ContentValues();
						area = 2;
					}else if (area == 2){
						// item/*
						if (tagName.equals("title")) {
							// item/title
							element = 1;
						}else if(tagName.equals("link")) {
							// item/link
							element = 2;
						}else if(tagName.equals("description")) {
							// item/description
							element = 3;
						}else if(tagName.equals("date")) {
							// item/date
							element = 4;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (area == 2) {
						// item/*
						if (tagName.equals("item")) {
							items.add(item);
							area = 0;
						}else if (tagName.equals("title") || tagName.equals("link")
								|| tagName.equals("description")
								|| tagName.equals("date")) {
							element = 0;
						}
					}
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					if (area == 2) {
						// item/*
						switch(element) {
						case 1:
							item.put("title", text);
							break;
						case 2:
							// The link becomes both src_id, which refreshFeeds uses to find
							// duplicates, and jump_uri.
							item.put("src_id", text);
							item.put("jump_uri", text);
							break;
						case 3:
							// use:encodedになっている場合には対応していなく何もしないことになる
							item.put("message", text);
							break;
						case 4:
							// AppUtils.parseDate yields a Date; dividing getTime by 1000 converts
							// milliseconds to the seconds used everywhere else.
							long timestamp = AppUtils.parseDate(text).getTime() / 1000;
							item.put("timestamp", timestamp);
							break;
						}
					}
					break;
				}
			}
		}catch(XmlPullParserException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}
		
		// After a parse error, the items completed before it are still returned.
		return items.toArray(new ContentValues[items.size()]);
	}

}
