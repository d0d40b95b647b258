/*
 * Toggles the filter at a tapped list row through SetViewFilterActivity, making the same call the
 * row's checkbox makes.
 */
package jp.symelix.android;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * リストの選択に対応します。
 * 
 */
final class SetViewFilterItemClickListener implements OnItemClickListener {
  /**
   * Row taps and checkbox taps both end in SetViewFilterActivity.toggleFilter.
   */
  final SetViewFilterActivity activity;

  SetViewFilterItemClickListener(SetViewFilterActivity activity) {
    this.activity = activity;
  }

  /**
   * リストをタッチします。
   */
  @Override
  public final void onItemClick(AdapterView parent, View view, int position,
      long id) {
    // The row position is the index into activity.filters, the same value getItemId returns, so id
    // is not needed.
    activity.toggleFilter(position);
  }

}
