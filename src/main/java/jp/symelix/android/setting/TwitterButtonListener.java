/*
 * Toggles the Twitter link. A linked account is logged out, the buttons are redrawn, and a fresh
 * helper is put in the activity's field. An unlinked account starts a login flow, whose result
 * returns with request code 2.
 */
package jp.symelix.android.setting;

import android.view.View;

import jp.symelix.android.twitter.TwitterHelper;

final class TwitterButtonListener implements View.OnClickListener {
	final AddSNSAccountActivity activity;

	TwitterButtonListener(final AddSNSAccountActivity context) {
		this.activity = context;
	}

	@Override
	public final void onClick(View v) {
		// Twitter連携に関するボタンの動作
		if (activity.twitterAccount.isAvailable()) {
			// 連携済みの時
			activity.twitterAccount.logout();
			activity.refreshAccountButtons();
			// ログアウト後にインスタンスを作り直す
			activity.twitterAccount = new TwitterHelper(activity);
		} else {
			activity.twitterAccount.startLogin();
		}
	}
}
