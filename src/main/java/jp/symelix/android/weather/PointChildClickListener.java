/*
 * Handles a tap on a child row in the area picker. It maps the group and child to a 1-based point
 * in forecastAreas and saves the point to the "weather" preferences. When the point changes, it
 * also clears the cached forecast fields, then refreshes the activity's current area and finishes
 * with RESULT_OK.
 */
package jp.symelix.android.weather;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ExpandableListView;

final class PointChildClickListener implements ExpandableListView.OnChildClickListener {

    final WeatherPointChangeActivity activity;

    PointChildClickListener(WeatherPointChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Group p stands for prefectures[p], whose forecast areas carry region p+1.
        int region = groupPosition + 1;

        int i;
        // Finds the region's first entry. For example, the 東京都 group (10) starts at index 41, so
        // child 1 is stored as point 43.
        for (i = 0; i < AreaTable.forecastAreas.length; ++i) {
            if (AreaTable.forecastAreas[i].region == region)
                break;
        }

        // The stored point is the 1-based index into forecastAreas
        i += childPosition + 1;

        SharedPreferences prefs = activity.getSharedPreferences("weather", Context.MODE_PRIVATE);
        // Writes only on a change, resetting weather_time and removing the per-day keys 0-5 that
        // belonged to the old point.
        if (prefs.getInt("point", 0) != i) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("point", i);
            prefsEditor.putLong("weather_time", 0);
            for (int j = 0; j < 6; ++j) {
                prefsEditor.remove("code_" + j);
                prefsEditor.remove("date_" + j);
                prefsEditor.remove("temp_max_" + j);
                prefsEditor.remove("temp_min_" + j);
                prefsEditor.remove("precip_" + j);
            }
            prefsEditor.commit();
        }

        activity.updateCurrentArea();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        return true;
    }
}
