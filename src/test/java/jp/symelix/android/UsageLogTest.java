/*
 * Checks the once-a-day usage log upload and what a session adds to the log. The test seeds the
 * "pref" profile and a pending day in the "using_log" JSON, launches the main screen, and reads
 * the form bodies that OutsideServers recorded for userlog.php. HostSupport.answer sets the
 * server's reply between loads, first NG and then OK. The test then closes the activity to check
 * today's entry, and runs accumulateSpan once more on its own thread.
 */
package jp.symelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import jp.symelix.android.ameblo.AmebloAccountContract;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.OutsideServers;

@RunWith(RobolectricTestRunner.class)
public class UsageLogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pendingDaysArePostedOnceADayUntilTheServerSaysOk() throws Exception {
		File root = folder.getRoot();
		OutsideServers servers = HostSupport.install(root);
		Context context = RuntimeEnvironment.getApplication();
		// A post timestamp 86,400,000 ms old makes the daily post due as soon as the main screen
		// loads.
		long yesterday = System.currentTimeMillis() - 24 * 3600000L;
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date(yesterday));
		// These profile values surface in the body as sex=F and birth=19850401.
		context.getSharedPreferences("pref", 0).edit().putLong("last_post_log_timestamp", yesterday)
				.putInt("gender", 1).putInt("birthday_yaer", 1985).putInt("birthday_month", 4).putInt("birthday_day", 1)
				.commit();
		SharedPreferences log = context.getSharedPreferences("using_log", 0);
		// One pending day: 2 launches, active in hours 9 and 10, and sessions of 120 and 45
		// seconds. It is posted as "2,000000000110000000000000,120,45", with each comma encoded as
		// %2C.
		log.edit().putLong("PostTimestamp", yesterday).putString("json", "{\"" + day + "\":{\"launch\":2,"
				+ "\"running\":[0,0,0,0,0,0,0,0,0,1,1,0,0,0,0,0,0,0,0,0,0,0,0,0],\"span\":[120,45]}}").commit();
		ContentValues fav = new ContentValues();
		fav.put("type", "favorite");
		fav.put("ameblo_id", "fav1");
		// The only favorite blog, which appears in the body as blog=fav1.
		context.getContentResolver().insert(AmebloAccountContract.CONTENT_URI, fav);
		HostSupport.answer(root, "api.symelix.example/userlog.php", "NG");

		// The server refuses: the day stays pending.
		long since = System.currentTimeMillis();
		ActivityController<MainActivity> controller = HostSupport.launchMainController();
		MainActivity main = controller.get();
		// Both model and OS release are URL-encoded. The test stores no SNS accounts and no city,
		// so sns is 0,0,0 and city is empty.
		String body = "sex=F&birth=19850401&device=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&os=Android"
				+ URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8") + "&city=&sns=0%2C0%2C0&blog=fav1&" + day
				+ "=2%2C000000000110000000000000%2C120%2C45";
		assertEquals(List.of(body), posts(servers));
		// After an NG reply the post timestamp is left unchanged, so the post stays due.
		assertEquals(yesterday, context.getSharedPreferences("pref", 0).getLong("last_post_log_timestamp", 0));

		// The server accepts: posted again, then marked; the next run the same day posts nothing.
		HostSupport.answer(root, "api.symelix.example/userlog.php", "OK");
		reload(main);
		assertEquals(List.of(body, body), posts(servers));
		// Once the server replies OK, the day's key is removed from the pending JSON.
		assertFalse(new JSONObject(log.getString("json", "")).has(day));
		reload(main);
		assertEquals(2, posts(servers).size());

		// Today's launch, running hour and session span are recorded.
		controller.pause().stop().destroy();
		// Today's key uses the same yyyyMMdd format as the pending day.
		JSONObject today = new JSONObject(log.getString("json", "")).getJSONObject(
				new SimpleDateFormat("yyyyMMdd").format(new Date()));
		assertEquals(1, today.getInt("launch"));
		// The running array is indexed by hour of day, 0 to 23.
		assertEquals(1, today.getJSONArray("running").getInt(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
		assertEquals(1, today.getJSONArray("span").length());
		// Span is in whole seconds, so it cannot exceed the time elapsed since launch, plus one
		// second for rounding.
		assertTrue(today.getJSONArray("span").getInt(0) <= (System.currentTimeMillis() - since) / 1000 + 1);

		// A second close with no launch time stored adds nothing, and at once.
		String recorded = log.getString("json", "");
		// The call runs on its own daemon thread with a 10 s join, so a blocking call fails the
		// test instead of hanging the JVM.
		Thread again = new Thread(() -> new UsingLog(context).accumulateSpan());
		again.setDaemon(true);
		again.start();
		again.join(10000);
		assertFalse(again.isAlive());
		assertEquals(recorded, log.getString("json", ""));
	}

	private static void reload(MainActivity main) throws Exception {
		// The time is taken before the restart, so awaitLoad waits for a load that finishes after
		// it.
		long since = System.currentTimeMillis();
		main.restartRefreshTimer();
		HostSupport.awaitLoad(main, since);
	}

	/**
	 * Returns the bodies of userlog.php requests only, in the order they were sent.
	 */
	private static List<String> posts(OutsideServers servers) {
		return servers.requests().stream().filter(r -> r.url.endsWith("userlog.php"))
				.map(OutsideServers.Request::bodyText).collect(Collectors.toList());
	}
}
