/*
 * Redraws the QR code with the text at the selected spinner position; selecting nothing keeps the
 * current code.
 */
package jp.symelix.android.qr;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

	private final QrViewActivity activity;

	SpinnerSelectListener(QrViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.qrCodeView.setContent(activity.qrTexts[position]);
		// setContent only rebuilds the grid, and invalidate makes the view repaint it.
		activity.qrCodeView.invalidate();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}

}
