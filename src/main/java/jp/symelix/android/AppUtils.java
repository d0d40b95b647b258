/*
 * Static helpers for the app's screens: a title-less progress dialog, a file cache for downloaded
 * images, an ad WebView sized to a 320x48 dp slot, timestamp parsing, and an insert-or-update of
 * timeline rows. loadCachedBitmap and clearOldCache share the context cache directory: every cache
 * hit refreshes the file's modification time, and clearOldCache deletes files untouched for ten
 * days, so images still in use survive the purge.
 */
package jp.symelix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.symelix.android.timeline.TimeLineContract;

/**
 * ユーティリティ
 * 
 */
public final class AppUtils {
  /**
   * プログレスダイアログを生成します。
   * 
   * @param activity
   *          アクティビティ
   * @return ProgressDialog
   */
  public static ProgressDialog createProgressDialog(Activity activity) {
    // The dialog is only built, not shown; the caller must call show() and later dismiss it.
    final ProgressDialog dialog = new ProgressDialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setMessage("Loading");
    return dialog;
  }

  public static Bitmap loadCachedBitmap(Context context, String imageUrl) {
    // URLの記号をファイル名に使える文字に置き換える
    String fileName = imageUrl.replaceAll("[:/?=&]", "_");
    // Each URL maps to one fixed file name, for example "a:b/c?d=e&f" becomes "a_b_c_d_e_f".
    String cachePath = context.getCacheDir() + File.separator + fileName;

    File file = new File(cachePath);
    InputStream is = null;
    FileOutputStream fos = null;

    // A missing file is downloaded in 4096-byte chunks; an existing file is reused without any
    // network access.
    if (!file.exists()) {
      try {
        is = new URL(imageUrl).openStream();
        fos = new FileOutputStream(file);

        int read;
        byte[] bytes = new byte[4096];

        while (-1 != (read = is.read(bytes))) {
          fos.write(bytes, 0, read);
        }
      } catch (IOException e) {
        e.printStackTrace();
        // A partly written file is not kept, so the next call downloads it again.
        file.delete();
      } finally {
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException e) {
          }
        }

        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
          }
        }
      }
    } else {
      // ファイルのタイムスタンプを更新
      file.setLastModified(System.currentTimeMillis());
    }

    // After a failed download the file has been deleted, so decodeFile finds nothing and the
    // caller receives null.
    return BitmapFactory.decodeFile(cachePath);
  }

  public static WebView addNendAdView(LinearLayout parent) {
    final Context context = parent.getContext();
    final WebView view = new WebView(context);
    view.setVerticalScrollBarEnabled(false);
    view.setHorizontalScrollBarEnabled(false);
    // MoveTouchListener stops the ad from scrolling, and NendWebViewClient hands ad clicks to an
    // external viewer.
    view.setOnTouchListener(new MoveTouchListener());
    view.setWebViewClient(new NendWebViewClient());
    view.getSettings().setJavaScriptEnabled(true);
    view.loadUrl("file:///android_asset/nend.html");
    view.setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.FILL_PARENT,
        FrameLayout.LayoutParams.FILL_PARENT));

    // 320x48dpの広告サイズをピクセルに換算する
    float scale = parent.getResources().getDisplayMetrics().density;
    // Adding 0.9999 before truncating rounds up: density 1.5 gives exactly 480x72 px, while
    // density 1.33 turns 425.6 into 426 px wide.
    int px320 = (int) (320 * scale + 0.9999f);
    int px48 = (int) (48 * scale + 0.9999f);
    parent.addView(view, px320, px48);
    return view;
  }

  public static Date parseDate(String dateText) {
    // The pattern expects a numeric zone offset such as +0900 right after the seconds; text that
    // does not match yields the epoch (time 0) rather than an exception.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    Date date;
    try {
      date = format.parse(dateText);
    } catch (ParseException e) {
      e.printStackTrace();
      date = new Date(0);
    }
    return date;
  }

  /**
   * 一定時間以上前のキャッシュを削除します。
   * 
   * @param context
   *          Context
   */
  public static void clearOldCache(Context context) {
    // Ten days is 864,000,000 ms, small enough for the int arithmetic before it is subtracted from
    // the long current time.
    long threshold = System.currentTimeMillis() - 10 * 24 * 60 * 60 * 1000;
    File cacheDir = context.getCacheDir();
    File[] files = cacheDir.listFiles();
    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      // 一定時間以上前のキャッシュを削除する
      if (file.lastModified() < threshold) {
        file.delete();
      }
    }
  }

  /**
   * Inserts a row, or updates the row with the same category and src_id when the incoming
   * timestamp is larger. Returns false when the stored row is as new or newer, or on any
   * exception: stored 200 and incoming 200 gives false, incoming 300 updates.
   */
  public static boolean upsertTimeline(Context context, ContentValues values) {
    final String category = values.getAsString("category");
    final String srcId = values.getAsString("src_id");
    ContentResolver resolver = context.getContentResolver();
    Cursor cursor = null;
    try {
      // IDの記事が保存されていないか確認する
      String selection = "category=? " + " AND src_id=?";
      String[] selectionArgs = new String[] { category, srcId };
      cursor = resolver.query(TimeLineContract.CONTENT_URI, null, selection,
          selectionArgs, null);

      final boolean contains = cursor.moveToNext();

      // 同一IDの記事が存在しており、更新の場合
      if (contains) {
        int idColumn = cursor.getColumnIndex(BaseColumns._ID);
        long id = cursor.getLong(idColumn);

        // 保存済みの記事の方が新しいときは更新しない
        int timestampColumn = cursor.getColumnIndex("timestamp");
        final long timestamp = cursor.getLong(timestampColumn);
        if (timestamp >= values.getAsLong("timestamp")) {
          return false;
        }

        // リソースを更新
        Uri uri = Uri.withAppendedPath(TimeLineContract.CONTENT_URI,
            String.valueOf(id));
        // Appending the row's _ID to the content URI addresses that single row, so no selection is
        // needed.
        resolver.update(uri, values, null, null);
        return true;
      } else {
        resolver.insert(TimeLineContract.CONTENT_URI, values);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return true;
  }
}
