/*
 * Checks the view filter against the main timeline. The test seeds Twitter and mixi availability,
 * a favorite blog, news accounts and six timeline rows, then launches the main screen. shown()
 * condenses the screen into the filter label plus the usr_id of each listed row. Clicking the
 * label opens SetViewFilterActivity. Toggles there are saved to the "filter" preferences, and the
 * main list is re-filtered when a result is handed back, even RESULT_CANCELED.
 */
package jp.symelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import jp.symelix.android.ameblo.AmebloAccountContract;
import jp.symelix.android.news.AccountsContract;
import jp.symelix.android.timeline.TimeLineContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The view filter: its entries, toggling and saving them, and the main list that follows. */
@RunWith(RobolectricTestRunner.class)
public class ViewFilterTest {

	/**
	 * Gives the label, then "|", then the row ids joined by spaces, e.g. "  全て表示中  |tw mx". It is
	 * empty after "|" when no rows pass.
	 */
	private static String shown(MainActivity main) {
		String ids = "";
		for (int i = 0; i < main.timelineAdapter.getCount(); i++) {
			Cursor c = (Cursor) main.timelineAdapter.getItem(i);
			ids += c.getString(c.getColumnIndex("usr_id")) + " ";
		}
		return ((TextView) main.findViewById(R.id.timelineFilterTextView)).getText() + "|" + ids.trim();
	}

	private static View entry(ListView list, int position) {
		// Passing no convert view builds a fresh row each time, so its state reflects the
		// adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void filterEntriesNarrowTheMainList() throws Exception {
		// No folder is given; this test sets up no server answers.
		HostSupport.install(null);
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("twitter", 0).edit().putBoolean("available", true).commit();
		app.getSharedPreferences("mixi", 0).edit().putBoolean("available", true).commit();
		ContentResolver resolver = app.getContentResolver();
		long now = System.currentTimeMillis() / 1000;
		ContentValues blog = new ContentValues();
		blog.put("ameblo_id", "fav");
		blog.put("type", "favorite");
		blog.put("name", "F");
		resolver.insert(AmebloAccountContract.CONTENT_URI, blog);
		// n1 is stored twice: the filter screen keeps one of its rows.
		for (String id : new String[] {"n2", "n1", "n1"}) {
			ContentValues news = new ContentValues();
			news.put("usr_id", id);
			news.put("display_name", "ニュース" + id);
			news.put("timestamp", now);
			resolver.insert(AccountsContract.CONTENT_URI, news);
		}
		// The timestamps are now - i, so the rows are newest first in array order, as the
		// assertions below expect.
		String[][] rows = {{"twitter", "tw"}, {"mixi_voice", "mx"}, {"ameblo", "fav"}, {"ameblo_r", "rec"},
			{"news", "n1"}, {"news", "n2"}};
		for (int i = 0; i < rows.length; i++) {
			ContentValues v = new ContentValues();
			v.put("category", rows[i][0]);
			v.put("usr_id", rows[i][1]);
			v.put("timestamp", now - i);
			v.put("icon_uri", "0");
			resolver.insert(TimeLineContract.CONTENT_URI, v);
		}
		MainActivity main = HostSupport.launchMain();
		// With no saved filter, all six rows show.
		assertEquals("  全て表示中  |tw mx fav rec n1 n2", shown(main));

		main.findViewById(R.id.timelineFilterTextView).performClick();
		IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		// The filter screen is started for result with request code 3, and the same intent is
		// handed back below.
		assertEquals(3, opened.requestCode);
		Activity filter = Robolectric.buildActivity(SetViewFilterActivity.class, opened.intent).setup().get();
		ListView list = (ListView) filter.findViewById(R.id.setFilterListView);
		String titles = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = entry(list, i);
			CheckBox box = (CheckBox) v.findViewById(R.id.setViewFilterEntryCheckBox);
			titles += ((TextView) v.findViewById(R.id.setViewFilterEntryTextView)).getText()
					+ (box.getVisibility() != View.VISIBLE ? "" : box.isChecked() ? "+" : "-") + ",";
		}
		assertEquals("全て表示+,Twitter+,mixi+,お気に入りブログ+,オススメブログ+,オススメニュース,ニュースn1+,ニュースn2+,", titles);

		// A row tap and a check box tap each turn one entry off, and it is saved.
		list.performItemClick(entry(list, 1), 1, 1);
		// Entry 1 is Twitter and entry 7 is ニュースn2.
		entry(list, 7).findViewById(R.id.setViewFilterEntryCheckBox).performClick();
		assertFalse(((CheckBox) entry(list, 1).findViewById(R.id.setViewFilterEntryCheckBox)).isChecked());
		// News entries are stored under "news_" plus the usr_id.
		assertFalse(filter.getSharedPreferences("filter", 0).getBoolean("news_n2", true));
		shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
		// The tw and n2 rows drop out, and the label switches to 絞込み表示中.
		assertEquals(" 絞込み表示中 |mx fav rec n1", shown(main));

		// The first entry turns every one off, then on again.
		list.performItemClick(entry(list, 0), 0, 0);
		shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
		// With everything off, the list is empty.
		assertEquals(" 全て非表示中 |", shown(main));
		// A second tap turns every entry on, including the two switched off earlier.
		list.performItemClick(entry(list, 0), 0, 0);
		shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
		assertEquals("  全て表示中  |tw mx fav rec n1 n2", shown(main));
	}
}
