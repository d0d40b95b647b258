/*
 * Reads and writes user profile settings in the private "pref" preferences: gender, birthday, a
 * contact lookup URI, a thanks flag and the last usage-log post time. Every setter commits at
 * once. The lookup URI is checked against the contacts provider on each read and dropped when the
 * contact is gone, and getLookupContactId builds on that check to resolve the contact's _ID.
 */
package jp.symelix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class UserPreferences {
  private Context context;
  private SharedPreferences prefs;

  public UserPreferences(Context context) {
    this.prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    this.context = context;
  }

  public final void setGender(int gender) {
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("gender", gender);
    editor.commit();
  }

  public final void setLastPostLogTimestamp(long timestamp) {
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putLong("last_post_log_timestamp", timestamp);
    editor.commit();
  }

  public final void setLookupUri(String lookupUri) {
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putString("lookup_uri", lookupUri);
    editor.commit();
  }

  /**
   * Expects at least three elements in year, month, day order; getBirthday returns them in the
   * same order with 0 for unset parts.
   */
  public final void setBirthday(int[] birthday) {
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("birthday_yaer", birthday[0]);
    editor.putInt("birthday_month", birthday[1]);
    editor.putInt("birthday_day", birthday[2]);
    editor.commit();
  }

  public final boolean hasThanks() {
    return prefs.getBoolean("thanks", false);
  }

  public final void markThanks() {
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("thanks", true);
    editor.commit();
  }

  /**
   * プロフィールのContact IDを取得します。
   * 
   * @return Contact ID。取得できない場合は0。
   */
  public final long getLookupContactId() {
    long contactId = 0;
    // Goes through getLookupUri so a deleted contact is detected and cleared before its _ID is
    // queried.
    String lookupUri = getLookupUri();
    if (lookupUri != null) {
      Uri uri = Uri.parse(lookupUri);
      Cursor cursor = context.getContentResolver().query(uri,
          new String[] { ContactsContract.Contacts._ID }, null, null, null);
      try {
        if (cursor.moveToNext()) {
          contactId = cursor.getLong(cursor
              .getColumnIndex(ContactsContract.Contacts._ID));
        }
      } finally {
        cursor.close();
      }
    }
    return contactId;
  }

  public final String getLookupUri() {
    String lookupUri = prefs.getString("lookup_uri", null);

    if (lookupUri != null) {
      // 登録された連絡先がまだ存在するか確認する
      Uri uri = Uri.parse(lookupUri);
      boolean exists = false;
      Cursor cursor = context.getContentResolver().query(uri, null, null, null,
          null);
      try {
        if (cursor.moveToNext()) {
          exists = true;
        }
      } finally {
        cursor.close();
      }

      if (!exists) {
        // 存在しない場合は登録値を削除する
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("lookup_uri");
        editor.commit();
        lookupUri = null;
      }
    }

    return lookupUri;
  }

  public final int[] getBirthday() {
    return new int[] { prefs.getInt("birthday_yaer", 0),
        prefs.getInt("birthday_month", 0), prefs.getInt("birthday_day", 0) };
  }

  public final int getGender() {
    // -1 marks a gender that was never set.
    return prefs.getInt("gender", -1);
  }

  public final String getBirthdayString() {
    int[] birthday = getBirthday();
    // A missing month or day gives an empty string. The Date constructor takes year minus 1900 and
    // a zero-based month, so stored month 5 becomes 4 and prints as "05".
    if (birthday[1] == 0 || birthday[2] == 0)
      return "";
    Date date = new Date(birthday[0] - 1900, birthday[1] - 1, birthday[2]);
    return new SimpleDateFormat("yyyyMMdd").format(date);
  }

  public final long getLastPostLogTimestamp() {
    long timestamp = prefs.getLong("last_post_log_timestamp", 0);
    // The first call, or a stored value of 0 or less, saves the current time and returns it, so
    // the post interval starts counting from that moment.
    if (timestamp <= 0) {
      timestamp = System.currentTimeMillis();
      setLastPostLogTimestamp(timestamp);
    }
    return timestamp;
  }

}
