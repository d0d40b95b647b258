/*
 * Covers the settings screen and the favourite-blog manager under Robolectric. serve stores canned
 * answers under a temporary folder: a one-entry RSS feed for blog "newblog" and an empty
 * recommended-genre list. A blog id with no answer counts as not found. The tests click through
 * MainActivity, SettingActivity and ManageAmebloAccountActivity, then pass each result back by
 * hand with receiveResult. They check the toasts, the rows in the Ameblo account provider (through
 * type) and the timeline the main screen reloads.
 */
package jp.symelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.symelix.android.ameblo.AmebloAccountContract;
import jp.symelix.android.setting.AddSNSAccountActivity;
import jp.symelix.android.setting.ManageAmebloAccountActivity;
import jp.symelix.android.setting.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and the favourite blogs screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Serves the feed of blog "newblog" (channel 新ブログ, one entry) and an empty genre list. */
	private void serve() throws Exception {
		File root = tmp.getRoot();
		HostSupport.install(root);
		// The entry is dated one minute ago and written with a numeric zone offset, so the
		// timeline keeps it and can parse it.
		String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() - 60000));
		HostSupport.answer(root, "feedblog.ameba.jp/rss/ameblo/newblog", "<rss><channel><title>新ブログ</title>"
				+ "<item><title>t</title><link>http://ameblo.jp/newblog/1</link><description>本文</description>"
				+ "<date>" + date + "</date></item></channel></rss>");
		HostSupport.answer(root, "api.symelix.example/recommended_ameblo.php", "{\"genre\":[]}");
	}

	/**
	 * Checks that the next activity started for a result is of the expected class, and returns it
	 * so the caller can build that screen from its intent.
	 */
	private static IntentForResult next(Activity from, Class<?> expected) {
		IntentForResult opened = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(expected.getName(), opened.intent.getComponent().getClassName());
		return opened;
	}

	/**
	 * Returns the "type" column of the account row for this blog id, or null when there is no row.
	 * The second test uses null to show that a failed add stored nothing.
	 */
	private static String type(String amebloId) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AmebloAccountContract.CONTENT_URI,
				null, "ameblo_id=?", new String[] {amebloId}, null);
		String type = c.moveToFirst() ? c.getString(c.getColumnIndex("type")) : null;
		c.close();
		return type;
	}

	@Test
	public void settingsOpenTheirScreensAndAnAddedBlogReloadsMain() throws Exception {
		serve();
		ActivityController<MainActivity> controller = HostSupport.launchMainController();
		MainActivity main = controller.get();
		main.findViewById(R.id.mainSetButton).performClick();
		// The main screen is paused here, as if the settings screen covered it, so that the resume
		// below is what triggers the reload.
		controller.pause();
		IntentForResult toSetting = next(main, SettingActivity.class);
		// Request code 4 marks the settings screen. The main screen's result handling is keyed to
		// it.
		assertEquals(4, toSetting.requestCode);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, toSetting.intent).setup().get();
		ListView list = (ListView) setting.findViewById(R.id.settingListView);
		assertEquals("SNSアカウント管理", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.settingEntryTextView)).getText().toString());
		assertEquals("お気に入りブログ管理", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.settingEntryTextView)).getText().toString());
		// Row 0 opens the SNS account screen. The test only builds it, to show that it starts.
		list.performItemClick(null, 0, 0);
		Robolectric.buildActivity(AddSNSAccountActivity.class, next(setting, AddSNSAccountActivity.class).intent).setup();
		list.performItemClick(null, 1, 1);
		IntentForResult toBlogs = next(setting, ManageAmebloAccountActivity.class);
		Activity blogs = Robolectric.buildActivity(ManageAmebloAccountActivity.class, toBlogs.intent).setup().get();
		((EditText) blogs.findViewById(R.id.addFavoriteBlogEditText)).setText("newblog");
		blogs.findViewById(R.id.addFavoriteBlogButton).performClick();
		blogs.finish();

		// Results travel back one screen at a time: the blog manager's result goes to settings,
		// and the settings result goes to main.
		shadowOf(setting).receiveResult(toBlogs.intent, shadowOf(blogs).getResultCode(), shadowOf(blogs).getResultIntent());
		setting.finish();
		// The time is taken before the result reaches main, so awaitLoad waits for a load that
		// starts after this point.
		long since = System.currentTimeMillis();
		shadowOf(main).receiveResult(toSetting.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		controller.resume();
		HostSupport.awaitLoad(main, since);
		// The reload fetched the new favourite's feed and the list shows its entry.
		assertEquals(1, main.timelineAdapter.getCount());
		Cursor row = (Cursor) main.timelineAdapter.getItem(0);
		assertEquals("http://ameblo.jp/newblog/1", row.getString(row.getColumnIndex("jump_uri")));
	}

	@Test
	public void favoriteBlogsAreListedAddedAndRemoved() throws Exception {
		serve();
		ContentValues fav = new ContentValues();
		// This row has no type value, yet it is listed as a favourite with its name and id.
		fav.put("ameblo_id", "fav1");
		fav.put("name", "F1");
		RuntimeEnvironment.getApplication().getContentResolver().insert(AmebloAccountContract.CONTENT_URI, fav);
		MainActivity main = HostSupport.launchMain();
		main.findViewById(R.id.mainSetButton).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next(main, SettingActivity.class).intent).setup().get();
		((ListView) setting.findViewById(R.id.settingListView)).performItemClick(null, 1, 1);
		Activity blogs = Robolectric.buildActivity(ManageAmebloAccountActivity.class,
				next(setting, ManageAmebloAccountActivity.class).intent).setup().get();

		ListView list = (ListView) blogs.findViewById(R.id.favoriteBlogAccountList);
		assertEquals(1, list.getAdapter().getCount());
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
		TextView id = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
		assertEquals("F1 fav1", name.getText() + " " + id.getText());

		EditText field = (EditText) blogs.findViewById(R.id.addFavoriteBlogEditText);
		Button add = (Button) blogs.findViewById(R.id.addFavoriteBlogButton);
		// The add button is off while the field is empty and turns on as soon as the field has
		// text.
		assertFalse(add.isEnabled());
		field.setText("nosuch");
		assertTrue(add.isEnabled());
		add.performClick();
		// "nosuch" has no served feed, so the add fails with a not-found toast and no row is
		// written.
		assertEquals("ブログ(nosuch)が見つかりません\nIDまたは接続状況をお確かめください", ShadowToast.getTextOfLatestToast());
		assertEquals(null, type("nosuch"));
		field.setText("newblog");
		add.performClick();
		// A found blog is named in the toast by its channel title, its row gets type "favorite",
		// and the button turns off again.
		assertEquals("「新ブログ」を追加しました", ShadowToast.getTextOfLatestToast());
		assertEquals("favorite", type("newblog"));
		assertFalse(add.isEnabled());
		// The list refreshes only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());

		// Tapping a favourite asks; yes makes it a recommended blog, and the last one closes the screen.
		for (int i = 0; i < 2; i++) {
			String blogName = i == 0 ? "F1" : "新ブログ";
			// Position 0 is clicked each time because each confirmed removal drops that blog from
			// the list.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("「" + blogName + "」を解除しますか？", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Confirming stores the type as "recomended", spelled as the app writes it. The screen
			// finishes only once no favourite is left.
			assertEquals("recomended", type(i == 0 ? "fav1" : "newblog"));
			assertEquals(i == 1, blogs.isFinishing());
		}
	}
}
