/*
 * Links a mixi account through an OAuth 2 authorization-code flow and copies friends' voices and
 * diaries into the timeline database. startLogin opens the login screen, and exchangeAuthCode
 * takes the resulting Intent, trades its code for tokens through postToken and putTokens, fetches
 * the user name with get and marks the account available. loadPosts renews an expired access token
 * with the refresh token before fetching, and get sends the stored access token on every request.
 * All of these share the "mixi" preferences, which clearTokens empties.
 */
package jp.symelix.android.mixi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.symelix.android.AppUtils;
import jp.symelix.android.HttpUtil;
import jp.symelix.android.R;
import jp.symelix.android.timeline.TimeLineContract;
import jp.symelix.android.twitter.TwitterLoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mixi Graph API のクライアント。
 * 連携状態は "mixi" プリファレンスに available, access_token, refresh_token, expires_at(アクセストークンの
 * 有効期限, ミリ秒), user_name として保存する。
 */
public final class MixiApi {

	private static final String CLIENT_ID = "YOUR_CONSUMER_KEY";
	private static final String CLIENT_SECRET = "YOUR_CONSUMER_SECRET";
	private static final String AUTHORIZE_URL = "https://mixi.jp/connect_authorize.pl";
	private static final String REDIRECT_URI = "https://mixi.jp/connect_authorize_success.html";
	private static final String TOKEN_URL = "https://secure.mixi-platform.com/2/token";
	private static final String PEOPLE_URL = "https://api.mixi-platform.com/2/people/@me/@self";
	private static final String VOICE_URL = "https://api.mixi-platform.com/2/voice/statuses/friends_timeline";
	private static final String DIARY_URL = "https://api.mixi-platform.com/2/updates/@me/@friends?fields=diary";

	/**
	 * Supplies the preferences, starts the login screen and receives its result, and is the
	 * context for toasts and database writes.
	 */
	private Activity activity;

