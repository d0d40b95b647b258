/*
 * Holds one row of the view-filter list; its checked state is read from the "filter" preferences
 * under prefKey, defaulting to checked, while an entry without prefKey starts unchecked.
 */
package jp.symelix.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * フィルタエントリ設定
 * 
 */
final class FilterEntry {
  int iconResId;
  String title;
  boolean checkable;
  boolean checked;
  String[] keywords;
  String prefKey;

  public FilterEntry(Activity activity, int iconResId, String title,
      boolean checkable, String[] keywords, String prefKey) {
    this.iconResId = iconResId;
    this.title = title;
    this.checkable = checkable;
    this.keywords = keywords;
    this.prefKey = prefKey;
    final SharedPreferences prefs = activity.getSharedPreferences("filter",
        Context.MODE_PRIVATE);

    this.checked = false;
    if (prefKey != null)
      this.checked = prefs.getBoolean(prefKey, true);
  }
}
