/*
 * On every scroll, copies the timeline's first visible item index and that item's top offset into
 * the activity.
 */
package jp.symelix.android;

import android.widget.AbsListView;

final class TimelineScrollListener implements AbsListView.OnScrollListener {
  TimelineScrollListener(MainActivity activity) {
    this.activity = activity;
  }

  public final void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  public final void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {

    // At the very top the saved values are left as they were, so position 0 never overwrites them.
    if (firstVisibleItem > 0) {
      activity.scrollPosition = firstVisibleItem;
      // This is the top offset of the first visible child, which is negative when that child is
      // partly scrolled off.
      activity.scrollTop = view.getChildAt(0).getTop();
    }
  }

  final MainActivity activity;
}
