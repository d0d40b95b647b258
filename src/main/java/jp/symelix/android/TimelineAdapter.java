/*
 * Cursor adapter that inflates timeline_entry rows and hands column binding to MainActivity
 * through a TimelineViewBinder.
 */
package jp.symelix.android;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

final class TimelineAdapter extends SimpleCursorAdapter {
	public TimelineAdapter(MainActivity activity, Context context,
			Cursor cursor) {
		// The two arrays pair by position: category goes to the source layout and icon_uri to the
		// icon, then title, message and timestamp go to their text views.
		super(context, R.layout.timeline_entry, cursor, new String[] {
				"category",
				"icon_uri",
				"title",
				"message",
				"timestamp" }, new int[] {
				R.id.timelineSourceLayout,
				R.id.iconImageView,
				R.id.titleTextView,
				R.id.messageTextView,
				R.id.timestampTextView });
		this.activity=activity;
		setViewBinder(new TimelineViewBinder(this));
	}
	final MainActivity activity;
}
