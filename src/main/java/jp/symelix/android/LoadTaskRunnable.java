package jp.symelix.android;

final class LoadTaskRunnable implements Runnable {
	LoadTaskRunnable(LoadAsyncTask task) {
		super();
		this.task = task;
	}

	@Override
	public final void run() {
		// Makes the same two updates as PostLoadRunnable without touching the spinner.
		MainActivity.updateTimelineView(task.activity);
		MainActivity.updateFeedStatus(task.activity);
	}
	
	final LoadAsyncTask task;
}
