/*
 * Handles the horoscope button by letting MainActivity record the press and then opening
 * HoroscopeActivity for a result.
 */
package jp.symelix.android;

import android.content.Intent;
import android.view.View;

import jp.symelix.android.horoscope.HoroscopeActivity;

final class HoroscopeButtonListener implements View.OnClickListener {
	HoroscopeButtonListener(MainActivity activity) {
		this.activity=activity;
	}
	public final void onClick(View v) {
		// pressHoroscopeButton runs before the screen starts. Request code 6 identifies its result.
		MainActivity.pressHoroscopeButton(activity);
		final Intent it=new Intent(activity, HoroscopeActivity.class);
		activity.startActivityForResult(it, 6);
	}
	final MainActivity activity;
}
