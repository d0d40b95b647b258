/*
 * When the missing-profile dialog is cancelled, for example with the back key, returns the QR
 * button to its normal background.
 */
package jp.symelix.android;

import android.content.DialogInterface;
import android.view.View;

final class QrDialogCancelListener implements DialogInterface.OnCancelListener {
	QrDialogCancelListener(QrButtonListener parent, View button) {
		this.parent = parent;
		this.button = button;
	}

	public final void onCancel(DialogInterface dialog) {
		button.setBackgroundResource(R.drawable.qr_btn_normal);
	}

	final QrButtonListener parent;
	private final View button;
}
