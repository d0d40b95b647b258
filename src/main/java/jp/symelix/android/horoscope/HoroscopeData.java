/*
 * Caches the daily horoscope for twelve signs in the "horoscope" SharedPreferences file and
 * exposes one object per sign. getHoroscopes compares the stored date stamp with today and calls
 * loadFromServer when they differ. It then always builds the twelve returned objects from
 * preferences. The JSON constructor only writes preferences, so a failed fetch leaves the earlier
 * stored values, or nulls, in place.
 */
package jp.symelix.android.horoscope;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import jp.symelix.android.HttpUtil;
import jp.symelix.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class HoroscopeData {

  private JSONObject rankingJson;
  private JSONObject commentsJson;
  private JSONObject totalJson;
  private JSONObject loveJson;
  private JSONObject bizJson;
  private JSONObject moneyJson;
  private String rank;
  private String comment;
  private String total;
  private String love;
  private String biz;
  private String money;

  /**
   * Each field stays null when its key is absent, which is what HoroscopeActivity checks on the
   * rank.
   */
  private HoroscopeData(SharedPreferences sp, int index) {
    this.rank = sp.getString("ranking_" + index, null);
    this.comment = sp.getString("commet_" + index, null);
    this.total = sp.getString("total_" + index, null);
    this.love = sp.getString("love_" + index, null);
    this.biz = sp.getString("biz_" + index, null);
    this.money = sp.getString("money_" + index, null);
  }

  /**
   * Expects six JSON objects, each keyed by the strings 1 to 12; sign index i is read from key i+1
   * and saved under suffix i. A missing key throws JSONException before commit, so nothing from
   * this call is saved, including the date stamp.
   */
  private HoroscopeData(Context context, JSONObject jobj) {
    try {
      SharedPreferences.Editor editor = context.getSharedPreferences("horoscope",
          Context.MODE_PRIVATE).edit();
      Calendar calendar = Calendar.getInstance();
      // A date stamp with two-digit month and day. MONTH is zero-based, hence the +1. It must be
      // built the same way as in getHoroscopes.
      String today = calendar.get(Calendar.YEAR)
          + String.format("%02d", calendar.get(Calendar.MONTH) + 1)
          + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
      editor.putString("uptate", today);
      this.rankingJson = jobj.getJSONObject("ranking");
      this.commentsJson = jobj.getJSONObject("commets");
      this.totalJson = jobj.getJSONObject("total");
      this.loveJson = jobj.getJSONObject("love");
      this.bizJson = jobj.getJSONObject("biz");
      this.moneyJson = jobj.getJSONObject("money");
      for (int i = 0; i < 12; i++) {
        editor.putString("ranking_" + i,
            this.rankingJson.getString(String.valueOf(i + 1)));
        editor.putString("commet_" + i,
            this.commentsJson.getString(String.valueOf(i + 1)));
        editor.putString("total_" + i,
            this.totalJson.getString(String.valueOf(i + 1)));
        editor.putString("love_" + i,
            this.loveJson.getString(String.valueOf(i + 1)));
        editor.putString("biz_" + i,
            this.bizJson.getString(String.valueOf(i + 1)));
        editor.putString("money_" + i,
            this.moneyJson.getString(String.valueOf(i + 1)));
      }
      editor.commit();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public static HoroscopeData[] getHoroscopes(Context context) {
    Calendar calendar = Calendar.getInstance();
    // A missing stamp, or one from another day, triggers a network fetch before reading.
    String today = calendar.get(Calendar.YEAR)
        + String.format("%02d", calendar.get(Calendar.MONTH) + 1)
        + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
    SharedPreferences sp = context.getSharedPreferences("horoscope",
        Context.MODE_PRIVATE);
    String upd = sp.getString("uptate", null);
    if (upd == null || !upd.equals(today)) {
      loadFromServer(context);
    }
    HoroscopeData[] horoscopes = new HoroscopeData[12];
    // Index i matches the sign order of the activity's tables.
    for (int i = 0; i < 12; i++) {
      horoscopes[i] = new HoroscopeData(sp, i);
    }
    return horoscopes;
  }

  private static HoroscopeData[] loadFromServer(Context context) {
    String url = context.getResources().getString(R.string.api_base)
        + "horoscope.php?";
    // The bytes are decoded with the platform default charset; a null result skips parsing.
    byte[] bytes = HttpUtil.fetchBytes(url);
    if (bytes != null) {
      String json = new String(bytes);
      try {
        JSONObject jobj = new JSONObject(json);
        // The new object is discarded; building it is what saves the data to preferences.
        new HoroscopeData(context, jobj);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public final String getRank() {
    return rank;
  }

  public final String getComment() {
    return comment;
  }

  public final String getTotal() {
    return total;
  }

  public final String getLove() {
    return love;
  }

  public final String getBiz() {
    return biz;
  }

  public final String getMoney() {
    return money;
  }

}
