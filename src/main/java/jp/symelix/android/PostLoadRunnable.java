/*
 * Finishes a timeline load on the handler thread. It refreshes the list and header buttons, stops
 * the loading spinner and ends the pull-to-refresh state, then reports any error the task recorded
 * and saves the time the load finished.
 */
package jp.symelix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

final class PostLoadRunnable implements Runnable {
	PostLoadRunnable(TimelineLoaderTask task) {
		this.task=task;
	}
	public final void run() {
		task.activity.timelineAdapter.notifyDataSetChanged();
		MainActivity.refreshWeatherButton(task.activity);
		MainActivity.refreshHoroscopeButton(task.activity);
		final ImageView iconView=(ImageView)task.activity.findViewById(R.id.loadingTimelineIcon);
		iconView.clearAnimation();
		// INVISIBLE keeps the icon's layout space, so the header does not shift.
		iconView.setVisibility(View.INVISIBLE);
		
		task.activity.timelineListView.onRefreshComplete();
		
		// errorResId is zero after a successful load; otherwise it holds a string resource chosen
		// in TimelineLoaderTask.run.
		if(task.errorResId!=0) {
			Toast.makeText(task.activity, task.errorResId, Toast.LENGTH_LONG).show();
		}
		
		final SharedPreferences pref=task.activity.getSharedPreferences("main", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit=pref.edit();
		// Stored in milliseconds in the "main" preferences even when the load failed; commit
		// writes synchronously.
		edit.putLong("lastLoadTime", System.currentTimeMillis());
		edit.commit();
	}
	final TimelineLoaderTask task;
}
