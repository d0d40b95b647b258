/*
 * Posted by TimelineLoaderTask to make the loading icon visible and spin it with the task's
 * rotateAnimation, which startLoadingAnimation builds before posting this.
 */
package jp.symelix.android;

import android.view.View;
import android.widget.ImageView;

final class LoadingAnimationRunnable implements Runnable {
	 LoadingAnimationRunnable(TimelineLoaderTask task, ImageView imageView) {
		super();
		this.task = task;
		this.imageView = imageView;
	}

	public final void run() {
		imageView.setVisibility(View.VISIBLE);
		// The task's field is read when this runs, not when the runnable is created.
		imageView.startAnimation(task.rotateAnimation);
	}

	final TimelineLoaderTask task;
	private final ImageView imageView;
}
