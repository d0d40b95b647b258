/*
 * Pulls the main timeline list by sending touch events straight to its onTouchEvent. It checks the
 * header's labels, the loading spinner and the number of loads the server saw. A pull past the
 * release point must start exactly one load, whose end resets the header, and a short pull must
 * start none. Loads are counted by the first request each one makes, after the requests of the
 * launch's own load have been cleared.
 */
package jp.symelix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.OutsideServers;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pullPastReleasePointReloadsTimeline() throws Exception {
		OutsideServers servers = HostSupport.install(folder.getRoot());
		MainActivity main = HostSupport.launchMain();
		PullToRefreshListView list = main.timelineListView;
		// The header is position 0 of the wrapping HeaderViewListAdapter.
		View header = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		TextView label = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		View spinner = main.findViewById(R.id.loadingTimelineIcon);
		// Drops the requests of the launch's load, so loads() starts at 0.
		servers.clearRequests();

		// A short pull starts nothing.
		drag(list, 10, 30, 50);
		// Gives a load started by mistake time to reach the server before counting.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, loads(servers));
		assertEquals(View.INVISIBLE, spinner.getVisibility());
		assertEquals(main.getString(R.string.pull_to_refresh_pull_label), label.getText().toString());

		long since = System.currentTimeMillis();
		send(list, MotionEvent.ACTION_DOWN, 10);
		// The move to 410 is 400 px from the down at 10 and crosses the release point, unlike the
		// 40 px pull above.
		send(list, MotionEvent.ACTION_MOVE, 100);
		send(list, MotionEvent.ACTION_MOVE, 410);
		assertEquals(main.getString(R.string.pull_to_refresh_release_label), label.getText().toString());
		// Releasing at the same y starts the refresh.
		send(list, MotionEvent.ACTION_UP, 410);
		assertEquals(main.getString(R.string.pull_to_refresh_refreshing_label), label.getText().toString());
		assertEquals(View.VISIBLE, header.findViewById(R.id.pull_to_refresh_progress).getVisibility());

		// The loader shows its spinner first (its posts run one by one, so the end of the load can't hide it).
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 30000;
		while (spinner.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				// Runs one task at a time, so the spinner is caught while visible, before the
				// load's later posts hide it.
				looper.runOneTask();
			}
		}
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// since was taken before the pull, so awaitLoad waits for the load this pull started.
		HostSupport.awaitLoad(main, since);
		assertEquals(1, loads(servers));
		assertEquals(View.INVISIBLE, spinner.getVisibility());
		assertEquals(main.getString(R.string.pull_to_refresh_pull_label), label.getText().toString());
		assertEquals(View.GONE, header.findViewById(R.id.pull_to_refresh_progress).getVisibility());
		assertEquals(View.VISIBLE, header.findViewById(R.id.pull_to_refresh_image).getVisibility());
		assertEquals(View.VISIBLE, header.findViewById(R.id.pull_to_refresh_updated_at).getVisibility());
	}

	/** Timeline loads seen by the server: each asks for the recommended blogs first. */
	private static long loads(OutsideServers servers) {
		// Only the request for recommended blogs counts, one per load.
		return servers.requests().stream().filter(r -> r.url.endsWith("recommended_ameblo.php")).count();
	}

	private static void drag(View list, float... ys) {
		// ys needs at least one value: the first is the down, and the last is also used for the
		// up.
		send(list, MotionEvent.ACTION_DOWN, ys[0]);
		for (int i = 1; i < ys.length; i++) {
			send(list, MotionEvent.ACTION_MOVE, ys[i]);
		}
		send(list, MotionEvent.ACTION_UP, ys[ys.length - 1]);
	}

	private static void send(View list, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// x stays at 50, and the down time equals the event time, fresh for every event.
		list.onTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0));
	}
}
