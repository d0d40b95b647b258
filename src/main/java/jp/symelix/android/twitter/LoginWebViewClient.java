/*
 * Runs the login WebView for TwitterLoginActivity. It shows the activity's progress dialog while
 * pages load. When navigation reaches the activity's end URL, it copies the OAuth query parameters
 * into the result intent and finishes with RESULT_OK. Any load error cancels the login instead.
 */
package jp.symelix.android.twitter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import jp.symelix.android.R;

final class LoginWebViewClient extends WebViewClient {

	final TwitterLoginActivity activity;

	LoginWebViewClient(TwitterLoginActivity loginActivity) {
		super();
		activity = loginActivity;
	}

	@Override
	public final void onPageFinished(WebView webview, String url) {
		super.onPageFinished(webview, url);
		// Hides the dialog rather than dismissing it, so the next page start can show it again.
		activity.progressDialog.hide();
	}

	@Override
	public final void onPageStarted(WebView webview, String url, Bitmap icon) {
		super.onPageFinished(webview, url);
		if (url.startsWith(activity.endUrl)) {
			Uri uri = Uri.parse(url);
			String oauthToken = uri.getQueryParameter("oauth_token");
			String oauthVerifier = uri.getQueryParameter("oauth_verifier");
			Intent intent = activity.getIntent();
			intent.putExtra("oauth_token", oauthToken);
			intent.putExtra("oauth_verifier", oauthVerifier);
			intent.putExtra("code", uri.getQueryParameter("code"));
			activity.setResult(Activity.RESULT_OK, intent);
			activity.progressDialog.dismiss();
			activity.finish();
		} else {
			activity.progressDialog.show();
		}
	}

	@Override
	public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
		// Shows the server-not-found message, then finishes the activity with RESULT_CANCELED.
		Toast.makeText(activity, R.string.addedAcountServerNotFound, Toast.LENGTH_LONG).show();
		activity.setResult(Activity.RESULT_CANCELED);
		activity.progressDialog.dismiss();
		activity.finish();
		super.onReceivedError(webview, errorCode, description, failingUrl);
	}

}
