/*
 * Click listener that forwards any click to ProfileActivity.editContact, ignoring which view was
 * clicked.
 */
package jp.symelix.android;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * プロフィール同期設定
 * 
 */
final class ProfileSyncClickListener implements OnClickListener {
  final ProfileActivity activity;

  ProfileSyncClickListener(ProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.editContact();
  }

}
