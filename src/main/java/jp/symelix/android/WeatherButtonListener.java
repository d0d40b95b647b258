package jp.symelix.android;

import android.content.Intent;
import android.view.View;

import jp.symelix.android.weather.WeatherViewActivity;

final class WeatherButtonListener implements View.OnClickListener {
	WeatherButtonListener(MainActivity activity) {
		this.activity=activity;
	}
	public final void onClick(View v) {
		// pressWeatherButton runs before the screen starts. Request code 5 identifies its result.
		MainActivity.pressWeatherButton(activity);
		final Intent it=new Intent(activity, WeatherViewActivity.class);
		activity.startActivityForResult(it, 5);
	}
	final MainActivity activity;
}
