/*
 * Connects an activity to a Twitter account through twitter4j and keeps the credentials and sync
 * position in the private "twitter" preferences. Login takes two steps: startLogin gets a request
 * token and opens TwitterLoginActivity, then handleOAuthCallback trades the returned verifier for
 * an access token and sets "available". syncTimeline pages through the home timeline since the
 * stored last tweet id and passes newer tweets to AppUtils.upsertTimeline.
 */
package jp.symelix.android.twitter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import jp.symelix.android.AppUtils;
import jp.symelix.android.R;
import jp.symelix.android.timeline.TimeLineContract;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public final class TwitterHelper {

	private Activity activity;
	private Twitter twitter;
	private long lastTweetId;
	/**
	 * Kept in memory only between startLogin and handleOAuthCallback, so both calls must use the
	 * same helper instance.
	 */
	private RequestToken requestToken;
	private AccessToken accessToken;

	/**
	 * Uses the stored access token when the account is available; otherwise it sets the OAuth
	 * endpoint URLs that the login flow needs. The Twitter instance is fixed at this point.
	 */
	public TwitterHelper(Activity activity) {
		this.activity = activity;
		SharedPreferences prefs = activity.getSharedPreferences("twitter", Context.MODE_PRIVATE);
		boolean available = prefs.getBoolean("available", false);
		ConfigurationBuilder conf = new ConfigurationBuilder();
		conf.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
		conf.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
		if (available) {
			String token = prefs.getString("oauth_token", "");
			String secret = prefs.getString("oauth_token_secret", "");
			conf.setOAuthAccessToken(token);
			conf.setOAuthAccessTokenSecret(secret);
		} else {
			conf.setOAuthRequestTokenURL("https://api.twitter.com/oauth/request_token");
			conf.setOAuthAccessTokenURL("https://api.twitter.com/oauth/access_token");
			conf.setOAuthAuthorizationURL("https://api.twitter.com/oauth/authorize");
		}
		twitter = new TwitterFactory(conf.build()).getInstance();
		// A value of 0 means no sync has recorded a position, so paging is not limited by a since
		// id.
		lastTweetId = prefs.getLong("last_tweet_id", 0);
	}

	/**
	 * Twitterからホームタイムラインを取得しデータベースに登録する。
	 */
	private  int fetchHomeTimeline(int baseTimestamp) throws IOException {
		int tweetCount = 0;
		// count starts at 1 only to enter the loop. Each page resets it and adds one per upserted
		// tweet, requesting pages of 100 from page 1 upward. The loop ends when a page adds
		// nothing.
		for (int count = 1, page = 1; count > 0;) {
			try {
				count = 0;
				Paging paging = new Paging(page, 100);
				if (lastTweetId != 0) {
					paging.setSinceId(lastTweetId);
				}
				Log.d("twitter", "getHomeTimeLine(page" + page + ")");
				ResponseList<Status> timeline = twitter.getHomeTimeline(paging);
				int length = timeline.size();
				for (int index = 0; index < length; index++) {
					Status tweet = timeline.get(index);
					// Converts milliseconds to seconds, so 1700000000500 becomes 1700000000; that
					// value is then compared with baseTimestamp.
					long timestamp = tweet.getCreatedAt().getTime() / 1000;
					String screenName = tweet.getUser().getScreenName();
					String userName = tweet.getUser().getName();
					if (userName == null || userName.replaceAll("　", "").trim().length() <= 0) {
						userName = screenName;
					}
					ContentValues tweetsCv = new ContentValues();
					tweetsCv.put(TimeLineContract.CATEGORY, "twitter");
					tweetsCv.put(TimeLineContract.SRC_ID, tweet.getId());
					tweetsCv.put(TimeLineContract.ICON_URI, tweet.getUser().getProfileImageURL().toString());
					tweetsCv.put(TimeLineContract.USR_ID, screenName);
					tweetsCv.put(TimeLineContract.TITLE, userName);
					tweetsCv.put(TimeLineContract.MESSAGE, tweet.getText());
					tweetsCv.put(TimeLineContract.TIMESTAMP, timestamp);
					tweetsCv.put(TimeLineContract.JUMP_URI, "https://mobile.twitter.com/#!/" + screenName + "/status/"
							+ tweet.getId());
					// Only tweets newer than baseTimestamp are upserted, and only successful
					// upserts count toward continuing the loop.
					if (tweetsCv.getAsInteger(TimeLineContract.TIMESTAMP) > baseTimestamp) {
						if (AppUtils.upsertTimeline(activity, tweetsCv)) {
							count++;
						}
					}
				}
				// The position moves only on the first page (tweetCount still 0) and only when
				// more than one tweet was upserted; it takes the id of the page's first status.
				if (count > 1 && tweetCount == 0) {
					lastTweetId = timeline.get(0).getId();
				}
				++page;
				// tweetCount counts every fetched status, including those skipped or not upserted.
				tweetCount += length;
			} catch (TwitterException ex) {
				if (ex.isCausedByNetworkIssue()) {
					throw new IOException(ex.getErrorMessage());
				}
				// Any other refusal, such as a rate limit or a revoked token, fails the load too.
				throw new IllegalStateException(ex);
			}
		}

		return tweetCount;
	}

	/**
	 * タイムラインを同期する。
	 * 
	 * @throws IOException
	 */
	public final void syncTimeline(int baseTimestamp) throws IOException {
		SharedPreferences sp = activity.getSharedPreferences("twitter", Context.MODE_PRIVATE);
		// Reloads the position from preferences, replacing whatever this instance held before.
		this.lastTweetId = sp.getLong("last_tweet_id", 0);
		if (isAvailable()) {
			int tweetCount = fetchHomeTimeline(baseTimestamp);
			// 2件以上新規取得した場合のみ、最後のIDを保存
			if (tweetCount > 1) {
				Editor editor = sp.edit();
				editor.putLong("last_tweet_id", this.lastTweetId);
				editor.commit();
			}
		}
	}

	public final void handleOAuthCallback(Intent intent) {
		String verifier = intent.getExtras().getString("oauth_verifier");
		// Without an oauth_verifier extra, nothing happens and the stored login state is
		// unchanged.
		if (verifier != null) {
			accessToken = null;
			try {
				// Depends on requestToken from an earlier startLogin on this same instance.
				accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

				Editor editor = activity.getSharedPreferences("twitter", Context.MODE_PRIVATE).edit();
				editor.putString("oauth_token", accessToken.getToken());
				editor.putString("oauth_token_secret", accessToken.getTokenSecret());
				editor.putString("user_id", String.valueOf(accessToken.getUserId()));
				editor.putString("screen_name", accessToken.getScreenName());
				// "available" is written together with the tokens, so isAvailable turns true only
				// once the credentials are stored.
				editor.putBoolean("available", true);
				editor.commit();
				Toast.makeText(activity, R.string.addedAcountMessage, Toast.LENGTH_SHORT).show();
			} catch (TwitterException ex) {
				ex.printStackTrace();
				Toast.makeText(activity, R.string.addedAcountError, Toast.LENGTH_LONG).show();
			}
		}
	}

	public final boolean isAvailable() {
		return activity.getSharedPreferences("twitter", Context.MODE_PRIVATE).getBoolean("available", false);
	}

	public final void startLogin() {
		try {
			// The callback URL equals the end_url given to the login activity, so
			// LoginWebViewClient can recognize the redirect. The result returns to the calling
			// activity with request code 2.
			requestToken = twitter.getOAuthRequestToken("http://www.example.com/");
			Intent intent = new Intent(activity, TwitterLoginActivity.class);
			intent.putExtra("start_url", requestToken.getAuthorizationURL());
			intent.putExtra("end_url", "http://www.example.com/");
			activity.startActivityForResult(intent, 2);
		} catch (TwitterException ex) {
			ex.printStackTrace();
			Toast.makeText(activity, R.string.addedAcountServerNotFound, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the credentials and the flag are cleared; last_tweet_id stays, and this instance's
	 * Twitter object keeps the tokens it was built with.
	 */
	public final void logout() {
		Editor editor = activity.getSharedPreferences("twitter", Context.MODE_PRIVATE).edit();
		editor.remove("oauth_token");
		editor.remove("oauth_token_secret");
		editor.remove("user_id");
		editor.remove("screen_name");
		editor.putBoolean("available", false);
		editor.commit();
	}

	/**
	 * Returns null before any login and after logout.
	 */
	public final String getScreenName() {
		return activity.getSharedPreferences("twitter", Context.MODE_PRIVATE).getString("screen_name", null);
	}
}
