/*
 * Background task whose only work is posting a LoadTaskRunnable to the activity's handler, so the
 * button refresh runs on the handler's thread, not the worker thread.
 */
package jp.symelix.android;

import android.os.AsyncTask;

final class LoadAsyncTask extends AsyncTask<Object, Object, Object> {
	LoadAsyncTask(MainActivity activity) {
		this.activity=activity;
	}
	@Override
	protected final Object doInBackground(Object... params) {
		activity.handler.post(new LoadTaskRunnable(this));
		return null;
	}
	final MainActivity activity;
}
