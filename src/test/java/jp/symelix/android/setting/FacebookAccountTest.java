/*
 * Tests linking, unlinking and loading a Facebook account. Pressing the account button shows a
 * dialog holding a WebView. signIn returns that WebView's client, so the test can feed it success,
 * error or load-failure callbacks directly. On success the token is read from the URL, the user's
 * name is fetched from graph.facebook.com/me, and the result intent carries "added". The reload
 * test serves friends and posts and checks the main timeline, a detail screen and the filter list.
 */
package jp.symelix.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.symelix.android.HostSupport;
import jp.symelix.android.MainActivity;
import jp.symelix.android.R;
import jp.symelix.android.SetViewFilterActivity;
import jp.symelix.android.ViewContentActivity;
import jp.symelix.android.facebook.FacebookManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.OutsideServers;

@RunWith(RobolectricTestRunner.class)
public class FacebookAccountTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set by signIn, so callbacks receive the same WebView the dialog holds. JUnit makes a new
	 * test instance per method, so it never carries over between tests.
	 */
	private WebView web;

	@Test
	public void linkStoresUserThenUnlinkClearsIt() throws Exception {
		OutsideServers servers = HostSupport.install(folder.getRoot());
		// This answer serves the /me request asserted below and supplies the stored user name.
		HostSupport.answer(folder.getRoot(), "graph.facebook.com/me/index", "{\"name\":\"Hana\",\"id\":\"m1\"}");
		AddSNSAccountActivity add = Robolectric.setupActivity(AddSNSAccountActivity.class);
		// The token sits in the fragment after '#'; expires_in=0 is accepted without failing the
		// link.
		signIn(add).shouldOverrideUrlLoading(web, "fbconnect://success#access_token=TOKEN&expires_in=0");
		assertEquals(add.getString(R.string.addedAcountMessage), ShadowToast.getTextOfLatestToast());
		assertLabels(add, R.string.button_title_del, "アカウント設定済み");
		assertEquals("Hana", new FacebookManager(add).getUserName());
		assertTrue(servers.requests().stream().anyMatch(r -> r.url.equals("https://graph.facebook.com/me?access_token=TOKEN")));
		// The "added" extra in the result intent tells the caller that an account was linked.
		assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("added", false));

		// Unlink
		add.findViewById(R.id.facebookAccountButton).performClick();
		// Pressing the button again unlinks: the label reverts, and both the user name and the
		// stored access_token are removed.
		assertLabels(add, R.string.button_title_add, "");
		assertNull(new FacebookManager(add).getUserName());
		assertNull(add.getSharedPreferences("facebook", 0).getString("access_token", null));
	}

	@Test
	public void cancelledOrFailedSignInLeavesFacebookUnlinked() throws Exception {
		HostSupport.install(folder.getRoot());
		AddSNSAccountActivity add = Robolectric.setupActivity(AddSNSAccountActivity.class);
		// The error_description is URL-decoded for the toast: "Permissions+error" becomes
		// "Permissions error".
		signIn(add).shouldOverrideUrlLoading(web,
				"fbconnect://success?error_reason=user_denied&error=access_denied&error_description=Permissions+error");
		assertEquals("Permissions error", ShadowToast.getTextOfLatestToast());
		// A page load failure shows its description as a toast and links nothing.
		signIn(add).onReceivedError(web, -2, "desc", "https://www.facebook.com/dialog/oauth");
		assertEquals("desc", ShadowToast.getTextOfLatestToast());
		signIn(add);
		ShadowDialog.getLatestDialog().cancel();
		// Idling the main looper runs the work queued by the cancel before the labels are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertLabels(add, R.string.button_title_add, "");
		// With no successful link, the activity sets no result intent.
		assertNull(shadowOf(add).getResultIntent());
	}

	@Test
	public void reloadShowsFriendsAndOwnPosts() throws Exception {
		File root = folder.getRoot();
		HostSupport.install(root);
		// Posts are dated an hour ago, in ISO form with a numeric time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() - 3600000));
		String friend = "\"from\":{\"id\":\"f1\",\"name\":\"Friend\"},\"updated_time\":\"" + time + "\"";
		HostSupport.answer(root, "graph.facebook.com/me/index", "{\"name\":\"Hana\",\"id\":\"m1\"}");
		// f0 gets no posts answer; per the note below, that friend answers 404.
		HostSupport.answer(root, "graph.facebook.com/me/friends",
				"{\"data\":[{\"id\":\"f0\",\"name\":\"Unreadable\"},{\"id\":\"f1\",\"name\":\"Friend\"}]}");
		HostSupport.answer(root, "graph.facebook.com/f1/posts", "{\"data\":[{\"type\":\"status\",\"id\":\"1_11\",\"message\":\"hi\","
				+ friend + "},{\"type\":\"photo\",\"id\":\"1_12\",\"message\":\"pic\",\"picture\":\"https://img.example/p\","
				+ "\"link\":\"https://fb.example/p\"," + friend + "}]}");
		HostSupport.answer(root, "graph.facebook.com/me/posts", "{\"data\":[{\"type\":\"link\",\"id\":\"2_21\",\"name\":\"Page\","
				+ "\"from\":{\"id\":\"m1\",\"name\":\"Hana\"},\"updated_time\":\"" + time + "\"}]}");
		// onPageStarted with a success URL also completes the link. The reload test links this
		// way.
		signIn(Robolectric.setupActivity(AddSNSAccountActivity.class)).onPageStarted(web, "fbconnect://success#access_token=TOKEN", null);

		// Empty recommendation and news lists leave the Facebook posts as the only timeline rows.
		HostSupport.answer(root, "api.symelix.example/recommended_ameblo.php", "{\"genre\":[]}");
		HostSupport.answer(root, "api.symelix.example/news/list.php", "[]");
		// Resetting first means the assertion after launch sees only toasts raised by the load.
		ShadowToast.reset();

		// f0's posts answer 404: that friend is skipped and the rest still loads.
		MainActivity main = HostSupport.launchMain();
		assertNull(ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) main.findViewById(R.id.myTimeLine);
		String categories = "";
		int status = 0;
		// Rows start after the header views. The status row's position is kept for the click
		// below.
		for (int p = list.getHeaderViewsCount(); p < list.getCount(); p++) {
			Cursor row = (Cursor) list.getItemAtPosition(p);
			String category = row.getString(row.getColumnIndex("category"));
			categories += category + " ";
			status = category.equals("facebook_status") ? p : status;
			ViewGroup icons = (ViewGroup) list.getAdapter().getView(p, null, list).findViewById(R.id.timelineSourceLayout);
			// Every Facebook row's first source icon is facebook_icon.
			assertEquals(R.drawable.facebook_icon, shadowOf(((ImageView) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());
		}
		// Post types status, photo and link are stored as facebook_status, facebook_photo and
		// facebook_note.
		for (String category : new String[] {"facebook_status", "facebook_photo", "facebook_note"}) {
			assertTrue(categories, categories.contains(category));
		}
		// Two posts from f1 and one from the user's own feed make three rows; f0 adds none.
		assertEquals(3, list.getCount() - list.getHeaderViewsCount());

		// Clicking the status row opens ViewContentActivity with the poster's name and message.
		list.performItemClick(null, status, list.getItemIdAtPosition(status));
		ViewContentActivity entry = Robolectric.buildActivity(ViewContentActivity.class,
				shadowOf(main).getNextStartedActivity()).create().get();
		assertEquals("Facebook", text(entry, R.id.viewContentTitleBarTextView));
		assertEquals("Friend", text(entry, R.id.viewContentTitleTextView));
		assertEquals("hi", text(entry, R.id.viewContentTextView));

		// Once linked, the filter screen lists an entry whose title contains "facebook".
		ListView filters = (ListView) Robolectric.setupActivity(SetViewFilterActivity.class).findViewById(R.id.setFilterListView);
		String titles = "";
		for (int i = 0; i < filters.getCount(); i++) {
			titles += text(filters.getAdapter().getView(i, null, filters), R.id.setViewFilterEntryTextView) + " ";
		}
		assertTrue(titles, titles.contains("facebook"));
	}

	/** Presses the Facebook button and returns the sign-in page's client, where the test plays the user. */
	private WebViewClient signIn(AddSNSAccountActivity add) {
		// Each call presses the button again and opens a new sign-in dialog, then reads the latest
		// dialog.
		add.findViewById(R.id.facebookAccountButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The WebView is the first child of the dialog's content view.
		web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(web).getWebViewClient();
	}

	private static String text(Object view, int id) {
		// Accepts an Activity or a View; anything else throws ClassCastException.
		return ((TextView) (view instanceof Activity ? ((Activity) view).findViewById(id) : ((View) view).findViewById(id)))
				.getText().toString();
	}

	private static void assertLabels(Activity add, int button, String label) {
		// The button label and the status text are checked together after each link or unlink.
		assertEquals(add.getString(button), text(add, R.id.facebookAccountButton));
		assertEquals(label, text(add, R.id.addAccountHasFacebookTextView));
	}
}
