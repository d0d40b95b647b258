/*
 * Runs on the handler that LoadAsyncTask posts to, and redraws the weather and horoscope buttons
 * of the task's activity.
 */
package jp.symelix.android;

final class LoadTaskRunnable implements Runnable {
	LoadTaskRunnable(LoadAsyncTask task) {
		super();
		this.task = task;
	}

	@Override
	public final void run() {
		MainActivity.refreshWeatherButton(task.activity);
		MainActivity.refreshHoroscopeButton(task.activity);
	}
	
	final LoadAsyncTask task;
}
