/*
 * Checks how MainActivity builds its timeline from Twitter, the news feed, recommended blogs and
 * favourite blogs. Stub answers are written under a temporary folder, and rows already in
 * TimeLineContract are mixed with them. The tests read each shown row through the adapter, icons
 * included. reload runs RefreshListener and waits with awaitLoad, so later parts of a test can
 * change or delete answers and check both the merged result and the error toasts. The last test
 * sets "lastLoadTime" in the "main" preferences to show that resuming reloads only after ten
 * minutes.
 */
package jp.symelix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.symelix.android.ameblo.AmebloAccountContract;
import jp.symelix.android.timeline.TimeLineContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.OutsideServers;

@RunWith(RobolectricTestRunner.class)
public class TimelineReloadTest {
	private static final long HOUR = 3600000L;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void reloadMergesTwitterNewsAndBlogsThenKeepsRowsOnFailure() throws Exception {
		File root = folder.getRoot();
		HostSupport.install(root);
		Context context = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		// Twitter counts as linked only when "available" and the OAuth token, secret and screen
		// name are all present in its preferences.
		context.getSharedPreferences("twitter", 0).edit().putBoolean("available", true)
				.putString("oauth_token", "t").putString("oauth_token_secret", "s").putString("screen_name", "me").commit();
		HostSupport.answer(root, "api.twitter.com/1.1/statuses/home_timeline.json", "[{\"id\":101,\"created_at\":\""
				+ new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(now - HOUR))
				+ "\",\"full_text\":\"Hello tweet\",\"user\":{\"id\":7,\"screen_name\":\"twuser\",\"name\":\"Tw User\","
				+ "\"profile_image_url\":\"http://img.example/tw.png\"}}]");
		news(root, now - 2 * HOUR);
		HostSupport.answer(root, "api.symelix.example/recommended_ameblo.php",
				"{\"genre\":[{\"name\":\"料理\",\"accounts\":[\"cook1\"]}]}");
		HostSupport.answer(root, "feedblog.ameba.jp/rss/ameblo/cook1", feed("Cook Blog",
				item("PR:Ad", "cook1/pr", now - HOUR) + item("Recipe", "cook1/1", now - 3 * HOUR)));
		HostSupport.answer(root, "feedblog.ameba.jp/rss/ameblo/fav1", feed("Fav Blog",
				item("Diary", "fav1/2", now - 4 * HOUR) + item("Feed title", "fav1/3", now - 6 * HOUR)));
		favourite(context, "fav1", "Fav Blog", now);
		// Stored rows: one the feed updates (older), one it leaves (newer), one older than a week.
		store(context, "ameblo", "http://ameblo.jp/fav1/2", "Old diary", now - 5 * HOUR);
		store(context, "ameblo", "http://ameblo.jp/fav1/3", "Kept", now - HOUR / 2);
		store(context, "twitter", "old", "Old tweet", now - 8 * 24 * HOUR);

