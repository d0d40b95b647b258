/*
 * Opens ViewContentActivity for a tapped timeline row and passes a content URI built from the
 * row's id.
 */
package jp.symelix.android;

import android.content.ContentUris;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import jp.symelix.android.timeline.TimeLineContract;

final class TimelineItemClickListener implements AdapterView.OnItemClickListener {
	TimelineItemClickListener(MainActivity activity) {
		this.activity=activity;
	}
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		final Intent it=new Intent(activity,ViewContentActivity.class);
		// id is the adapter's row id, so for id 42 the data URI is CONTENT_URI with "/42"
		// appended.
		it.setData(ContentUris.withAppendedId(TimeLineContract.CONTENT_URI, id));        
		activity.startActivity(it);
	}
	final MainActivity activity;
}
