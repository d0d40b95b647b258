/*
 * Pull-to-refresh callback that restarts the activity's refresh timer instead of loading directly.
 */
package jp.symelix.android;

final class RefreshListener implements com.markupartist.android.widget.OnRefreshListener {
	RefreshListener(MainActivity activity) {
		this.activity=activity;
	}
	public final void onRefresh() {
		activity.restartRefreshTimer();
	}
	final MainActivity activity;
}
