/*
 * Pulls a list of news items from the app's HTTP API and stores those newer than a caller's
 * cutoff, keeping one account row per user id current through the accounts provider. fetchNews
 * remembers the source id of the newest item in the private "news" preferences and sends it as the
 * id query parameter on the next call. getAccounts reads every account row back as string-valued
 * ContentValues. Both methods reach resources, preferences and the provider through the held
 * Activity.
 */
package jp.symelix.android.news;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import jp.symelix.android.AppUtils;
import jp.symelix.android.HttpUtil;
import jp.symelix.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class NewsFetcher {
    private Activity activity;

    public NewsFetcher(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * ts is a cutoff in epoch seconds: only items with a strictly later timestamp are written. An
     * IOException from the HTTP fetch propagates; a JSONException is printed and leaves the
     * preferences unchanged.
     */
    public final void fetchNews(int ts) throws IOException {
        SharedPreferences sp = activity.getSharedPreferences("news", Context.MODE_PRIVATE);
        // Null on the first run, so no id parameter is sent.
        String id = sp.getString("last_id", null);
        String strURL = activity.getResources().getString(R.string.api_base) + "news/list.php";
        byte[] responseBytes;
        if (id != null) {
            strURL = strURL + "?id=" + id;
        }
        responseBytes = HttpUtil.getBytes(strURL);
        // Decodes with the platform default charset.
        String jsonStr = new String(responseBytes);

        try {
            // JSON文字列からJSONオブジェクトを生成
            JSONArray jsonArray = (JSONArray) new JSONTokener(jsonStr).nextValue();

            // Tracks the newest timestamp seen and its source id; starting at 0 means an item
            // stamped 0, including any whose date failed to parse, never becomes lastId, and with
            // no later items the previous id is written back.
            long lastTimestamp = 0;
            String lastId = id;

            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String srcId = jsonObject.getString("SOURCE_ID");
                String usrId = jsonObject.getString("USER_ID");
                String title = jsonObject.getString("TITLE");
                String iconUri = jsonObject.getString("ICON_URI");
                String message = jsonObject.getString("MESSAGE");
                String timestampText = jsonObject.getString("TIMESTAMP");

                // The pattern has no zone, so the text is read in the device's default time zone;
                // Locale.JAPAN affects only locale-sensitive fields.
                SimpleDateFormat df = new SimpleDateFormat("yyyy'-'MM'-'dd HH:mm:ss", Locale.JAPAN);

                long timestamp = 0;
                try {
                    // Converts to epoch seconds to match the account table; a parse failure leaves
                    // 0, which drops the item unless ts is negative.
                    timestamp = df.parse(timestampText).getTime() / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Strict comparison: among equal timestamps the first item keeps lastId.
                if (lastTimestamp < timestamp) {
                    lastTimestamp = timestamp;
                    lastId = srcId;
                }

                ContentValues values = new ContentValues();

                values.put("category", "news");
                values.put("src_id", srcId);
                values.put("icon_uri", iconUri);
                values.put("usr_id", usrId);
                values.put("title", title);
                values.put("message", message);
                values.put("timestamp", timestamp);
                // Status link built from the user id and the source id.
                values.put("jump_uri", "https://mobile.twitter.com/#!/" + usrId + "/status/" + srcId);

                // With ts=1000, an item stamped 1500 is stored and one stamped 1000 is not.
                if (timestamp > ts) {
                    ContentValues accountValues = new ContentValues();
                    accountValues.put(AccountsContract.COLUMN_NAME_USR_ID, usrId);
                    accountValues.put(AccountsContract.COLUMN_NAME_DISPLAY_NAME, title);
                    accountValues.put(AccountsContract.COLUMN_NAME_TIMESTAMP, timestamp);

                    long recTimestamp = 0;
                    Uri itemUri = null;
                    Cursor c = null;
                    try {
                        // Looks up an existing account by user id; only the first matching row, in
                        // the provider's default display-name order, is used.
                        c = activity.getContentResolver().query(AccountsContract.CONTENT_URI, null, AccountsContract.COLUMN_NAME_USR_ID + "=?",
                                new String[]{usrId}, null
                        );
                        if (c.moveToNext()) {
                            int idIndex = c.getColumnIndex(AccountsContract._ID);
                            if (idIndex >= 0) {
                                long rowId = c.getLong(idIndex);
                                itemUri = Uri.withAppendedPath(AccountsContract.CONTENT_URI, String.valueOf(rowId));
                            }

                            int timestampIndex = c.getColumnIndex(AccountsContract.COLUMN_NAME_TIMESTAMP);
                            if (timestampIndex >= 0) {
                                recTimestamp = c.getLong(timestampIndex);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    // No match, or a failed lookup, inserts a new account; otherwise the row is
                    // rewritten only when this item is newer, so stored 1200 with item 1500
                    // updates, while stored 1600 leaves the row as is.
                    if (itemUri == null) {
                        activity.getContentResolver().insert(AccountsContract.CONTENT_URI, accountValues);
                    } else {
                        if (timestamp > recTimestamp) {
                            activity.getContentResolver().update(itemUri, accountValues, null, null);
                        }
                    }

                    // The timeline entry is written whether or not the account row changed.
                    AppUtils.upsertTimeline(activity, values);
                }
            }

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("last_id", lastId);
            // commit writes synchronously, so the id is saved before fetchNews returns.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty array, never null, when the table is empty or the query fails. Rows come in
     * the provider's default display-name order, with each column stored as its string form, so
     * _id and timestamp come back as text.
     */
    public final ContentValues[] getAccounts() {
        ContentValues[] values = new ContentValues[0];
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(AccountsContract.CONTENT_URI, null, null, null, null);
            ArrayList<ContentValues> list = new ArrayList<ContentValues>();
            while (cursor.moveToNext()) {
                ContentValues value = new ContentValues();
                String[] columnNames = cursor.getColumnNames();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    value.put(columnNames[i], cursor.getString(i));
                }
                list.add(value);
            }
            values = list.toArray(new ContentValues[list.size()]);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return values;
    }
}
