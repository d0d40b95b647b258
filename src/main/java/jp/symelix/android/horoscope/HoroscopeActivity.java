/*
 * Shows the twelve zodiac signs as a list ordered by rank, with a detail popup for the tapped row.
 * onCreate loads per-sign data through HoroscopeData.getHoroscopes and rearranges the sign-ordered
 * tables into rank order. That order feeds the list adapter, and HoroscopeItemClickListener reads
 * it through this class's package-level fields. The listener fills the single popup view built
 * here; onClick closes the popup or opens an external page for the sign chosen last. If stored
 * data lacks a rank, a toast is shown and the activity finishes before any list or popup setup.
 */
package jp.symelix.android.horoscope;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.symelix.android.R;

public class HoroscopeActivity extends Activity implements View.OnClickListener {

  /**
   * signNames, birthdayRanges, rankingIcons and detailIcons are parallel tables indexed by sign,
   * in the same order as the HoroscopeData array.
   */
  private String[] signNames;
  private String[] birthdayRanges;
  private int[] rankingIcons;
  private int[] detailIcons;
  private View horoscopeViewLayout;
  View horoscopeView;
  PopupWindow popupWindow;
  /**
   * Sign index (0 to 11) of the row tapped last, written by the click listener and read when the
   * more button is pressed.
   */
  int selectedIndex;
  private ImageButton closeButton;
  private Button moreButton;
  /**
   * These arrays are indexed by rank position (0 is 1st place) and are filled together in
   * onCreate; the click listener reads them with the tapped row's position.
   */
  String[] seizaByRank;
  String[] birthdayByRank;
  String[] commentByRank;
  int[] iconByRank;
  int[] detailIconByRank;
  /**
   * Indexed by rank position, holds the sign index: signByRank[0] is the sign ranked 1st.
   */
  int[] signByRank;
  HoroscopeData[] horoscopes;

