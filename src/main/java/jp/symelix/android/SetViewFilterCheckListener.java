/*
 * Turns a checkbox click into a toggle of the matching filter in SetViewFilterActivity.
 */
package jp.symelix.android;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * チェックボックスのクリックに対応します。
 * 
 */
final class SetViewFilterCheckListener implements OnClickListener {

  final SetViewFilterActivity activity;

  SetViewFilterCheckListener(SetViewFilterActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // The tag is the row position that FilterEntryAdapter.getView stores as a string.
    final int position = Integer.parseInt((String) view.getTag());
    activity.toggleFilter(position);
  }

}
