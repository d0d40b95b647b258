/*
 * Opens the activity's jumpUri in an external viewer through an ACTION_VIEW intent when the view
 * is clicked.
 */
package jp.symelix.android;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 表示画面でブラウザで開くアクションに対応します。
 * 
 */
final class ViewContentBrowseListener implements OnClickListener {
  final ViewContentActivity activity;

  ViewContentBrowseListener(ViewContentActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // jumpUri is read at click time, so it reflects whatever the activity holds when the button is
    // pressed.
    Intent intent = new Intent(Intent.ACTION_VIEW, activity.jumpUri);
    activity.startActivity(intent);
  }
}
