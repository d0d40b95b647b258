/*
 * Toggles the mixi link. Clearing the stored tokens unlinks the account at once, while login
 * starts a flow whose outcome is handled elsewhere. That is why the buttons are redrawn only on
 * the unlink path.
 */
package jp.symelix.android.setting;

import android.view.View;

final class MixiButtonListener implements View.OnClickListener {
	final AddSNSAccountActivity activity;

	MixiButtonListener(final AddSNSAccountActivity context) {
		this.activity = context;
	}

	@Override
	public final void onClick(View v) {
		// Mixi連携に関するボタンの動作
		if (activity.mixiAccount.isAvailable()) {
			// 連携済みの時
			activity.mixiAccount.clearTokens();
			activity.refreshAccountButtons();
		} else {
			activity.mixiAccount.startLogin();
		}
	}
}
