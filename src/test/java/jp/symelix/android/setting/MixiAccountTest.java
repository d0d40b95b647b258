/*
 * Tests mixi linking through an authorization code exchanged for tokens. link() presses the mixi
 * button, which starts TwitterLoginActivity with request code 1 and a mixi authorize start_url. It
 * then fires onPageStarted at the success page carrying a code and hands the result back. That
 * makes AddSNSAccountActivity POST the code to the token endpoint and read the profile. Tokens and
 * an absolute expires_at are kept in the "mixi" preferences. The reload test expires the token so
 * the timeline load renews it first.
 */
package jp.symelix.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.symelix.android.HostSupport;
import jp.symelix.android.MainActivity;
import jp.symelix.android.R;
import jp.symelix.android.ViewContentActivity;
import jp.symelix.android.mixi.MixiApi;
import jp.symelix.android.twitter.TwitterLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.OutsideServers;

@RunWith(RobolectricTestRunner.class)
public class MixiAccountTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String TOKEN = "secure.mixi-platform.com/2/token";

	@Test
	public void linkExchangesCodeForTokenAndUserName() throws Exception {
		OutsideServers servers = answerLink(folder.getRoot());
		AddSNSAccountActivity add = Robolectric.setupActivity(AddSNSAccountActivity.class);
		link(add);
		assertLabels(add, R.string.button_title_del, "アカウント設定済み");
		assertEquals("Taro", new MixiApi(add).getUserName());
		assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("added", false));
		// The token exchange request is found by its exact URL.
		OutsideServers.Request token = servers.requests().stream()
				.filter(r -> r.url.equals("https://" + TOKEN)).findFirst().get();
		assertEquals("POST", token.method);
		// The form body carries the code taken from the success page's URL.
		assertTrue(token.bodyText().contains("code=ANYCODE"));
	}

	@Test
	public void unlinkClearsTokensAndLabels() throws Exception {
		answerLink(folder.getRoot());
		AddSNSAccountActivity add = Robolectric.setupActivity(AddSNSAccountActivity.class);
		link(add);
		add.findViewById(R.id.mixiAccountButton).performClick();
		assertLabels(add, R.string.button_title_add, "");
		// Unlinking removes both tokens and the expires_at key itself, not just their values.
		assertFalse(new MixiApi(add).isAvailable());
		assertNull(add.getSharedPreferences("mixi", 0).getString("access_token", null));
		assertFalse(add.getSharedPreferences("mixi", 0).contains("expires_at"));
	}

	@Test
	public void tokenErrorsLeaveMixiUnlinked() throws Exception {
		File root = folder.getRoot();
		answerLink(root);
		AddSNSAccountActivity add = Robolectric.setupActivity(AddSNSAccountActivity.class);
		// No profile: the token just stored is dropped again.
		new File(root, "api.mixi-platform.com/2/people/@me/@self").delete();
		link(add);
		// The token from a successful exchange is removed again when the profile cannot be read.
		assertNull(add.getSharedPreferences("mixi", 0).getString("access_token", null));
		// An answer without access_token, then none at all.
		HostSupport.answer(root, "api.mixi-platform.com/2/people/@me/@self", "{\"entry\":{\"displayName\":\"Taro\"}}");
		// A reply holding only an error and no access_token must not link.
		HostSupport.answer(root, TOKEN, "{\"error\":\"invalid_grant\"}");
		link(add);
		// With no token answer at all, the exchange fails outright.
		new File(root, TOKEN).delete();
		link(add);
		// After all three failures the account stays unlinked and no result intent is set.
		assertLabels(add, R.string.button_title_add, "");
		assertNull(shadowOf(add).getResultIntent());
	}

	@Test
	public void reloadRenewsAnExpiredTokenThenShowsVoicesAndDiaries() throws Exception {
		File root = folder.getRoot();
		OutsideServers servers = answerLink(root);
		AddSNSAccountActivity add = Robolectric.setupActivity(AddSNSAccountActivity.class);
		link(add);
		// A quarter of an hour later the access token has expired.
		assertTrue(add.getSharedPreferences("mixi", 0).getLong("expires_at", 0) > System.currentTimeMillis() + 890000);
		// Setting expiry one second in the past makes the next load renew first.
		add.getSharedPreferences("mixi", 0).edit().putLong("expires_at", System.currentTimeMillis() - 1000).commit();
		HostSupport.answer(root, TOKEN, "{\"access_token\":\"A2\",\"refresh_token\":\"R2\",\"expires_in\":900}");
		// Clearing the requests makes the first token request found below the renewal, not the
		// link exchange.
		servers.clearRequests();
		Date hourAgo = new Date(System.currentTimeMillis() - 3600000);
		// Voice dates use English day and month names, hence Locale.US.
		HostSupport.answer(root, "api.mixi-platform.com/2/voice/statuses/friends_timeline", "[{\"id\":\"ABC-20240101120000\",\"created_at\":\""
				+ new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(hourAgo)
				+ "\",\"text\":\"hello\",\"user\":{\"id\":\"u1\",\"screen_name\":\"Hanako\",\"profile_image_url\":\"http://img.example/h\"}}]");
		HostSupport.answer(root, "api.mixi-platform.com/2/updates/@me/@friends", "{\"items\":[{\"id\":\"d1\",\"postedTime\":\""
				+ new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(hourAgo)
				+ "\",\"actor\":{\"id\":\"u2\",\"displayName\":\"Jiro\",\"thumbnailUrl\":\"http://img.example/j\"},"
				+ "\"object\":{\"objectType\":\"diary\",\"id\":\"x\",\"title\":\"Diary\",\"url\":\"http://mixi.jp/view_diary.pl?id=9\"}}]}");
		MainActivity main = HostSupport.launchMain();
		OutsideServers.Request renew = servers.requests().stream()
				.filter(r -> r.url.equals("https://" + TOKEN)).findFirst().get();
		assertEquals("POST", renew.method);
		// The renewal sends grant_type=refresh_token with R1, the refresh token stored at link
		// time.
		assertEquals("grant_type=refresh_token&client_id=YOUR_CONSUMER_KEY&client_secret=YOUR_CONSUMER_SECRET&refresh_token=R1",
				renew.bodyText());
		// The renewed access and refresh tokens replace the old ones.
		assertEquals("A2", add.getSharedPreferences("mixi", 0).getString("access_token", null));
		assertEquals("R2", add.getSharedPreferences("mixi", 0).getString("refresh_token", null));
		ListView list = (ListView) main.findViewById(R.id.myTimeLine);
		// One voice and one diary make the two rows after the headers.
		assertEquals(2 + list.getHeaderViewsCount(), list.getCount());
		for (int p = list.getHeaderViewsCount(); p < list.getCount(); p++) {
			Cursor row = (Cursor) list.getItemAtPosition(p);
			String category = row.getString(row.getColumnIndex("category"));
			boolean voice = category.equals("mixi_voice");
			assertTrue(voice || category.equals("mixi_diary"));
			ViewGroup icons = (ViewGroup) list.getAdapter().getView(p, null, list).findViewById(R.id.timelineSourceLayout);
			// Each row shows two source icons: the post kind first, then the mixi icon.
			assertEquals(2, icons.getChildCount());
			assertEquals(voice ? R.drawable.mixi_voice_icon : R.drawable.mixi_diary_icon, iconOf(icons.getChildAt(0)));
			assertEquals(R.drawable.mixi_icon, iconOf(icons.getChildAt(1)));

			list.performItemClick(null, p, list.getItemIdAtPosition(p));
			ViewContentActivity entry = Robolectric.buildActivity(ViewContentActivity.class,
					shadowOf(main).getNextStartedActivity()).create().get();
			if (voice) {
				assertEquals("mixi ボイス", text(entry, R.id.viewContentPreTitleTextView));
				assertEquals("Hanako", text(entry, R.id.viewContentTitleTextView));
				assertEquals("hello", text(entry, R.id.viewContentTextView));
			} else {
				// A diary opens its url in a browser intent and closes the detail screen, rather
				// than showing text.
				Intent browser = shadowOf(entry).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, browser.getAction());
				assertEquals("http://mixi.jp/view_diary.pl?id=9", browser.getDataString());
				assertTrue(entry.isFinishing());
			}
		}
	}

	private static OutsideServers answerLink(File root) throws Exception {
		// Both the token and profile answers are set, so a link() after this succeeds. Returns the
		// recording server so tests can inspect requests.
		HostSupport.answer(root, TOKEN, "{\"access_token\":\"A1\",\"refresh_token\":\"R1\",\"expires_in\":900}");
		HostSupport.answer(root, "api.mixi-platform.com/2/people/@me/@self", "{\"entry\":{\"displayName\":\"Taro\"}}");
		return HostSupport.install(root);
	}

	/** Presses the mixi button, plays the user on the authorization page and hands the result back. */
	private static void link(AddSNSAccountActivity add) {
		add.findViewById(R.id.mixiAccountButton).performClick();
		IntentForResult toLogin = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(1, toLogin.requestCode);
		// The authorize URL asks for response_type=code.
		assertTrue(toLogin.intent.getStringExtra("start_url").startsWith(
				"https://mixi.jp/connect_authorize.pl?client_id=YOUR_CONSUMER_KEY&response_type=code&"));
		TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class, toLogin.intent).setup().get();
		// The login screen's WebView is the first child of its content view.
		WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		// Reaching the success page with a code finishes the login screen with RESULT_OK and the
		// code in its result intent.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://mixi.jp/connect_authorize_success.html?code=ANYCODE", null);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Handing the login result back to the account screen triggers the token exchange.
		shadowOf(add).receiveResult(toLogin.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
	}

	private static int iconOf(View image) {
		// Gives the resource id the image's drawable was created from.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertLabels(Activity add, int button, String label) {
		assertEquals(add.getString(button), text(add, R.id.mixiAccountButton));
		assertEquals(label, text(add, R.id.addAccountHasMixiTextView));
	}
}
