/*
 * Produces six weather entries for the point saved in the "weather" preferences: slot 0 is the
 * current condition and slots 1 to 5 are the daily items. loadForecasts fetches JSON from the
 * api_base resource's wwo.php endpoint once the cached copy is more than an hour old, writes all
 * six entries back under indexed keys and returns them. When the cache is fresh or the fetch
 * returns null, it rebuilds the entries from those keys instead. Both constructors fill the same
 * five fields, so cached and fetched entries read alike through the getters.
 */
package jp.symelix.android.weather;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.symelix.android.HttpUtil;
import jp.symelix.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class WeatherForecast {
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	private static final long UPDATE_TIME_MSEC = 60 * 60 * 1000;

	private int weatherCode;
	private Date date;
	private int maxTemp;
	private int minTemp;
	private float precipitation;

	/**
	 * Rebuilds slot index from keys such as code_0 or precip_0; a missing key gives zero, and a
	 * missing date becomes the epoch (time 0), not null.
	 */
	private WeatherForecast(SharedPreferences preferences, int index) {
		this.weatherCode = preferences.getInt("code_" + index, 0);
		this.date = new Date(preferences.getLong("date_" + index, 0L));
		this.maxTemp = preferences.getInt("temp_max_" + index, 0);
		this.minTemp = preferences.getInt("temp_min_" + index, 0);
		this.precipitation = preferences.getFloat("precip_" + index, 0f);
	}

	/**
	 * A ParseException or JSONException is only printed, so fields not yet read keep their
	 * defaults: zero for numbers and null for date when the date was not reached.
	 */
	private WeatherForecast(JSONObject obj) {
		try {
			this.weatherCode = obj.getInt("weatherCode");
			if (obj.has("date")) {
				String dateStr = obj.getString("date");
				this.date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
			} else {
				this.date = null;
			}
			if (obj.has("temp_C")) {
				// temp_C is a single reading used as both max and min; tempMaxC and tempMinC,
				// checked afterwards, override it when present.
				this.maxTemp = this.minTemp = obj.getInt("temp_C");
			}
			if (obj.has("tempMaxC")) {
				this.maxTemp = obj.getInt("tempMaxC");
			}
			if (obj.has("tempMinC")) {
				this.minTemp = obj.getInt("tempMinC");
			}
			if (obj.has("precipMM")) {
				this.precipitation = (float) obj.getDouble("precipMM");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static WeatherForecast[] loadForecasts(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("weather", Context.MODE_PRIVATE);
		long lastTime = prefs.getLong("weather_time", 0L);
		long time = System.currentTimeMillis();

		// On first run lastTime is 0, so a fetch is always tried. Example: saved at 10:00 and
		// called at 10:30 gives 1,800,000 ms, which is not over the limit, so the cached slots are
		// used.
		if (time - lastTime > UPDATE_TIME_MSEC) {
			int point = WeatherForecast.getSelectedPoint(context);
			WeatherForecast[] fetched = WeatherForecast.fetchForecasts(context, point);
			if (fetched != null) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putLong("weather_time", time);
				// Writes exactly six slots; fetchForecasts returns an array only after all six
				// entries are built.
				for (int i = 0; i < 6; i++) {
					WeatherForecast weather = fetched[i];
					edit.putInt("code_" + i, weather.weatherCode);
					// A null date is stored as 0, which the preference constructor turns back into
					// the epoch rather than null.
					edit.putLong("date_" + i, weather.date == null ? 0L : weather.date.getTime());
					edit.putInt("temp_max_" + i, weather.maxTemp);
					edit.putInt("temp_min_" + i, weather.minTemp);
					edit.putFloat("precip_" + i, weather.precipitation);
				}
				// The time stamp is written in the same commit as the slots, so a failed fetch
				// leaves the old time in place and the next call tries again.
				edit.commit();
				return fetched;
			}
		}

		// 保存している情報を取得するのみ
		WeatherForecast[] weather = new WeatherForecast[6];
		// Reached when the cache is fresh or the fetch returned null; if nothing was ever saved,
		// this yields six all-zero entries with code 0.
		for (int i = 0; i < 6; i++) {
			weather[i] = new WeatherForecast(prefs, i);
		}
		return weather;
	}

	/**
	 * Returns null when the download gives no bytes, or when the JSON lacks data,
	 * current_condition or at least five weather items, since getJSONObject throws for a missing
	 * index.
	 */
	private static WeatherForecast[] fetchForecasts(Context context, int point) {
		String wwo = "wwo.php?city=" + point;
		byte[] bytes = HttpUtil.fetchBytes(context.getResources().getString(R.string.api_base) + wwo);

		if (bytes != null) {
			// Decodes with the platform default charset.
			String json = new String(bytes);
			WeatherForecast[] weather = new WeatherForecast[6];
			try {
				JSONObject resultObj = (JSONObject) (new JSONTokener(json).nextValue());
				JSONObject dataObj = resultObj.getJSONObject("data");
				JSONObject currentObj = dataObj.getJSONArray("current_condition").getJSONObject(0);
				weather[0] = new WeatherForecast(currentObj);
				JSONArray weatherArray = dataObj.getJSONArray("weather");
				// Slot i takes weather item i - 1, so items 0 to 4 fill slots 1 to 5.
				for (int i = 1; i < 6; i++) {
					JSONObject weatherObj = weatherArray.getJSONObject(i - 1);
					weather[i] = new WeatherForecast(weatherObj);
				}

				return weather;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	public Date getDate() {
		return this.date;
	}

	/**
	 * 選択済みの地域インデックスを取得する
	 */
	public static int getSelectedPoint(Context context) {
		// Returns 0 when nothing is stored; callers treat 0 or less as no point chosen, and a
		// positive n as forecastAreas[n - 1].
		SharedPreferences preferences = context.getSharedPreferences("weather", Context.MODE_PRIVATE);
		return preferences.getInt("point", 0);
	}

	public int getWeatherCode() {
		return this.weatherCode;
	}

	public int getMaxTemp() {
		return this.maxTemp;
	}

	public int getMinTemp() {
		return this.minTemp;
	}

	public float getPrecipitation() {
		return this.precipitation;
	}
}
