/*
 * Keeps a per-day usage log as one JSON string in the private "using_log" preferences, keyed by
 * yyyyMMdd; each day holds a launch count, a 24-slot array flagging hours the app ran, and a list
 * of session lengths in seconds. recordLaunch counts a launch and stores LaunchTimestamp,
 * recordRunning flags the current hour, and accumulateSpan turns the time since LaunchTimestamp
 * into per-day spans. getPendingLogs reports whole days from PostTimestamp up to yesterday, and
 * markPosted moves PostTimestamp and keeps a single day. Each writer calls ensureDayEntry first so
 * the day object exists before it is read.
 */
package jp.symelix.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UsingLog {
  private SharedPreferences prefs; // 利用ログのJSONを格納する設定

  public UsingLog(Context context) {
    this.prefs = context.getSharedPreferences("using_log", Context.MODE_PRIVATE);
  }

  /**
   * 次の日の00:00を取得します。
   * 
   * @param timestamp 現在の時間
   * @param ymd 年月日（ログと同じフォーマット）
   * @param todayYmd 今日の年月日
   * @return 次の日にあたる00:00の時間のミリ秒。今日の場合は現在の時間、解析できない場合は0
   */
  private static long nextDayStart(long timestamp, String ymd, String todayYmd) {
    // For the day before today this returns that day's 00:00 plus 24 hours, which is today's
    // midnight; for today it returns the given current time, so a span never runs past now.
    if (!todayYmd.equals(ymd)) {
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
      try {
        Date date = format.parse(ymd);
        return date.getTime() + 24 * 60 * 60 * 1000L; // 24時間後
      } catch (ParseException e) {
        return 0;
      }
    }
    return timestamp;
  }

  /**
   * 利用ログが格納されていない日付の場合、同日のログに初期値0で領域を確保します。
   * 
   * @param ymd 年月日（yyyyMMdd）
   */
  private void ensureDayEntry(String ymd) {
    // 初回起動時は空のJSONとする
    String jsonString = getJson();
    final SharedPreferences.Editor editor = prefs.edit();
    try {
      JSONObject json = new JSONObject(jsonString);
      // 利用ログの日付が設定されていない場合は初期値0を設定する
      if (!json.has(ymd)) {
        JSONArray hours = new JSONArray();
        for (int i = 0; i < 24; i++)
          hours.put(0);
        JSONObject date = new JSONObject();
        date.put("launch", 0);
        date.put("running", hours);
        date.put("span", new JSONArray());
        json.put(ymd, date);

        editor.putString("json", json.toString());
      }
    } catch (JSONException e) {
      // JSONの解析ができないときは初期値空
      editor.remove("json");
    }
    // Commits even when nothing changed; after a parse failure the key is gone, so the next
    // getJson returns "{}" and the log restarts empty.
    editor.commit();
  }

  /**
   * 時間をyyyyMMdd形式の文字列に変換します。
   * 
   * @param timestamp 時間
   * @return yyyyMMdd形式の値
   */
  private static String formatDate(long timestamp) {
    final Date date = new Date(timestamp);
    final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    return format.format(date);
  }

  /**
   * JSONを取得します。
   * 
   * @return JSON文字列
   */
  private String getJson() {
    return prefs.getString("json", "{}");
  }

  /**
   * ログのうちpendingログを検索して返します。
   * 
   * @return pendingログ。{@link org.apache.http.message.BasicNameValuePair}
   */
  public final List getPendingLogs(long todayTimestamp) {
    List result = new ArrayList();
    String todayYmd = formatDate(todayTimestamp);
    String jsonString = getJson();
    try {
      JSONObject json = new JSONObject(jsonString);
      // Without a PostTimestamp the start equals todayTimestamp, so the loop does not run and the
      // list is empty. Days are visited by adding 24 hours to the start time, which keeps its time
      // of day.
      long timestamp = prefs.getLong("PostTimestamp", todayTimestamp);
      while (timestamp < todayTimestamp) {
        String ymd = formatDate(timestamp);
        if (todayYmd.equals(ymd))
          break; // 当日データは送信しない

        if (json.has(ymd)) {
          JSONObject date = json.getJSONObject(ymd);
          // Example: launch 3, hours 9 and 10 flagged, spans 120 and 45 give
          // "3,000000000110000000000000,120,45"; the 24 hour flags are joined without separators.
          String content = date.getInt("launch") + ",";

          JSONArray hours = date.getJSONArray("running");
          for (int i = 0; i < 24; i++)
            content += hours.getInt(i);

          JSONArray spans = date.getJSONArray("span");
          for (int i = 0; i < spans.length(); i++)
            content += "," + spans.getInt(i);

          result.add(new BasicNameValuePair(ymd, content));
        }

        timestamp += 24 * 60 * 60 * 1000L; // 24時間ずつ足していく
      }
    } catch (JSONException e) {
    }

    // A JSON error stops the scan, and only the days collected before it are returned.
    return result;
  }

  /**
   * 利用ログ（起動回数）を記録します。
   */
  public final void recordLaunch() {
    long now = System.currentTimeMillis();
    String ymd = formatDate(now);
    ensureDayEntry(ymd);

    // 利用ログをインクリメントする
    String jsonString = getJson();
    final SharedPreferences.Editor editor = prefs.edit();
    try {
      JSONObject json = new JSONObject(jsonString);
      JSONObject date = json.getJSONObject(ymd);
      // ensureDayEntry just ran, so the day object exists unless the stored JSON could not be
      // parsed.
      date.put("launch", date.getInt("launch") + 1);

      editor.putString("json", json.toString());
    } catch (JSONException e) {
      // JSONの解析ができないときは初期値空
      editor.remove("json");
    }
    editor.commit();

    // 利用ログの起動時間を記録する
    final SharedPreferences.Editor timestampEditor = this.prefs.edit();
    timestampEditor.putLong("LaunchTimestamp", now);
    // PostTimestamp is set only on the very first launch, so pending logs start from the day the
    // log began.
    if (this.prefs.getLong("PostTimestamp", 0) == 0)
      timestampEditor.putLong("PostTimestamp", now);
    timestampEditor.commit();
  }

  /**
   * 利用ログ（動作中）を記録します。
   */
  public final void recordRunning() {
    long now = System.currentTimeMillis();
    String ymd = formatDate(now);
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(now);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    ensureDayEntry(ymd);

    // 利用ログに起動した時間を記録する
    String jsonString = getJson();
    final SharedPreferences.Editor editor = prefs.edit();
    try {
      JSONObject json = new JSONObject(jsonString);
      JSONObject date = json.getJSONObject(ymd);
      JSONArray hours = date.getJSONArray("running");

      // The hour slot is set to 1, not incremented, so several calls in the same hour leave the
      // same flag.
      hours.put(hour, 1);
      date.put("running", hours);
      editor.putString("json", json.toString());
    } catch (JSONException e) {
      // JSONの解析ができないときは初期値空
      editor.remove("json");
    }
    editor.commit();
  }

  /**
   * 指定した日付のログについて送信済みとしてマークします。
   * 
   * @param timestamp ログの年月日時刻
   */
  public final void markPosted(long timestamp) {
    String ymd = formatDate(timestamp);

    // 指定日以外のデータは削除する
    String jsonString = getJson();
    final SharedPreferences.Editor editor = prefs.edit();
    try {
      JSONObject json = new JSONObject(jsonString);

      // If the given day has no entry the whole log is removed. PostTimestamp moves to the given
      // time, except when the stored JSON fails to parse.
      if (json.has(ymd)) {
        JSONObject dayLog = json.getJSONObject(ymd);
        JSONObject data = new JSONObject();
        data.put(ymd, dayLog);
        editor.putString("json", data.toString());
      } else {
        editor.remove("json");
      }
      editor.putLong("PostTimestamp", timestamp);
    } catch (JSONException e) {
      // JSONの解析ができないときは初期値空
      editor.remove("json");
    }
    editor.commit();
  }

  /**
   * 起動時間を加算します。
   */
  public final void accumulateSpan() {
    // The span from the last recordLaunch to now is split at local midnights. For example, 23:30
    // to 00:15 adds 1800 to the first day and 900 to the next. Without a stored launch time
    // nothing is added.
    long now = System.currentTimeMillis();
    long prevTimestamp = prefs.getLong("LaunchTimestamp", now);

    final SharedPreferences.Editor launchEditor = this.prefs.edit();
    while (prevTimestamp < now) {
      String ymd = formatDate(prevTimestamp);
      long nextDay = nextDayStart(now, ymd, formatDate(now));

      // 経過時間を取得する
      long spanMillis = nextDay - prevTimestamp;
      ensureDayEntry(ymd);

      // 経過時間を利用ログに記録する
      String jsonString = getJson();
      final SharedPreferences.Editor editor = this.prefs.edit();
      try {
        JSONObject json = new JSONObject(jsonString);
        JSONObject date = json.getJSONObject(ymd);
        JSONArray spans = date.getJSONArray("span");
        // Milliseconds are cut to whole seconds, so 1500 ms is stored as 1; each loop pass appends
        // one span, one for every day the session touched.
        spans.put(spanMillis / 1000);

        editor.putString("json", json.toString());
      } catch (JSONException e) {
        // JSONの解析ができないときは初期値空
        editor.remove("json");
      }
      editor.commit();

      prevTimestamp = nextDay;
    }
    // Removing LaunchTimestamp means a second call without a new recordLaunch adds no span.
    launchEditor.remove("LaunchTimestamp");
    launchEditor.commit();
  }
}
