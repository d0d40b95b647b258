/*
 * Click listener that only forwards the click to ProfileActivity.launchContactPicker; the clicked
 * view is ignored.
 */
package jp.symelix.android;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * プロフィール画面で連絡先の選択を開始するリスナーです。
 * 
 */
final class ProfileButtonListener implements OnClickListener {
  final ProfileActivity activity;

  ProfileButtonListener(ProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.launchContactPicker();
  }

}
