/*
 * Sends any link whose URL contains "nend.net" to an external viewer through an ACTION_VIEW intent
 * and returns true so the WebView does not load it; other URLs keep the default handling.
 */
package jp.symelix.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 広告表示のためのWebViewClientです。
 * 
 */
final class NendWebViewClient extends WebViewClient {
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (url.contains("nend.net")) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      Context context = view.getContext();
      context.startActivity(intent);
      return true;
    }
    return super.shouldOverrideUrlLoading(view, url);
  }

}
