/*
 * Checks the horoscope button on the main screen and the horoscope screen against one served day's
 * answer. answer() writes a JSON body whose ranks, comments and scores are simple functions of the
 * sign index, so every expected rank, row and icon count can be computed from SIGNS. setBirthday
 * writes the preferences the main screen reads, and MainActivity.refreshHoroscopeButton re-reads
 * them without a relaunch. The answer is written after HostSupport.install and before the main
 * screen is launched.
 */
package jp.symelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.symelix.android.horoscope.HoroscopeActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubs.OutsideServers;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeTest {
	/**
	 * Index i is sign key i + 1 in the answer, in zodiac order starting from 牡羊座.
	 */
	private static final String[] SIGNS = { "牡羊座", "牡牛座", "双子座", "かに座", "獅子座", "乙女座",
			"天秤座", "さそり座", "射手座", "山羊座", "水瓶座", "うお座" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The day's answer: sign i (key i+1) ranks (i+7)%12+1, so 乙女座 is first; its comment is "c"+i;
	 * total, love, biz and money are i, i+1, i+2 and i+3, each modulo 6.
	 */
	private void answer() throws Exception {
		// "commets" is the key the answer uses for comments, kept as spelled.
		String[] keys = { "ranking", "commets", "total", "love", "biz", "money" };
		JSONObject all = new JSONObject();
		for (int k = 0; k < keys.length; k++) {
			JSONObject values = new JSONObject();
			for (int i = 0; i < 12; i++) {
				// k 0 gives ranks, k 1 gives comments and k 2–5 give scores (i + k − 2) % 6; for
				// 乙女座 (i 5) that is rank 1, total 5, love 0, biz 1 and money 2.
				values.put(String.valueOf(i + 1), k == 0 ? String.valueOf((i + 7) % 12 + 1) : k == 1 ? "c" + i : String.valueOf((i + k - 2) % 6));
			}
			all.put(keys[k], values);
		}
		HostSupport.answer(tmp.getRoot(), "api.symelix.example/horoscope.php", all.toString());
	}

	private static void setBirthday(int year, int month, int day) {
		// commit() writes at once, so a refresh or launch right after reads the new date.
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
				.putInt("birthday_yaer", year).putInt("birthday_month", month).putInt("birthday_day", day).commit();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** How many of the popup's five icons of one score are set. */
	private static int score(View popup, String name) {
		int set = 0;
		for (int i = 1; i <= 5; i++) {
			// Icon views are looked up by name, such as love_icon3, so the count is the shown
			// score, from 0 to 5.
			int id = popup.getResources().getIdentifier(name + "_icon" + i, "id", popup.getContext().getPackageName());
			set += ((ImageView) popup.findViewById(id)).getDrawable() == null ? 0 : 1;
		}
		return set;
	}

	@Test
	public void mainButtonShowsBirthdaySignRankAndScreenListsSignsByRank() throws Exception {
		OutsideServers servers = HostSupport.install(tmp.getRoot());
		answer();
		setBirthday(1990, 8, 23);
		MainActivity main = HostSupport.launchMain();
		// 8/23 falls in 乙女座, which has rank 1 in the answer.
		assertEquals("第1位", text(main.getWindow().getDecorView(), R.id.horoscopeButtonTextView));

		main.findViewById(R.id.horoscopeButton).performClick();
		IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		// 6 is the request code the main screen uses to start the horoscope screen.
		assertEquals(6, opened.requestCode);
		HoroscopeActivity screen = Robolectric.buildActivity(HoroscopeActivity.class, opened.intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertEquals(12, list.getCount());
		for (int r = 0; r < 12; r++) {
			View row = list.getAdapter().getView(r, null, list);
			// Rank r + 1 holds the sign s with (s + 7) % 12 = r, so s = (r + 5) % 12; row 1 is
			// therefore 天秤座, sign 6.
			int sign = (r + 5) % 12;
			assertEquals((r + 1) + "位", text(row, R.id.number));
			assertEquals(SIGNS[sign], text(row, R.id.seiza));
			assertEquals("c" + sign, text(row, R.id.comment));
		}

		// 1st row: 乙女座 (sign 5); the popup is reused for 天秤座 (sign 6), whose scores clear old icons.
		shadowOf(list).performItemClick(0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		assertTrue(popup.isShowing());
		assertEquals("乙女座", text(content, R.id.view_seiza));
		assertEquals("8月23日\uff5e9月22日生まれ", text(content, R.id.view_birthday));
		assertEquals("c5", text(content, R.id.view_comment));
		assertEquals("5,0,1,2", score(content, "total") + "," + score(content, "love") + "," + score(content, "biz") + "," + score(content, "money"));
		content.findViewById(R.id.close_button).performClick();
		assertFalse(popup.isShowing());
		// The same content view is reused, so its texts and icons must be rewritten; total 0 means
		// none of 乙女座's five total icons may remain.
		shadowOf(list).performItemClick(1);
		assertEquals("天秤座", text(content, R.id.view_seiza));
		assertEquals("0,1,2,3", score(content, "total") + "," + score(content, "love") + "," + score(content, "biz") + "," + score(content, "money"));
		content.findViewById(R.id.more_button).performClick();
		Intent more = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		// sz is 6, the same number as 天秤座's index in SIGNS.
		assertEquals("6", more.getData().getQueryParameter("sz"));
		// Leaving for the browser also dismisses the popup.
		assertFalse(popup.isShowing());
		// Fetched once for the day.
		assertEquals(1, servers.requests().stream().filter(r -> r.url.contains("/horoscope.php")).count());
	}

	@Test
	public void birthdaySignFollowsTheZodiacRanges() throws Exception {
		HostSupport.install(tmp.getRoot());
		answer();
		MainActivity main = HostSupport.launchMain();
		// Sign s ranks (s+7)%12+1; the dates are the ranges' edges and a month-end.
		int[][] dates = { { 1, 19, 9 }, { 1, 20, 10 }, { 2, 18, 10 }, { 2, 19, 11 }, { 3, 20, 11 }, { 3, 21, 0 },
				{ 4, 19, 0 }, { 4, 20, 1 }, { 8, 31, 5 }, { 11, 21, 7 }, { 12, 21, 8 }, { 12, 22, 9 }, { 12, 31, 9 } };
		for (int[] date : dates) {
			setBirthday(1985, date[0], date[1]);
			// Re-reads the stored birthday; for example 1/19 is 山羊座 (9), shown as rank (9 + 7) %
			// 12 + 1 = 5, and 1/20 moves to 水瓶座, rank 6.
			MainActivity.refreshHoroscopeButton(main);
			// The date string labels a failing case.
			assertEquals(date[0] + "/" + date[1], "第" + ((date[2] + 7) % 12 + 1) + "位",
					text(main.getWindow().getDecorView(), R.id.horoscopeButtonTextView));
		}
	}

	@Test
	public void noDataClosesTheScreen() throws Exception {
		// No answer file is written, so the fetch finds nothing.
		HostSupport.install(tmp.getRoot());
		// Built without the main screen, so no data was fetched before either.
		HoroscopeActivity screen = Robolectric.buildActivity(HoroscopeActivity.class).setup().get();
		assertEquals(screen.getString(R.string.cannotGetData), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}
}
