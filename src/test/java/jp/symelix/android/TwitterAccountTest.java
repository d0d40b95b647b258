/*
 * Covers linking and unlinking a Twitter account through AddSNSAccountActivity under Robolectric.
 * link plays the whole OAuth round: it presses the button, checks the authorize URL carries
 * request token RT, fires the login WebView's callback with a verifier and passes the login result
 * back. answerTokens gives canned request-token and access-token answers. The tests check the
 * button and label text, the "twitter" preferences, the requests sent to the stub servers, the
 * reload this triggers on the main screen, and that a paused main screen leaves no Timer thread
 * running.
 */
package jp.symelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Set;
import java.util.stream.Collectors;

import jp.symelix.android.qr.QrProfilesActivity;
import jp.symelix.android.setting.AddSNSAccountActivity;
import jp.symelix.android.setting.SettingActivity;
import jp.symelix.android.twitter.TwitterLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubs.OutsideServers;

@RunWith(RobolectricTestRunner.class)
public class TwitterAccountTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void linkFromSettingsReloadsMainAndNamesAccountInQrProfile() throws Exception {
		File root = folder.getRoot();
		OutsideServers servers = HostSupport.install(root);
		answerTokens(root);
		// Timer threads that exist before launch are recorded, so only threads started by the main
		// screen are checked later.
		Set<Thread> timers = timerThreads();
		ActivityController<MainActivity> controller = HostSupport.launchMainController();
		MainActivity main = controller.get();
		main.findViewById(R.id.mainSetButton).performClick();
		controller.pause();
		IntentForResult toSetting = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4, toSetting.requestCode);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, toSetting.intent).setup().get();
		ListView list = (ListView) setting.findViewById(R.id.settingListView);
		// Row 0 of the settings list opens the SNS account screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		IntentForResult toAdd = shadowOf(setting).getNextStartedActivityForResult();
		AddSNSAccountActivity add = Robolectric.buildActivity(AddSNSAccountActivity.class, toAdd.intent).setup().get();

		link(add);
		assertEquals(add.getString(R.string.addedAcountMessage), ShadowToast.getTextOfLatestToast());
		assertLabels(add, R.string.button_title_del, "アカウント設定済み");
		// The access token must have been fetched with a POST after the callback.
		assertTrue(servers.requests().stream().anyMatch(r -> r.url.startsWith("https://api.twitter.com/oauth/access_token")
				&& r.method.equals("POST")));

		// The "added" result goes through the settings screen back to the main screen, which reloads.
		shadowOf(setting).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// The settings screen passes a link on as RESULT_OK, and the main screen reacts to that
		// with a reload.
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		servers.clearRequests();
		long since = System.currentTimeMillis();
		shadowOf(main).receiveResult(toSetting.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
		controller.resume();
		HostSupport.awaitLoad(main, since);
		assertTrue(servers.requests().stream().anyMatch(r -> r.url.contains("api.twitter.com/1.1/statuses/home_timeline")));
		// Paused again, the main screen leaves no reload timer running.
		controller.pause();
		Set<Thread> left = timerThreads();
		left.removeAll(timers);
		// Polls every 20 ms for up to 10 s until every timer started during the test has ended,
		// because a cancelled timer's thread can take a moment to exit.
		for (long end = System.currentTimeMillis() + 10000; !left.isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			left.removeIf(t -> !t.isAlive());
		}
		assertTrue(left.isEmpty());

		// The QR profile names the linked account.
		main.getSharedPreferences("pref", 0).edit()
				.putString("lookup_uri", HostSupport.addContact("Alice", "k1").toString()).commit();
		QrProfilesActivity qr = Robolectric.buildActivity(QrProfilesActivity.class).setup().get();
		ListView profile = (ListView) qr.findViewById(R.id.profileList);
		// The QR picker lists the linked account last, named by the screen_name from the
		// access-token answer.
		assertEquals("Twitter:alice", profile.getAdapter().getItem(profile.getCount() - 1).toString());
	}

	@Test
	public void unlinkClearsAccountAndLabels() throws Exception {
		// The answers are written before install, which shows they are read when requested, not
		// when installed.
		answerTokens(folder.getRoot());
		HostSupport.install(folder.getRoot());
		AddSNSAccountActivity add = Robolectric.setupActivity(AddSNSAccountActivity.class);
		link(add);
		// Pressing the button while linked unlinks: the labels reset and the screen name is
		// removed from the preferences.
		add.findViewById(R.id.twitterAccountButton).performClick();
		assertLabels(add, R.string.button_title_add, "");
		assertNull(add.getSharedPreferences("twitter", 0).getString("screen_name", null));
		// Linking again after the unlink starts the sign-in anew.
		add.findViewById(R.id.twitterAccountButton).performClick();
		// Request code 2 is the login screen, so unlinking leaves the button ready to sign in
		// again.
		assertEquals(2, shadowOf(add).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void failedTokenFetchesLeaveTwitterUnlinked() throws Exception {
		File root = folder.getRoot();
		HostSupport.install(root);
		AddSNSAccountActivity add = Robolectric.setupActivity(AddSNSAccountActivity.class);
		// With no answers, the request-token fetch fails. A server-not-found toast shows and the
		// login screen never opens.
		add.findViewById(R.id.twitterAccountButton).performClick();
		assertEquals(add.getString(R.string.addedAcountServerNotFound), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivityForResult());

		// The request token answers but the access token does not.
		HostSupport.answer(root, "api.twitter.com/oauth/request_token",
				"oauth_token=RT&oauth_token_secret=RTS&oauth_callback_confirmed=true");
		link(add);
		// The access-token fetch fails after a successful login. The error toast shows, the
		// account stays unlinked and the screen sets no result for settings to pass on.
		assertEquals(add.getString(R.string.addedAcountError), ShadowToast.getTextOfLatestToast());
		assertLabels(add, R.string.button_title_add, "");
		assertNull(shadowOf(add).getResultIntent());
	}

	/**
	 * Finds threads by the "Timer-" name prefix that java.util.Timer gives its threads.
	 */
	private static Set<Thread> timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
				.collect(Collectors.toSet());
	}

	private static void answerTokens(File root) throws Exception {
		HostSupport.answer(root, "api.twitter.com/oauth/request_token",
				"oauth_token=RT&oauth_token_secret=RTS&oauth_callback_confirmed=true");
		HostSupport.answer(root, "api.twitter.com/oauth/access_token",
				"oauth_token=12-AT&oauth_token_secret=ATS&user_id=12&screen_name=alice");
	}

	/** Presses the Twitter button, plays the user on the authorization page and hands the result back. */
	private static void link(AddSNSAccountActivity add) {
		add.findViewById(R.id.twitterAccountButton).performClick();
		IntentForResult toLogin = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(2, toLogin.requestCode);
		// The login screen starts at the authorize URL carrying the request token from
		// answerTokens.
		assertEquals("https://api.twitter.com/oauth/authorize?oauth_token=RT", toLogin.intent.getStringExtra("start_url"));
		TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class, toLogin.intent).setup().get();
		WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		// Starting to load the callback URL with oauth_verifier is what makes the login screen
		// finish with its result, so no page is actually loaded.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.example.com/?oauth_token=RT&oauth_verifier=V", null);
		assertTrue(login.isFinishing());
		shadowOf(add).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/**
	 * Checks the Twitter button's text and the label beside it, which together show whether an
	 * account is linked.
	 */
	private static void assertLabels(Activity add, int button, String label) {
		assertEquals(add.getString(button), ((Button) add.findViewById(R.id.twitterAccountButton)).getText().toString());
		assertEquals(label, ((TextView) add.findViewById(R.id.addAccountHasTwitterTextView)).getText().toString());
	}
}
