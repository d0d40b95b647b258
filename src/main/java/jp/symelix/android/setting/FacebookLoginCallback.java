/*
 * Called when a Facebook login finishes. It marks the settings result as changed only if an
 * account is now linked, and redraws the buttons either way.
 */
package jp.symelix.android.setting;

import jp.symelix.android.facebook.LoginCallback;

/**
 * Facebookログイン完了時のコールバック
 */
final class FacebookLoginCallback implements LoginCallback {
	final AddSNSAccountActivity activity;

	FacebookLoginCallback(final AddSNSAccountActivity context) {
		this.activity = context;
	}

	@Override
	public final void onLoginFinished() {
		if (activity.facebookAccount.isAvailable()) {
			activity.setAddedResult();
		}

		activity.refreshAccountButtons();
	}
}