		MainActivity main = HostSupport.launchMain();
		assertNull(ShadowToast.getTextOfLatestToast());
		String star = "" + R.drawable.recommend_star_icon;
		String twitter = "" + R.drawable.twitter_icon;
		// Rows come newest first. A recommended row has the star icon and uses the genre name as
		// its title. The icon column joins drawable ids with the text label "アメブロ".
		String[][] expected = {
				{ "アメブロ", "Kept", "(Fav Blog)Desc of Kept", time(now - HOUR / 2) },
				{ twitter, "Tw User", "Hello tweet", time(now - HOUR) },
				{ star + twitter, "News Co", "Big news", time(now - 2 * HOUR) },
				{ star + "アメブロ", "料理", "(Cook Blog)Desc of Recipe", time(now - 3 * HOUR) },
				{ "アメブロ", "Diary", "(Fav Blog)Desc of Diary", time(now - 4 * HOUR) } };
		assertEquals(expected.length, main.timelineAdapter.getCount());
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals(expected[i], shown(main, i));
		}
		SetViewFilterActivity filter = Robolectric.buildActivity(SetViewFilterActivity.class).setup().get();
		// The news source's title is added as the last filter entry.
		assertEquals("News Co", ((FilterEntry) filter.filters.get(filter.filters.size() - 1)).title);

		// The blog leaves the recommended list: its rows lose the genre and the star.
		HostSupport.answer(root, "api.symelix.example/recommended_ameblo.php", "{\"genre\":[{\"name\":\"旅\",\"accounts\":[]}]}");
		Thread.sleep(1000);
		reload(main);
		assertNull(ShadowToast.getTextOfLatestToast());
		// With cook1 gone from the genre list, its stored row shows its own title "Recipe" without
		// the star, and its message and time stay the same.
		assertArrayEquals(new String[] { "アメブロ", "Recipe", expected[3][2], expected[3][3] }, shown(main, 3));

		// The blogs' server fails: the toast shows and the stored rows stay.
		new File(root, "api.symelix.example/recommended_ameblo.php").delete();
		reload(main);
		assertEquals(main.getString(R.string.commError), ShadowToast.getTextOfLatestToast());
		assertEquals(expected.length, main.timelineAdapter.getCount());

		// Twitter answers an error instead of the timeline (not a network failure): that error shows too.
		HostSupport.answer(root, "api.twitter.com/1.1/statuses/home_timeline.json",
				"{\"errors\":[{\"message\":\"Rate limit exceeded\",\"code\":88}]}");
		reload(main);
		// An error body from Twitter is reported with commException, not commError.
		assertEquals(main.getString(R.string.commException), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFavouriteWhoseFeedIsGoneOrEmptyIsSkipped() throws Exception {
		File root = folder.getRoot();
		HostSupport.install(root);
		Context context = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		news(root, now - 2 * HOUR);
		HostSupport.answer(root, "api.symelix.example/recommended_ameblo.php", "{\"genre\":[]}");
		HostSupport.answer(root, "feedblog.ameba.jp/rss/ameblo/fav1", feed("Fav Blog", item("Diary", "fav1/2", now - HOUR)));
		HostSupport.answer(root, "feedblog.ameba.jp/rss/ameblo/quiet", feed("Quiet Blog", ""));
		favourite(context, "deleted", "deleted", now);
		favourite(context, "quiet", "quiet", now);
		favourite(context, "fav1", "fav1", now);

		MainActivity main = HostSupport.launchMain();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(2, main.timelineAdapter.getCount());
		assertEquals("Diary", shown(main, 0)[1]);
		assertEquals("News Co", shown(main, 1)[1]);
	}

	@Test
	public void resumeLoadsOnlyWhenTenMinutesHavePassed() throws Exception {
		OutsideServers servers = HostSupport.install(null);
		long since = System.currentTimeMillis();
		ActivityController<MainActivity> controller = HostSupport.launchMainController();
		MainActivity main = controller.get();
		// Only requests made after the first load count here.
		servers.clearRequests();
		controller.pause().resume();
		Thread.sleep(1000);
		// Resuming right away must not fetch the recommended list. The one-second sleep gives a
		// wrongly started load time to send its request.
		assertEquals(0, servers.requests().stream().filter(r -> r.url.endsWith("recommended_ameblo.php")).count());

		// Dating the last load ten minutes before launch (600000 ms) makes the next resume reload.
		main.getSharedPreferences("main", 0).edit().putLong("lastLoadTime", since - 600000).commit();
		since = System.currentTimeMillis();
		controller.pause().resume();
		HostSupport.awaitLoad(main, since);
	}

	/**
	 * Calls the pull-to-refresh handler directly and waits for the load it starts.
	 */
	private static void reload(MainActivity main) throws Exception {
		long since = System.currentTimeMillis();
		new RefreshListener(main).onRefresh();
		HostSupport.awaitLoad(main, since);
	}

	/** What row i shows: its service icons, title, message and time. */
	private static String[] shown(MainActivity main, int i) {
		// Builds a fresh row view for position i. Icons are ImageViews shown by resource id, or
		// TextViews shown by their text.
		View row = main.timelineAdapter.getView(i, null, main.timelineListView);
		LinearLayout icons = (LinearLayout) row.findViewById(R.id.timelineSourceLayout);
		String shown = "";
		for (int j = 0; j < icons.getChildCount(); j++) {
			View icon = icons.getChildAt(j);
			shown += icon instanceof ImageView ? shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId()
					: ((TextView) icon).getText();
		}
		return new String[] { shown, text(row, R.id.titleTextView), text(row, R.id.messageTextView),
				text(row, R.id.timestampTextView) };
	}

	private static void favourite(Context context, String amebloId, String name, long now) {
		ContentValues fav = new ContentValues();
		fav.put("type", "favorite");
		fav.put("ameblo_id", amebloId);
		fav.put("name", name);
		// Timestamps in both providers are stored in seconds.
		fav.put("timestamp", now / 1000);
		context.getContentResolver().insert(AmebloAccountContract.CONTENT_URI, fav);
	}

	private static void news(File root, long time) throws Exception {
		HostSupport.answer(root, "api.symelix.example/news/list.php", "[{\"SOURCE_ID\":\"n1\",\"USER_ID\":\"newsco\","
				+ "\"TITLE\":\"News Co\",\"ICON_URI\":\"http://img.example/n.png\",\"MESSAGE\":\"Big news\",\"TIMESTAMP\":\""
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)) + "\"}]");
	}

	private static String feed(String title, String items) {
		return "<?xml version=\"1.0\"?><rss><channel><title>" + title + "</title>" + items + "</channel></rss>";
	}

	private static String item(String title, String path, long time) {
		return "<item><title>" + title + "</title><link>http://ameblo.jp/" + path + "</link><description>Desc of "
				+ title + "</description><date>" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(time))
				+ "</date></item>";
	}

	private static void store(Context context, String category, String srcId, String title, long time) {
		ContentValues row = new ContentValues();
		row.put("category", category);
		row.put("src_id", srcId);
		// Every stored row belongs to user fav1. Its icon_uri "0" only has to be non-empty.
		row.put("usr_id", "fav1");
		row.put("icon_uri", "0");
		row.put("title", title);
		row.put("message", "Desc of " + title);
		row.put("timestamp", time / 1000);
		context.getContentResolver().insert(TimeLineContract.CONTENT_URI, row);
	}

	private static String time(long time) {
		// Dropping the milliseconds matches a row stored in whole seconds. For example,
		// 12:34:59.900 becomes 12:34:59 and still prints as 12:34.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(time / 1000 * 1000));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
