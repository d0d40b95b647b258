/*
 * Main weather screen: when a point is saved it shows the forecast, otherwise it first opens
 * WeatherPointChangeActivity. showWeather reads six entries from WeatherForecast.loadForecasts.
 * Slot 0 gives the current temperature and large icon, slot 1 gives the header date and today's
 * figures, and slots 1 to 5 fill five next-day cells. Day or night icons, colors and background
 * are chosen from the current hour. Returning from the point screen with RESULT_OK redraws the
 * screen; if no point is saved afterwards, the activity finishes with RESULT_CANCELED.
 */
package jp.symelix.android.weather;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import jp.symelix.android.R;

public class WeatherViewActivity extends Activity {

	private ImageView[] nextIcons;
	private int[] nextIconIds;
	private int[] nextDayIds;
	private int[] nextTempIds;
	private WeatherIconMap iconMap;
	private String timeOfDay;
	/**
	 * Request code that onActivityResult matches to recognise the point screen's result.
	 */
	private final int pointRequestCode = 1;

	private void showWeather() {
		int point = WeatherForecast.getSelectedPoint(this);
		WeatherForecast[] weather = WeatherForecast.loadForecasts(this);
		// A weather code of 0 is taken as no data: an unwritten cache reads back as code 0 in
		// every slot.
		boolean fetched = weather[0].getWeatherCode() != 0;
		if (!fetched) {
			Toast.makeText(this, R.string.cannotGetData, Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// 今日の天気表示
		Calendar dateCalendar = Calendar.getInstance();
		// The header date comes from slot 1, the first daily item, because slot 0 may carry no
		// date.
		dateCalendar.setTime(weather[1].getDate());
		int month = dateCalendar.get(Calendar.MONTH) + 1;
		int day = dateCalendar.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives a 0-based index into
		// weeks_short_names.
		String week = getResources().getStringArray(R.array.weeks_short_names)[dateCalendar.get(Calendar.DAY_OF_WEEK) - 1];
		((TextView) findViewById(R.id.currentWeatherDay)).setText(month + "月" + day + "日（" + week + "）");

		TextView areaLabel = (TextView) findViewById(R.id.currentWeatherArea);
		// Subtracts 1 because saved points are 1-based.
		areaLabel.setText(AreaTable.forecastAreas[point - 1].name);

		((TextView) findViewById(R.id.currentWeatherTemp)).setText(weather[0].getMaxTemp() + "℃");
		((TextView) findViewById(R.id.currentWeatherMaxTemp)).setText("最高 " + weather[1].getMaxTemp() + "℃");
		((TextView) findViewById(R.id.currentWeatherMinTemp)).setText("最低 " + weather[1].getMinTemp() + "℃");
		((TextView) findViewById(R.id.currentWeatherRainfall)).setText("降水量 " + weather[1].getPrecipitation() + "mm");

		// アイコンをマッピング
		iconMap = new WeatherIconMap();
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Day covers hours 6 through 17: at 18:00 the night icons load and the area label turns
		// white.
		if (6 <= hour && hour < 18) {
			timeOfDay = "day";
			iconMap.loadDayIcons();
		} else {
			timeOfDay = "night";
			areaLabel.setTextColor(Color.WHITE);
			iconMap.loadNightIcons();
		}
		ImageView icon = (ImageView) findViewById(R.id.currentWeatherIcon);
		// An unmapped code leaves the icon as the layout defines it.
		if (iconMap.containsIcon(String.valueOf(weather[0].getWeatherCode()))) {
			icon.setImageDrawable(getResources().getDrawable(iconMap.getIconResId(String.valueOf(weather[0].getWeatherCode()))));
		}

		// 5日間の天気表示
		nextIcons = new ImageView[5];
		nextDayIds = new int[] { R.id.nextWeatherDay1, R.id.nextWeatherDay2, R.id.nextWeatherDay3, R.id.nextWeatherDay4, R.id.nextWeatherDay5 };
		nextIconIds = new int[] { R.id.nextWeatherIcon1, R.id.nextWeatherIcon2, R.id.nextWeatherIcon3, R.id.nextWeatherIcon4, R.id.nextWeatherIcon5 };
		nextTempIds = new int[] { R.id.nextWeatherTemp1, R.id.nextWeatherTemp2, R.id.nextWeatherTemp3, R.id.nextWeatherTemp4, R.id.nextWeatherTemp5 };
		// The five cells read slots 1 to 5, mapped one to one onto the id arrays above.
		for (int i = 0; i < 5; i++) {
			// ラベル表示
			WeatherForecast forecast = weather[1 + i];
			String[] weeks = getResources().getStringArray(R.array.weeks_short_names);
			dateCalendar = Calendar.getInstance();
			dateCalendar.setTime(forecast.getDate());
			month = dateCalendar.get(Calendar.MONTH) + 1;
			day = dateCalendar.get(Calendar.DAY_OF_MONTH);
			week = weeks[dateCalendar.get(Calendar.DAY_OF_WEEK) - 1];
			TextView dayLabel = (TextView) findViewById(nextDayIds[i]);
			dayLabel.setText(month + "月" + day + "日\n（" + week + "）");
			TextView tempLabel = (TextView) findViewById(nextTempIds[i]);
			tempLabel.setText(forecast.getMinTemp() + "℃/" + forecast.getMaxTemp() + "℃");
			// The small icon set is reloaded on every pass; it replaces the large icons, which is
			// harmless because the large current icon was already set above.
			if (this.timeOfDay.equals("night")) {
				dayLabel.setTextColor(Color.WHITE);
				tempLabel.setTextColor(Color.WHITE);
				iconMap.loadNightSmallIcons();
			} else {
				iconMap.loadDaySmallIcons();
			}

			// アイコン表示
			nextIcons[i] = (ImageView) findViewById(nextIconIds[i]);
			// Same string lookup as the current icon; an unmapped code leaves that cell's layout
			// image.
			if (iconMap.containsIcon(String.valueOf(forecast.getWeatherCode()))) {
				nextIcons[i].setImageDrawable(getResources().getDrawable(iconMap.getIconResId(String.valueOf(forecast.getWeatherCode()))));
			}
		}

		// 夜間仕様の変更
		View layout = findViewById(R.id.weatherViewLayout);
		// Reuses the hour read earlier, so the background always matches the icon set chosen
		// above.
		if (6 <= hour && hour < 18) {
			layout.setBackgroundResource(R.drawable.gradation_day);
		} else {
			layout.setBackgroundResource(R.drawable.gradation_night);
		}
	}

	private void openPointChange() {
		// 地点変更画面に遷移
		Intent intent = new Intent(this, WeatherPointChangeActivity.class);
		// The result returns through onActivityResult with pointRequestCode.
		startActivityForResult(intent, this.pointRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == this.pointRequestCode && resultCode == RESULT_OK) {
			showWeather();
		}
		// Runs for any request code after any redraw, so leaving the point screen without a saved
		// point closes this screen too.
		if (WeatherForecast.getSelectedPoint(this) <= 0) {
			setResult(RESULT_CANCELED);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.weather);

		boolean isSelected = WeatherForecast.getSelectedPoint(this) > 0;
		if (isSelected) {
			showWeather();
		} else {
			openPointChange();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Menu.FIRST is the item id that onOptionsItemSelected matches to reopen the point screen.
		menu.add(0, Menu.FIRST, Menu.NONE, "地域設定").setIcon(R.drawable.ic_menu_weatherset);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
		// 地域設定
		case Menu.FIRST:
			openPointChange();
			handled = true;
			break;
		default:
			// Other items go to the superclass, which decides whether they count as handled.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Returning true lets the menu be shown each time it is opened.
		return true;
	}
}
