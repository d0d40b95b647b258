/*
 * Tests the weather screens end to end. The wwo.php answer comes from forecast(now). The main
 * screen's weather button opens WeatherViewActivity with request code 5. With no "point" saved in
 * the "weather" preferences, that screen opens WeatherPointChangeActivity with request code 1. The
 * chosen point is saved there, and handing the result back triggers the fetch and display. A
 * fetched forecast is cached with its "weather_time" and reused for an hour. Expected icons come
 * from WeatherIconMap's day or night sets, chosen by the current hour.
 */
package jp.symelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import jp.symelix.android.weather.WeatherIconMap;
import jp.symelix.android.weather.WeatherPointChangeActivity;
import jp.symelix.android.weather.WeatherViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubs.OutsideServers;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/**
	 * Weather codes for the five forecast days, in order; the small-icon assertions look them up
	 * by the same index.
	 */
	private static final String[] CODES = { "116", "176", "113", "116", "176" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The stand-in's answer: current temperature now, days 2024-03-01 to 05 with 10+i℃ / i-2℃. */
	private static String forecast(int now) {
		// The JSON is written with single quotes and converted to double quotes at the end. Day i
		// has max 10+i and min i-2, so the first day is 10/-2 and the last is 14/2.
		StringBuilder days = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			days.append(i == 0 ? "" : ",").append("{'date':'2024-03-0" + (i + 1) + "','weatherCode':'" + CODES[i]
					+ "','tempMaxC':'" + (10 + i) + "','tempMinC':'" + (i - 2) + "','precipMM':'1.5'}");
		}
		// The current condition always has code 113; only its temperature varies between calls.
		return ("{'data':{'current_condition':[{'weatherCode':'113','temp_C':'" + now + "'}],'weather':[" + days + "]}}")
				.replace('\'', '"');
	}

	private static boolean daytime() {
		// Hours 6 through 17 count as day, and pick the day icon sets below.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return 6 <= hour && hour < 18;
	}

	private static int icon(Activity activity, int id) {
		// Gives the resource id the ImageView's drawable was created from, through Robolectric's
		// shadow.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static SharedPreferences weatherPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("weather", Context.MODE_PRIVATE);
	}

	private static long fetches(OutsideServers servers) {
		// Counts every wwo.php request, failed ones included.
		return servers.requests().stream().filter(r -> r.url.contains("/wwo.php")).count();
	}

	@Test
	public void pickingAnAreaShowsItsForecastOnTheWeatherScreenAndTheMainButton() throws Exception {
		OutsideServers servers = HostSupport.install(tmp.getRoot());
		HostSupport.answer(tmp.getRoot(), "api.symelix.example/wwo.php", forecast(12));
		ActivityController<MainActivity> controller = HostSupport.launchMainController();
		MainActivity main = controller.get();

		main.findViewById(R.id.weatherButton).performClick();
		IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(5, opened.requestCode);
		assertEquals(WeatherViewActivity.class.getName(), opened.intent.getComponent().getClassName());
		WeatherViewActivity weather = Robolectric.buildActivity(WeatherViewActivity.class, opened.intent).setup().get();

		// No area yet: the picker opens; one prefecture stays expanded at a time.
		IntentForResult picking = shadowOf(weather).getNextStartedActivityForResult();
		assertEquals(1, picking.requestCode);
		WeatherPointChangeActivity picker = Robolectric.buildActivity(WeatherPointChangeActivity.class, picking.intent).setup().get();
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.weatherPointListView);
		// Expanding group 1 collapses group 0, so only one prefecture stays open.
		list.expandGroup(0);
		list.expandGroup(1);
		assertFalse(list.isGroupExpanded(0));
		// Rows: 北海道, 青森県, its first area, its second area (下北, point 18).
		list.performItemClick(null, 3, 0);
		// Picking an area finishes the picker with RESULT_OK and saves its point.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(18, picker.getSharedPreferences("weather", Context.MODE_PRIVATE).getInt("point", 0));

		// Handing the picker's result back makes the weather screen fetch and show the forecast
		// for point 18.
		shadowOf(weather).receiveResult(picking.intent, Activity.RESULT_OK, null);
		// The date comes from the first forecast day, 2024-03-01, a Friday, not from today's date.
		assertEquals("3月1日（金）", text(weather, R.id.currentWeatherDay));
		assertEquals("下北（むつ）", text(weather, R.id.currentWeatherArea));
		// The current temperature comes from current_condition. Max, min and rainfall come from
		// the first forecast day: 10, -2 and 1.5.
		assertEquals("12℃", text(weather, R.id.currentWeatherTemp));
		assertEquals("最高 10℃", text(weather, R.id.currentWeatherMaxTemp));
		assertEquals("最低 -2℃", text(weather, R.id.currentWeatherMinTemp));
		assertEquals("降水量 1.5mm", text(weather, R.id.currentWeatherRainfall));
		WeatherIconMap large = new WeatherIconMap();
		WeatherIconMap small = new WeatherIconMap();
		if (daytime()) {
			large.loadDayIcons();
			small.loadDaySmallIcons();
		} else {
			large.loadNightIcons();
			small.loadNightSmallIcons();
		}
		assertEquals(large.getIconResId("113"), icon(weather, R.id.currentWeatherIcon));
		int[] dayIds = { R.id.nextWeatherDay1, R.id.nextWeatherDay2, R.id.nextWeatherDay3, R.id.nextWeatherDay4, R.id.nextWeatherDay5 };
		int[] tempIds = { R.id.nextWeatherTemp1, R.id.nextWeatherTemp2, R.id.nextWeatherTemp3, R.id.nextWeatherTemp4, R.id.nextWeatherTemp5 };
		int[] iconIds = { R.id.nextWeatherIcon1, R.id.nextWeatherIcon2, R.id.nextWeatherIcon3, R.id.nextWeatherIcon4, R.id.nextWeatherIcon5 };
		String[] weeks = { "金", "土", "日", "月", "火" };
		for (int i = 0; i < 5; i++) {
			// Each day is shown as a date, a newline and the weekday; 2024-03-01 to 05 runs Friday
			// to Tuesday.
			assertEquals("3月" + (i + 1) + "日\n（" + weeks[i] + "）", text(weather, dayIds[i]));
			// The minimum comes first: day 0 reads "-2℃/10℃", day 4 reads "2℃/14℃".
			assertEquals((i - 2) + "℃/" + (10 + i) + "℃", text(weather, tempIds[i]));
			assertEquals(small.getIconResId(CODES[i]), icon(weather, iconIds[i]));
		}

		// Back on the main screen, its resume refreshes the button from the cache.
		shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
		// The resume refreshes the button asynchronously, so the loop sleeps and runs queued
		// main-looper tasks for up to 10 s until text appears.
		controller.pause().resume();
		long end = System.currentTimeMillis() + 10000;
		while (text(main, R.id.weatherButtonTextView).isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("12℃", text(main, R.id.weatherButtonTextView));
		assertEquals(large.getIconResId("113"), icon(main, R.id.weatherButtonImageView));
		// The single fetch shows that the main button read the cached forecast.
		assertEquals(1, fetches(servers));
	}

	@Test
	public void forecastIsFetchedAtMostHourlyAndNoDataClosesTheScreen() throws Exception {
		OutsideServers servers = HostSupport.install(tmp.getRoot());
		SharedPreferences prefs = weatherPrefs();
		// Point 3 is saved, but wwo.php has no answer yet, so the first fetch fails.
		prefs.edit().putInt("point", 3).commit();

		WeatherViewActivity weather = Robolectric.buildActivity(WeatherViewActivity.class).setup().get();
		// A failed fetch shows the cannotGetData toast and closes the screen with RESULT_CANCELED.
		assertEquals(weather.getString(R.string.cannotGetData), ShadowToast.getTextOfLatestToast());
		assertTrue(weather.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(weather).getResultCode());

		// A failed fetch is tried again at once; a fetched forecast is kept for an hour.
		HostSupport.answer(tmp.getRoot(), "api.symelix.example/wwo.php", forecast(12));
		weather = Robolectric.buildActivity(WeatherViewActivity.class).setup().get();
		// Point 3 is shown as 留萌地方（留萌）.
		assertEquals("留萌地方（留萌）", text(weather, R.id.currentWeatherArea));
		HostSupport.answer(tmp.getRoot(), "api.symelix.example/wwo.php", forecast(20));
		weather = Robolectric.buildActivity(WeatherViewActivity.class).setup().get();
		// The new 20℃ answer is ignored, because the 12℃ forecast is still within its hour.
		assertEquals("12℃", text(weather, R.id.currentWeatherTemp));
		// The two fetches are the failed one and the first success; the cached open made none.
		assertEquals(2, fetches(servers));
		// Moving weather_time 61 minutes back makes the cache stale, so the next open fetches
		// again and shows 20℃.
		prefs.edit().putLong("weather_time", System.currentTimeMillis() - 61 * 60 * 1000).commit();
		weather = Robolectric.buildActivity(WeatherViewActivity.class).setup().get();
		assertEquals("20℃", text(weather, R.id.currentWeatherTemp));
		assertEquals(3, fetches(servers));
	}

	@Test
	public void areaMenuOpensThePickerAtTheSavedArea() throws Exception {
		HostSupport.install(tmp.getRoot());
		HostSupport.answer(tmp.getRoot(), "api.symelix.example/wwo.php", forecast(12));
		weatherPrefs().edit().putInt("point", 3).commit();
		// A phone's screen is in touch mode (Robolectric's windows are not, unless told). Since API 34 a
		// list not yet attached reads the platform default, touch mode, so the picker's setSelectedChild
		// scrolls the saved row to the top rather than selecting it.
		new Instrumentation().setInTouchMode(true);
		WeatherViewActivity weather = Robolectric.buildActivity(WeatherViewActivity.class).setup().get();

		// The first options-menu item opens the area picker with request code 1.
		assertTrue(shadowOf(weather).clickMenuItem(Menu.FIRST));
		IntentForResult picking = shadowOf(weather).getNextStartedActivityForResult();
		assertEquals(1, picking.requestCode);
		WeatherPointChangeActivity picker = Robolectric.buildActivity(WeatherPointChangeActivity.class, picking.intent).setup().get();
		// The picker's header shows the saved area.
		assertEquals("留萌地方（留萌）", text(picker, R.id.current_area));
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.weatherPointListView);
		assertTrue(list.isGroupExpanded(0));
		// The saved point 3 is child 2 of group 0, and that row sits first on screen.
		long selected = list.getExpandableListPosition(list.getFirstVisiblePosition());
		assertEquals(0, ExpandableListView.getPackedPositionGroup(selected));
		assertEquals(2, ExpandableListView.getPackedPositionChild(selected));
	}
}
