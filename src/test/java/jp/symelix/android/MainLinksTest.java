/*
 * Checks the two links the main screen opens in the browser: the thanks page, started only once
 * the network can serve it, and the info page behind the info button. Each launch uses the folder
 * installed by HostSupport, and requests() counts what every launch asked for.
 */
package jp.symelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.OutsideServers;

@RunWith(RobolectricTestRunner.class)
public class MainLinksTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void thanksPageOpensOnceItCouldBeFetched() throws Exception {
		OutsideServers servers = HostSupport.install(tmp.getRoot());
		MainActivity main = HostSupport.launchMain();
		// The thanks file does not exist yet, so the first launch opens nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Later launches: the first load is under ten minutes old, so they start none to wait for.
		HostSupport.answer(tmp.getRoot(), "www.symelix.example/thanks.html", "<html>thanks</html>");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The page is fetched off the UI thread and opens once it has answered.
		Intent opened = null;
		// Polls for up to ten seconds and runs main-looper work on each pass, because the start
		// happens only after the fetch answers off the UI thread.
		for (long end = System.currentTimeMillis() + 10000; opened == null && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			opened = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(main.getString(R.string.thanks_url), opened.getDataString());

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The third launch opens nothing straight away.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Counts the requests of all three launches, since install cleared the list.
		assertEquals(2, servers.requests().stream().filter(r -> r.url.contains("/thanks.html")).count());
	}

	@Test
	public void infoButtonOpensInfoPage() throws Exception {
		HostSupport.install(tmp.getRoot());
		MainActivity main = HostSupport.launchMain();
		ImageView info = (ImageView) main.findViewById(R.id.mainInfoButtonImageView);
		info.performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(main.getString(R.string.info_url), opened.getDataString());
		// The button's image switches to its tapped drawable.
		assertEquals(R.drawable.info_btn_tap, shadowOf(info.getDrawable()).getCreatedFromResId());
	}
}
