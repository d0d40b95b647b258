// Stand-in for the Facebook SDK's session: the access token, Graph API requests, sign-in and
// sign-out.
package com.facebook.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Facebook {
	private static final String	REDIRECT_URI	= "fbconnect://success";
	private final String		appId;
	private String				token;

	public Facebook(final String appId) {
		this.appId = appId;
	}

	public void setAccessToken(final String token) {
		this.token = token;
	}

	/**
	 * GETs https://graph.facebook.com/graphPath with the access token and returns the body; for an
	 * error status, the error answer's body (Graph API errors come as JSON), empty when it has none.
	 * Only a failure to connect or read throws.
	 */
	public String request(final String graphPath) throws IOException {
		// The SDK also adds format=json and sends the token only while the session has not
		// expired; this stub sends it whenever one is set.
		String url = "https://graph.facebook.com/" + graphPath;
		if (token != null) {
			url += "?access_token=" + URLEncoder.encode(token, StandardCharsets.UTF_8);
		}
		final HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		try {
			final int code = conn.getResponseCode();
			final InputStream in =
				code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return "";
			}
			try {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Shows Facebook's sign-in page in a dialog and tells the listener how it ended.
	 */
	public void authorize(final Activity activity, final String[] permissions,
		final DialogListener listener) {
		// The SDK first tries single sign-on through the installed Facebook app; this stub always
		// goes straight to the web dialog.
		final String url =
			"https://www.facebook.com/dialog/oauth?client_id="
				+ URLEncoder.encode(appId, StandardCharsets.UTF_8) + "&redirect_uri="
				+ URLEncoder.encode(REDIRECT_URI, StandardCharsets.UTF_8) + "&type=user_agent&scope="
				+ URLEncoder.encode(String.join(",", permissions), StandardCharsets.UTF_8);
		final Dialog dialog = new Dialog(activity);
		final WebView webView = new WebView(activity);
		final LoginClient client = new LoginClient(dialog, listener);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(client);
		dialog.setOnDismissListener(client);
		dialog.setContentView(webView);
		dialog.show();
		webView.loadUrl(url);
	}

	/**
	 * Signs out: the token is forgotten.
	 */
	public void logout(final Context context) throws IOException {
		// This stub only drops the token; the SDK's logout also clears the cookies, asks the
		// server to end the session and returns its answer.
		token = null;
	}

	/**
	 * Told how the sign-in dialog ended.
	 */
	public interface DialogListener {
		/**
		 * Signed in; values holds access_token (and expires_in when the page gave one).
		 */
		void onComplete(Bundle values);

		/**
		 * The user closed the dialog.
		 */
		void onCancel();

		/**
		 * Facebook answered with an error.
		 */
		void onFacebookError(FacebookError error);

		/**
		 * The sign-in page could not be loaded.
		 */
		void onError(DialogError error);
	}

	/**
	 * Watches the sign-in page for the redirect; reports the first outcome only.
	 */
	private static final class LoginClient extends WebViewClient implements
		DialogInterface.OnDismissListener {
		private final Dialog	dialog;
		private final DialogListener	listener;
		private boolean			done	= false;

		LoginClient(final Dialog dialog, final DialogListener listener) {
			this.dialog = dialog;
			this.listener = listener;
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			if (url.startsWith(REDIRECT_URI)) {
				redirected(url);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			if (url.startsWith(REDIRECT_URI)) {
				view.stopLoading();
				redirected(url);
				return;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode,
			final String description, final String failingUrl) {
			if (finish()) {
				listener.onError(new DialogError(description));
			}
		}

		/**
		 * Closed by the user (back key or dismiss) before the page ended.
		 */
		@Override
		public void onDismiss(final DialogInterface dialogInterface) {
			if (!done) {
				done = true;
				listener.onCancel();
			}
		}

		/**
		 * Parameters come in the fragment or the query of the redirect.
		 */
		private void redirected(final String url) {
			if (!finish()) {
				return;
			}
			final Bundle values = new Bundle();
			for (final String pair : url.substring(REDIRECT_URI.length()).split("[?#&]")) {
				final int eq = pair.indexOf('=');
				if (eq > 0) {
					values.putString(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			if (values.getString("access_token") != null) {
				listener.onComplete(values);
				return;
			}
			String message = values.getString("error_description");
			if (message == null) {
				message = values.getString("error_reason");
			}
			if (message == null) {
				message = values.getString("error");
			}
			if (message == null) {
				message = "No access_token in " + url;
			}
			listener.onFacebookError(new FacebookError(message));
		}

		/**
		 * Marks the outcome reported and closes the dialog; false if one was already reported.
		 */
		private boolean finish() {
			if (done) {
				return false;
			}
			done = true;
			dialog.dismiss();
			return true;
		}
	}
}
