/*
 * Shows the QR button as tapped, then opens the QR profiles screen under request code 2. If no
 * profile lookup URI is stored, it asks the user to create a profile first.
 */
package jp.symelix.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import jp.symelix.android.qr.QrProfilesActivity;

final class QrButtonListener implements View.OnClickListener {
  QrButtonListener(MainActivity activity, View button) {
    this.button = button;
    this.activity = activity;
  }

  public final void onClick(View v) {
    button.setBackgroundResource(R.drawable.qr_btn_tap);

    // A fresh UserPreferences is read on each click, so a profile saved since the last click is
    // seen.
    final UserPreferences profileStore = new UserPreferences(activity);
    // The dialog has three outcomes: OK and cancel restore the button's normal background, and the
    // neutral button opens ProfileActivity under request code 1.
    if (profileStore.getLookupUri() == null) {
      final AlertDialog dlg = new AlertDialog.Builder(activity)
          .setTitle(R.string.no_prof_title)
          .setMessage(R.string.no_prof_message)
          .setPositiveButton(android.R.string.ok,
              new QrDialogOkListener(this, button))
          .setNeutralButton(R.string.no_prof_add_prof, new QrDialogAddListener(this))
          .setOnCancelListener(new QrDialogCancelListener(this, button))
          .create();
      dlg.show();
    } else {
      final Intent intent = new Intent(activity, QrProfilesActivity.class);
      activity.startActivityForResult(intent, 2);
    }

  }

  final MainActivity activity;
  private final View button;
}
