/*
 * Follows a first launch with no network answers. The splash starts the main screen from its own
 * timer. After its first timeline load, the main screen shows unset weather and horoscope buttons,
 * an empty list and an ad web view, and reports the failed load with a toast.
 */
package jp.symelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashOpensMainScreenAfterItsTimer() throws Exception {
		HostSupport.install(null);
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNotNull(splash.findViewById(android.R.id.content));

		// The splash's own timer thread starts the main screen, then finishes the splash.
		Intent next = null;
		// Up to 200 × 50 ms, about ten seconds; the loop ends once the start intent has been seen
		// and the splash is finishing.
		for (int i = 0; i < 200 && (next == null || !splash.isFinishing()); i++) {
			Thread.sleep(50);
			if (next == null) {
				// getNextStartedActivity removes the intent it returns, so only the first one
				// found is kept.
				next = shadowOf(splash).getNextStartedActivity();
			}
		}
		assertNotNull("the splash's own timer opens the main screen", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Taken before the main screen is built, so awaitLoad accepts only this screen's load.
		long since = System.currentTimeMillis();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		HostSupport.awaitLoad(main, since);
		// No area, no birthday, no rows: the buttons say so and the list holds only its header.
		assertEquals("天気情報\n地域\n未設定", ((TextView) main.findViewById(R.id.weatherButtonTextView2)).getText().toString());
		assertEquals("星占い\n誕生日\n未設定", ((TextView) main.findViewById(R.id.horoscopeButtonTextView2)).getText().toString());
		assertEquals("  全て表示中  ", ((TextView) main.findViewById(R.id.timelineFilterTextView)).getText().toString());
		// The adapter counts timeline rows only, without the list's header.
		assertEquals(0, main.timelineAdapter.getCount());
		assertTrue(((LinearLayout) main.findViewById(R.id.mainAdLayout)).getChildAt(0) instanceof WebView);
		// Nothing answers, so the load reports the network failure.
		assertEquals(main.getString(R.string.commError), ShadowToast.getTextOfLatestToast());
	}
}
