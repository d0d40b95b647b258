/*
 * Signs in to Facebook through one shared SDK session. It keeps the access token, the user name
 * and an availability flag in the private "facebook" preferences. It copies recent posts by the
 * user and their friends into the app timeline. The constructor restores a stored token into the
 * session. login starts SDK authorization with a LoginListener, which saves the results and calls
 * the callback kept here. syncFriendPosts does nothing until that flag is set; after that it loads
 * each friend's posts and then the user's own, turning status, photo and link posts into
 * ContentValues for AppUtils.upsertTimeline.
 */
package jp.symelix.android.facebook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.android.Facebook;

import java.io.IOException;

import jp.symelix.android.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class FacebookManager {
	private static final String[]	PERMISSIONS	= new String[] {
		"read_stream",
		"offline_access"
	};
	/**
	 * Static, so every manager and LoginListener share one session. getSession creates it lazily.
	 */
	private static Facebook		session		= null;
	Activity						activity;
	/**
	 * LoginListener reads this when login finishes. It stays null until login sets it.
	 */
	LoginCallback					callback;

	public FacebookManager(final Activity activity) {
		this.activity = activity;
		final String token =
			activity.getSharedPreferences("facebook", Context.MODE_PRIVATE).getString(
				"access_token", null);
		if (token != null) {
			// Restoring the saved token lets requests run without a new login.
			getSession().setAccessToken(token);
		}
		callback = null;
	}

	@SuppressWarnings("boxing")
	private static String getPictureUrl(final JSONObject user) throws JSONException {
		final String id = user.getString("id");
		// Builds the poster's profile-picture URL from their id.
		return "http://graph.facebook.com/" + id + "/picture";
	}

	@SuppressWarnings("boxing")
	private void loadPosts(final String id, final int oldest) throws IOException {
		try {
			Log.d("facebook", "id:" + id + " posts.");
			String response = getSession().request(id + "/posts");
			final JSONArray posts =
				((JSONObject)new JSONTokener(response).nextValue()).getJSONArray("data");
			final int length = posts.length();
			// A JSONException inside one post is caught in the loop, so the remaining posts still
			// load. The outer catch covers a malformed response or a missing "data" array.
			for (int i = 0; i < length; ++i) {
				try {
					final JSONObject post = posts.getJSONObject(i);
					final String type = post.getString("type");
					ContentValues values = null;
					if (type.equals("status")) {
						final JSONObject from = post.getJSONObject("from");
						final String messageId = post.getString("id");
						final String message = post.getString("message");
						// The story id is the part of the post id after its last underscore. For
						// example, post id "123_456" from user "789" gives story_fbid=456&id=789.
						final String jumpUri =
							"https://m.facebook.com/#!/story.php?story_fbid="
								+ messageId.substring(messageId.lastIndexOf('_') + 1) + "&id="
								+ from.getString("id");
						values = new ContentValues();
						values.put("category", "facebook_status");
						values.put("src_id", messageId);
						values.put("usr_id", id);
						values.put("title", from.getString("name"));
						values.put("message", message);
						// The timestamp is stored in seconds, the same unit as oldest in the check
						// below.
						values.put("timestamp", AppUtils.parseDate(post.getString("updated_time"))
							.getTime() / 1000L);
						values.put("icon_uri", getPictureUrl(from));
						values.put("jump_uri", jumpUri);
					} else if (type.equals("photo")) {
						final JSONObject from = post.getJSONObject("from");
						final String messageId = post.getString("id");
						final String message = post.getString("message");
						String pictureUri = post.getString("picture");
						if (pictureUri.startsWith("https://")) {
							// An https picture URL is rewritten to http, and only its first scheme
							// is replaced.
							pictureUri = pictureUri.replaceFirst("^https", "http");
						}
						final String jumpUri = post.getString("link");
						values = new ContentValues();
						values.put("category", "facebook_photo");
						values.put("src_id", messageId);
						values.put("usr_id", id);
						values.put("title", from.getString("name"));
						values.put("message", message);
						values.put("timestamp", AppUtils.parseDate(post.getString("updated_time"))
							.getTime() / 1000L);
						values.put("icon_uri", getPictureUrl(from));
						values.put("image_uri", pictureUri);
						values.put("jump_uri", jumpUri);
					} else if (type.equals("link")) {
						final JSONObject from = post.getJSONObject("from");
						final String messageId = post.getString("id");
						// Builds HTML from whichever of message, name and description are present,
						// each in its own paragraph. With none of them present, the message stays
						// empty.
						String message = "";
						if (post.has("message")) {
							message += "<p>" + post.getString("message") + "</p>";
						}
						if (post.has("name")) {
							message += "<p>" + post.getString("name") + "</p>";
						}
						if (post.has("description")) {
							message += "<p>" + post.getString("description") + "</p>";
						}
						final String noteId = messageId.substring(messageId.lastIndexOf('_') + 1);
						String jumpUri =
							"https://m.facebook.com/#!/story.php?story_fbid=" + noteId + "&id="
								+ from.getString("id");
						// When the post has an application object, a Notes post links to the note
						// page using the same trailing id, and a Twitter post links to the
						// poster's profile. Any other application keeps the story link.
						if (post.has("application")) {
							final Object application = post.get("application");
							if (application instanceof JSONObject) {
								final JSONObject app = (JSONObject)application;
								if (app != null && app.getString("name").equals("Notes")) {
									jumpUri =
										"https://m.facebook.com/home.php#!/note.php?note_id="
											+ noteId;
								} else if (app != null && app.getString("name").equals("Twitter")) {
									jumpUri =
										"https://m.facebook.com/profile.php?id="
											+ from.getString("id");
								}
							}
						}
						values = new ContentValues();
						values.put("category", "facebook_note");
						values.put("src_id", messageId);
						values.put("usr_id", id);
						values.put("title", from.getString("name"));
						values.put("message", message);
						values.put("timestamp", AppUtils.parseDate(post.getString("updated_time"))
							.getTime() / 1000L);
						values.put("icon_uri", getPictureUrl(from));
						values.put("jump_uri", jumpUri);
					}
					// Other post types leave values null and are skipped. Only posts newer than
					// oldest, in seconds, reach the timeline.
					if (values != null && values.getAsInteger("timestamp") > oldest) {
						AppUtils.upsertTimeline(activity, values);
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	static Facebook getSession() {
		if (session == null) {
			session = new Facebook("YOUR_FACEBOOK_APP_ID");
		}
		return session;
	}

	@SuppressWarnings("boxing")
	public final void syncFriendPosts(final int oldest) throws IOException {
		// If the availability flag is false, nothing is requested and nothing is written.
		if (isAvailable()) {
			try {
				String response = getSession().request("me/friends");
				final JSONArray friends =
					((JSONObject)new JSONTokener(response).nextValue()).getJSONArray("data");
				final int length = friends.length();
				for (int i = 0; i < length; ++i) {
					try {
						final JSONObject friend = friends.getJSONObject(i);
						loadPosts(friend.getString("id"), oldest);
					} catch (final JSONException e) {
						e.printStackTrace();
					}
				}
				// The user's own posts load after all friends' posts, with the same cutoff.
				loadPosts("me", oldest);
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public final void login(final LoginCallback cb) {
		this.callback = cb;
		// The listener keeps this manager so it can reach the activity and the callback when
		// authorization finishes.
		getSession().authorize(activity, PERMISSIONS, new LoginListener(this));
	}

	public final boolean isAvailable() {
		return activity.getSharedPreferences("facebook", Context.MODE_PRIVATE).getBoolean(
			"available", false);
	}

	public final String getUserName() {
		return activity.getSharedPreferences("facebook", Context.MODE_PRIVATE).getString(
			"user_name", null);
	}

	public final void logout() {
		try {
			// An IOException from the SDK logout is only logged, and the stored preferences are
			// cleared anyway.
			getSession().logout(activity);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		final SharedPreferences.Editor editor =
			activity.getSharedPreferences("facebook", Context.MODE_PRIVATE).edit();
		editor.remove("access_token");
		editor.remove("user_name");
		editor.putBoolean("available", false);
		editor.commit();
	}
}
