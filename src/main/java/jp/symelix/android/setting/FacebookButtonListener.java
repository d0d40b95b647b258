/*
 * Toggles the Facebook link. A linked account is logged out and the buttons are redrawn at once.
 * An unlinked one starts a login whose result arrives later in FacebookLoginCallback.
 */
package jp.symelix.android.setting;

import android.view.View;

final class FacebookButtonListener implements View.OnClickListener {
	final AddSNSAccountActivity activity;

	FacebookButtonListener(final AddSNSAccountActivity context) {
		this.activity = context;
	}

    @Override
    public final void onClick(View v) {
        // Facebook連携に関するボタンの動作
        if (activity.facebookAccount.isAvailable()) {
        	activity.facebookAccount.logout();
        	activity.refreshAccountButtons();
        } else {
        	activity.facebookAccount.login(
        			new FacebookLoginCallback(activity));
        }
    }
}