  @Override
  public void onClick(View v) {
    if (v == closeButton) {
      popupWindow.dismiss();
    } else if (v == moreButton) {
      // The query value is the sign index, not the rank, and the popup is closed after the viewer
      // is launched.
      Uri uri = Uri.parse("http://mb.fortune.example/?sp=sockets&sz=" + this.selectedIndex);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
      popupWindow.dismiss();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // タイトルバーなし
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // スクリーンの向きを指定(固定)
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // ビュー作成
    setContentView(R.layout.horoscope);
    // 星座名
    signNames = new String[] {
        "牡羊座", "牡牛座", "双子座", "かに座", "獅子座", "乙女座",
        "天秤座", "さそり座", "射手座", "山羊座", "水瓶座", "うお座"
    };
    // 星座期間
    birthdayRanges = new String[] {
        "3月21日\uff5e4月19日生まれ",
        "4月20日\uff5e5月20日生まれ",
        "5月21日\uff5e6月21日生まれ",
        "6月22日\uff5e7月22日生まれ",
        "7月23日\uff5e8月22日生まれ",
        "8月23日\uff5e9月22日生まれ",
        "9月23日\uff5e10月23日生まれ",
        "10月24日\uff5e11月21日生まれ",
        "11月22日\uff5e12月21日生まれ",
        "12月22日\uff5e1月19日生まれ",
        "1月20日\uff5e2月18日生まれ",
        "2月19日\uff5e3月20日生まれ"
    };
    // ランキングアイコン
    rankingIcons = new int[] {
        R.drawable.astro_ranking_aries,
        R.drawable.astro_ranking_taurus,
        R.drawable.astro_ranking_gemini,
        R.drawable.astro_ranking_cancer,
        R.drawable.astro_ranking_leo,
        R.drawable.astro_ranking_virgo,
        R.drawable.astro_ranking_libra,
        R.drawable.astro_ranking_scorpio,
        R.drawable.astro_ranking_sagittarious,
        R.drawable.astro_ranking_capricorn,
        R.drawable.astro_ranking_aquarius,
        R.drawable.astro_ranking_pisces
    };
    // 詳細アイコン
    detailIcons = new int[] {
        R.drawable.astro_detail_aries,
        R.drawable.astro_detail_taurus,
        R.drawable.astro_detail_gemini,
        R.drawable.astro_detail_cancer,
        R.drawable.astro_detail_leo,
        R.drawable.astro_detail_virgo,
        R.drawable.astro_detail_libra,
        R.drawable.astro_detail_scorpio,
        R.drawable.astro_detail_sagittarious,
        R.drawable.astro_detail_capricorn,
        R.drawable.astro_detail_aquarius,
        R.drawable.astro_detail_pisces
    };

    horoscopes = HoroscopeData.getHoroscopes(this);
    // A null rank on the first entry is taken to mean that nothing was stored or fetched, and
    // returning here keeps the rank parsing below from running.
    if (horoscopes[0].getRank() == null) {
      Toast.makeText(this, R.string.cannotGetData, Toast.LENGTH_LONG).show();
      Log.d("Astro", "hdata:" + horoscopes[0].getRank());
      finish();
      return;
    }
    ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    // 各星座のまとめ
    this.seizaByRank = new String[12];
    this.birthdayByRank = new String[12];
    this.commentByRank = new String[12];
    this.iconByRank = new int[12];
    this.detailIconByRank = new int[12];
    this.signByRank = new int[12];
    for (int i = 0; i < 12; i++) {
    	// Ranks are parsed from strings meant to be 1 to 12; a non-numeric value throws
    	// NumberFormatException, and a value outside that range indexes past the arrays. For
    	// example, if sign 4 has rank "1", slot 0 gets that sign's name, dates, icons and comment,
    	// and signByRank[0] = 4. If two signs share a rank, the later sign overwrites the slot and
    	// another slot stays null.
    	int rank = Integer.parseInt(horoscopes[i].getRank());
    	seizaByRank[rank - 1] = signNames[i];
    	birthdayByRank[rank - 1] = birthdayRanges[i];
    	iconByRank[rank - 1] = rankingIcons[i];
    	detailIconByRank[rank - 1] = detailIcons[i];
    	commentByRank[rank - 1] = horoscopes[i].getComment();
    	signByRank[rank - 1] = i;
    }
    for (int i = 0; i < 12; i++) {
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("seiza", seizaByRank[i]);
      map.put("birthday", birthdayByRank[i]);
      map.put("comment", commentByRank[i]);
      map.put("icon", iconByRank[i]);
      // The rank key carries the sign index for this position, not the rank number.
      map.put("rank", signByRank[i]);
      list.add(i, map);
    }
    // HoroscopeAdapter.getView fills every row itself from these map keys, so the from/to binding
    // does not draw the rows.
    HoroscopeAdapter adapter = new HoroscopeAdapter(this, this, list,
        new String[] { "seiza", "birthday", "comment", "icon", "rank" },
        new int[] { R.id.seiza, R.id.birthday, R.id.comment, R.id.icon });
    ListView listView = (ListView)findViewById(R.id.listview);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new HoroscopeItemClickListener(this));

    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    // Inflated once and reused for every tap; the listener rewrites all of its fields each time.
    horoscopeView = inflater.inflate(R.layout.horoscope_view, null);
    horoscopeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    horoscopeViewLayout = findViewById(R.id.horoscopeViewLayout);
    Resources resources = getResources();
    int viewWidth = resources.getDimensionPixelSize(R.dimen.horoscope_view_width);
    int viewHeight = resources.getDimensionPixelSize(R.dimen.horoscope_view_height);
    popupWindow = new PopupWindow(this);
    popupWindow.setContentView(horoscopeView);
    popupWindow.setWidth(viewWidth);
    popupWindow.setHeight(viewHeight);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    // ホロスコープウィンドウの処理
    this.closeButton = (ImageButton) horoscopeView.findViewById(R.id.close_button);
    closeButton.setOnClickListener(this);
    this.moreButton = (Button) horoscopeView.findViewById(R.id.more_button);
    moreButton.setOnClickListener(this);
  }
}
