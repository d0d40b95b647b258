package jp.symelix.android;

final class RefreshListener implements com.markupartist.android.widget.b {
	RefreshListener(MainActivity activity) {
		this.activity=activity;
	}
	/**
	 * The callback only restarts the activity's refresh timer.
	 */
	public final void a() {
		activity.restartRefreshTimer();
	}
	final MainActivity activity;
}
