/*
 * Makes group expansion exclusive in the activity's pointList: when one group opens, every other
 * group index from zero below AreaTable.prefectures.length is collapsed.
 */
package jp.symelix.android.weather;

import android.widget.ExpandableListView;

final class GroupExclusiveExpandListener implements ExpandableListView.OnGroupExpandListener {

	final WeatherPointChangeActivity activity;

	GroupExclusiveExpandListener(WeatherPointChangeActivity activity) {
		this.activity = activity;
	}

	/**
	 * 展開されたグループ以外のグループをすべて閉じる。
	 */
	public final void onGroupExpand(int groupPosition) {
		for (int i = 0; i < AreaTable.prefectures.length; i++) {
			if (i != groupPosition) {
				this.activity.pointList.collapseGroup(i);
			}
		}
	}
}
