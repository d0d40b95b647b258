/*
 * Shows the pull-down's tapped background, then opens SetViewFilterActivity for a result under
 * request code 3.
 */
package jp.symelix.android;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

final class FilterButtonListener implements View.OnClickListener {
	FilterButtonListener(MainActivity activity,TextView textView) {
		this.textView=textView;
		this.activity=activity;
	}
	public final void onClick(View v) {
		// The pressed look is set here; nothing in this class puts the normal background back.
		textView.setBackgroundResource(R.drawable.pulldown_tap);
		final Intent it=new Intent(activity, SetViewFilterActivity.class);
		activity.startActivityForResult(it, 3);
	}
	final MainActivity activity;
	private final TextView textView;
}