	public MixiApi(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Read on every call, so tokens committed by putTokens are seen by the next get.
	 */
	private SharedPreferences getPrefs() {
		return activity.getSharedPreferences("mixi", Context.MODE_PRIVATE);
	}

	/**
	 * アクセストークンを付けて GET し、応答を JSON 文字列で返す。
	 */
	private String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Bounds each read to 10 seconds.
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Authorization", "OAuth " + getPrefs().getString("access_token", ""));
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies the whole body in chunks of up to 4096 bytes until the end of the stream,
			// then decodes it as UTF-8.
			for (int len; (len = is.read(buf)) > 0;) {
				baos.write(buf, 0, len);
			}
			is.close();
			return baos.toString("UTF-8");
		} finally {
			// Runs even when getInputStream or read throws, so the connection is released on
			// errors as well; the exception still reaches the caller.
			conn.disconnect();
		}
	}

	/**
	 * トークンエンドポイントに POST し、応答の JSON を返す。
	 */
	private JSONObject postToken(String params) throws IOException, JSONException {
		// postBytes はエラー応答や通信失敗で null を返す
		byte[] responseBytes = HttpUtil.postBytes(TOKEN_URL, params.getBytes("UTF-8"));
		if (responseBytes == null) {
			// Turns a failed post into the same exception type as a failed get, so callers handle
			// both alike.
			throw new IOException();
		}
		return new JSONObject(new String(responseBytes, "UTF-8"));
	}

	/**
	 * トークン応答のアクセストークン、リフレッシュトークンと有効期限を保存する。
	 */
	private void putTokens(Editor editor, JSONObject token) throws JSONException {
		// getString throws if the response has no access_token, before anything is stored;
		// optString stores an empty refresh token when none is sent.
		editor.putString("access_token", token.getString("access_token"));
		editor.putString("refresh_token", token.optString("refresh_token"));
		if (token.has("expires_in")) {
			// Absolute expiry in milliseconds: e.g. expires_in 900 gives now + 900000, fifteen
			// minutes ahead.
			editor.putLong("expires_at", System.currentTimeMillis() + token.getLong("expires_in") * 1000);
		} else {
			// Without expires_at, loadPosts reads Long.MAX_VALUE and never renews.
			editor.remove("expires_at");
		}
		// Written synchronously, so the new access token is in place before the next get reads it.
		editor.commit();
	}

	/**
	 * 期限切れのアクセストークンをリフレッシュトークンで更新する。
	 */
	private void renewTokens() throws IOException {
		try {
			// Client credentials and the stored refresh token are URL-encoded into a form body.
			String params = "grant_type=refresh_token&client_id=" + URLEncoder.encode(CLIENT_ID, "UTF-8")
					+ "&client_secret=" + URLEncoder.encode(CLIENT_SECRET, "UTF-8")
					+ "&refresh_token=" + URLEncoder.encode(getPrefs().getString("refresh_token", ""), "UTF-8");
			putTokens(getPrefs().edit(), postToken(params));
		} catch (JSONException ex) {
			// Wrapped, so every renewal failure reaches loadPosts as an IOException.
			throw new IOException(ex);
		}
	}

	/**
	 * 友人のボイスと日記を取得しデータベースに登録する。
	 */
	public final void loadPosts(int oldest) throws IOException {
		// Compares milliseconds; renewal runs before either fetch so both use the new token, and
		// its IOException aborts the whole load.
		if (System.currentTimeMillis() >= getPrefs().getLong("expires_at", Long.MAX_VALUE)) {
			renewTokens();
		}
		// Locale.US, so English weekday and month names parse on devices set to any locale.
		SimpleDateFormat voiceDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		try {
			// An IOException from get propagates and skips the diary fetch; a malformed body is
			// only logged, and the diaries still load.
			JSONArray voices = new JSONArray(get(VOICE_URL));
			for (int i = 0; i < voices.length(); i++) {
				// Per-item try: a missing field or an unparsable date drops that one voice and
				// keeps the rest.
				try {
					JSONObject voice = voices.getJSONObject(i);
					JSONObject user = voice.getJSONObject("user");
					String id = voice.getString("id");
					ContentValues values = new ContentValues();
					values.put(TimeLineContract.CATEGORY, "mixi_voice");
					values.put(TimeLineContract.SRC_ID, id);
					values.put(TimeLineContract.USR_ID, user.getString("id"));
					values.put(TimeLineContract.TITLE, user.getString("screen_name"));
					values.put(TimeLineContract.MESSAGE, voice.getString("text"));
					// Stored in seconds, the unit oldest is compared in.
					values.put(TimeLineContract.TIMESTAMP, voiceDate.parse(voice.getString("created_at")).getTime() / 1000);
					values.put(TimeLineContract.ICON_URI, user.getString("profile_image_url"));
					// ボイスの ID は "<キー>-<投稿日時>" の形
					values.put(TimeLineContract.JUMP_URI, "http://mixi.jp/view_voice.pl?owner_id=" + user.getString("id")
							+ "&post_time=" + id.substring(id.lastIndexOf('-') + 1));
					// Strictly newer only; an entry at exactly oldest is not written.
					if (values.getAsLong(TimeLineContract.TIMESTAMP) > oldest) {
						AppUtils.upsertTimeline(activity, values);
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				} catch (ParseException ex) {
					ex.printStackTrace();
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		try {
			// Diary entries sit under items in a wrapping object, unlike the bare voice array.
			JSONArray items = new JSONObject(get(DIARY_URL)).getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				try {
					JSONObject item = items.getJSONObject(i);
					JSONObject actor = item.getJSONObject("actor");
					JSONObject diary = item.getJSONObject("object");
					ContentValues values = new ContentValues();
					values.put(TimeLineContract.CATEGORY, "mixi_diary");
					values.put(TimeLineContract.SRC_ID, item.getString("id"));
					values.put(TimeLineContract.USR_ID, actor.getString("id"));
					values.put(TimeLineContract.TITLE, actor.getString("displayName"));
					values.put(TimeLineContract.MESSAGE, diary.getString("title"));
					// Converted to seconds, like the voice timestamps.
					values.put(TimeLineContract.TIMESTAMP, AppUtils.parseDate(item.getString("postedTime")).getTime() / 1000);
					values.put(TimeLineContract.ICON_URI, actor.getString("thumbnailUrl"));
					values.put(TimeLineContract.JUMP_URI, diary.getString("url"));
					// Same cut-off as for voices.
					if (values.getAsLong(TimeLineContract.TIMESTAMP) > oldest) {
						AppUtils.upsertTimeline(activity, values);
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 認可コードをトークンに交換し、ユーザ名を取得して連携済みにする。
	 */
	public final void exchangeAuthCode(Intent data) {
		String code = data.getStringExtra("code");
		if (code != null) {
			try {
				String params = "grant_type=authorization_code&client_id=" + URLEncoder.encode(CLIENT_ID, "UTF-8")
						+ "&client_secret=" + URLEncoder.encode(CLIENT_SECRET, "UTF-8")
						+ "&code=" + URLEncoder.encode(code, "UTF-8")
						+ "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8");
				// One editor serves both steps: putTokens commits the tokens first, and user_name
				// and available are committed only after the profile request succeeds.
				Editor editor = getPrefs().edit();
				putTokens(editor, postToken(params));
				// This get already sends the access token committed just above.
				JSONObject me = new JSONObject(get(PEOPLE_URL)).getJSONObject("entry");
				editor.putString("user_name", me.getString("displayName"));
				// available becomes true only here, after both the token exchange and the profile
				// lookup succeed.
				editor.putBoolean("available", true);
				editor.commit();
				Toast.makeText(activity, R.string.addedAcountMessage, Toast.LENGTH_SHORT).show();
			} catch (IOException ex) {
				ex.printStackTrace();
				// Removes tokens that may already be committed, so a half-finished link is never
				// left stored.
				clearTokens();
				Toast.makeText(activity, R.string.addedAcountError, Toast.LENGTH_LONG).show();
			} catch (JSONException ex) {
				ex.printStackTrace();
				clearTokens();
				Toast.makeText(activity, R.string.addedAcountError, Toast.LENGTH_LONG).show();
			}
		}
	}

	public final boolean isAvailable() {
		return getPrefs().getBoolean("available", false);
	}

	/**
	 * mixi の認可画面を開く。結果はリクエストコード 1 で返る。
	 */
	public final void startLogin() {
		// Passes the authorize URL as start_url and the redirect URI as end_url; exchangeAuthCode
		// reads the code extra of the Intent that comes back.
		Intent intent = new Intent(activity, TwitterLoginActivity.class);
		// The scope list names profile, voice and updates, matching PEOPLE_URL, VOICE_URL and
		// DIARY_URL.
		intent.putExtra("start_url", AUTHORIZE_URL + "?client_id=" + CLIENT_ID
				+ "&response_type=code&scope=r_profile%20r_voice%20r_updates&display=touch");
		intent.putExtra("end_url", REDIRECT_URI);
		activity.startActivityForResult(intent, 1);
	}

	public final void clearTokens() {
		Editor editor = getPrefs().edit();
		editor.remove("access_token");
		editor.remove("refresh_token");
		editor.remove("expires_at");
		editor.remove("user_name");
		// Stores false rather than removing the key; isAvailable reads false either way.
		editor.putBoolean("available", false);
		editor.commit();
	}

	public final String getUserName() {
		// null when no account is linked, or after clearTokens.
		return getPrefs().getString("user_name", null);
	}
}
