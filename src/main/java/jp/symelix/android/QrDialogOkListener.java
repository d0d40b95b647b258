/*
 * Positive-button handler of the missing-profile dialog; it only restores the QR button's normal
 * background, undoing the tapped look set on click.
 */
package jp.symelix.android;

import android.content.DialogInterface;
import android.view.View;

final class QrDialogOkListener implements DialogInterface.OnClickListener {
  QrDialogOkListener(QrButtonListener parent, View button) {
    this.parent = parent;
    this.button = button;
  }

  public final void onClick(DialogInterface dialog, int which) {
    button.setBackgroundResource(R.drawable.qr_btn_normal);
  }

  final QrButtonListener parent;
  private final View button;
}
