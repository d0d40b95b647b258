/*
 * Shows the settings button as tapped and opens SettingActivity for a result under request code 4.
 */
package jp.symelix.android;

import android.content.Intent;
import android.view.View;

import jp.symelix.android.setting.SettingActivity;

final class SettingButtonListener implements View.OnClickListener {
	SettingButtonListener(MainActivity activity,View button) {
		this.button=button;
		this.activity=activity;
	}
	public final void onClick(View v) {
		button.setBackgroundResource(R.drawable.set_btn_tap);
		final Intent it=new Intent(activity, SettingActivity.class);
		activity.startActivityForResult(it, 4);
	}
	final MainActivity activity;
	private final View button;
}
