/*
 * Shows the OAuth authorization page in a JavaScript-enabled WebView locked to portrait. It reads
 * the start and end URLs from its launching intent, and LoginWebViewClient watches navigation and
 * sets this activity's result.
 */
package jp.symelix.android.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

import jp.symelix.android.AppUtils;

public class TwitterLoginActivity extends Activity {

	private String startUrl;
	/**
	 * Package-private because LoginWebViewClient reads both fields directly.
	 */
	ProgressDialog progressDialog;
	String endUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		startUrl = getIntent().getStringExtra("start_url");
		endUrl = getIntent().getStringExtra("end_url");
		WebView webview = new WebView(this);
		webview.setWebViewClient(new LoginWebViewClient(this));
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(startUrl);
		setContentView(webview);
		// Assigned after loadUrl, but the page callbacks arrive later on the main thread, so the
		// client finds the dialog already set.
		progressDialog = AppUtils.createProgressDialog(this);
	}
}
