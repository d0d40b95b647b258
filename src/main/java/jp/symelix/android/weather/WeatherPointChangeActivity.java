/*
 * Lets the user choose the forecast point from a two-level list: AreaTable.prefectures become
 * groups and AreaTable.forecastAreas become their children. On creation it reads the saved point,
 * expands and selects that point's row, and shows the point's name in current_area. The open
 * button shows or hides the list, GroupExclusiveExpandListener keeps one group open, and
 * PointChildClickListener handles child taps. Saved points are 1-based: 0 means unset and n refers
 * to forecastAreas[n - 1].
 */
package jp.symelix.android.weather;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.symelix.android.R;

public class WeatherPointChangeActivity extends Activity implements View.OnClickListener {

	private ImageButton openButton;
	/**
	 * Package-private so GroupExclusiveExpandListener can collapse groups through it.
	 */
	ExpandableListView pointList;
	private int pointIndex;

	final void updateCurrentArea() {
		TextView label = (TextView) findViewById(R.id.current_area);
		// pointIndex is 1-based: for example, 3 shows forecastAreas[2].name, while 0 or less shows
		// the unset text.
		if (this.pointIndex > 0) {
			label.setText(AreaTable.forecastAreas[this.pointIndex - 1].name);
		} else {
			label.setText("未設定");
		}
	}

	public void onClick(View v) {
		if (v == openButton) {
			// Toggles only between GONE and VISIBLE; a list that is INVISIBLE is left unchanged.
			if (pointList.getVisibility() == View.GONE) {
				pointList.setVisibility(View.VISIBLE);
			} else if (pointList.getVisibility() == View.VISIBLE) {
				pointList.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_point);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitle("地域設定");
        setTitleColor(Color.WHITE);

		openButton = (ImageButton) findViewById(R.id.open_button);
		openButton.setOnClickListener(this);

		// 選択済みの地点を取得
		this.pointIndex = WeatherForecast.getSelectedPoint(this);
		// 地点を追加(2次元リスト)
		List<Map<String, String>> group = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> child = new ArrayList<List<Map<String, String>>>();
		// 生成するグループを繰り返す
		int index = 0;
		// index is never reset between groups, so each group takes the next contiguous run of
		// areas. forecastAreas must be sorted so that group i's areas (region i + 1) follow group
		// i - 1's; an area out of that order stops every later scan and is never listed.
		for (int i = 0; i < AreaTable.prefectures.length; i++) {
			Map<String, String> gmap = new HashMap<String, String>();
			group.add(gmap);
			gmap.put("AREA", AreaTable.prefectures[i].name);

			// 子リストを生成
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			for (; index < AreaTable.forecastAreas.length; index++) {
				if (AreaTable.forecastAreas[index].region != i + 1) {
					break;
				}

				// 子グループの項目を設定
				Map<String, String> cmap = new HashMap<String, String>();
				children.add(cmap);
				// id stores the area's own index field and is never displayed; only POINT is bound
				// to text1.
				cmap.put("id", String.valueOf(AreaTable.forecastAreas[index].index));
				cmap.put("POINT", AreaTable.forecastAreas[index].name);
			}
			child.add(children);
		}

		// アダプターを作成
		SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(this,
				group,
				android.R.layout.simple_expandable_list_item_1,
				new String[] { "AREA" },
				new int[] { android.R.id.text1 },
				child,
				android.R.layout.simple_expandable_list_item_1,
				new String[] { "POINT" },
				new int[] { android.R.id.text1 });
		pointList = (ExpandableListView) findViewById(R.id.weatherPointListView);
		pointList.setAdapter(adapter);
		if (this.pointIndex > 0) {
			// 選択地域を表示
			int groupPosition = AreaTable.forecastAreas[this.pointIndex - 1].region - 1;
			int childPosition = 0;
			for (int i = 0; i < this.pointIndex - 1; i++) {
				if (AreaTable.forecastAreas[i].region == groupPosition + 1) {
					childPosition++;
				}
			}
			// The group is expanded before the exclusive-expand listener is attached, so no other
			// group is collapsed by this call.
			pointList.expandGroup(groupPosition);
			pointList.setSelectedChild(groupPosition, childPosition, true);
		}
		
		pointList.setOnGroupExpandListener(new GroupExclusiveExpandListener(this));
		
		pointList.setOnChildClickListener(new PointChildClickListener(this));

		// Runs after pointIndex has been read, so the label matches the saved point.
		updateCurrentArea();
	}
}
