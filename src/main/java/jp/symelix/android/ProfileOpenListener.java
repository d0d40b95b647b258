/*
 * Opens ProfileActivity for a result under request code 1, the same code QrDialogAddListener uses,
 * so both returns reach MainActivity under one code.
 */
package jp.symelix.android;

import android.content.Intent;
import android.view.View;

final class ProfileOpenListener implements View.OnClickListener {
  ProfileOpenListener(MainActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View v) {

    final Intent intent = new Intent(activity, ProfileActivity.class);
    activity.startActivityForResult(intent, 1);
  }

  final MainActivity activity;
}
