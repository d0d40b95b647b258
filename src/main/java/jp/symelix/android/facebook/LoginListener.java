/*
 * Receives the result of the SDK authorization started by FacebookManager.login and reports it
 * through the owner's activity and callback. On success it stores the token in the shared session
 * and in preferences, fetches the user's name, sets the availability flag and shows a toast. All
 * four outcomes call the owner's callback when one is set, so a waiting caller is always told that
 * login ended.
 */
package jp.symelix.android.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;

import jp.symelix.android.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class LoginListener implements Facebook.DialogListener {
	private final FacebookManager	owner;

	LoginListener(final FacebookManager owner) {
		this.owner = owner;
	}

	/**
	 * ログイン成功時の処理. アクセストークン（API接続に利用する）を取得し、プリファレンスへ保存する.
	 */
	@Override
	public final void onComplete(final Bundle values) {
		final SharedPreferences.Editor editor =
			owner.activity.getSharedPreferences("facebook", Context.MODE_PRIVATE).edit();
		final String token = values.getString("access_token");
		// The token must be on the session before the "me" request, because that request uses it.
		FacebookManager.getSession().setAccessToken(token);
		try {
			final String response = FacebookManager.getSession().request("me");
			final JSONObject user = (JSONObject)new JSONTokener(response).nextValue();
			editor.putString("user_name", user.getString("name"));
		} catch (final JSONException exc) {
			exc.printStackTrace();
		} catch (final IOException exc) {
			exc.printStackTrace();
		}
		editor.putString("access_token", token);
		editor.putBoolean("available", true);
		editor.commit();
		// The callback runs after commit, so code it triggers sees the new availability flag.
		if (owner.callback != null) {
			owner.callback.onLoginFinished();
		}
		Toast.makeText(owner.activity, R.string.addedAcountMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onCancel() {
		// A cancel changes no stored state and shows no message; it only releases the waiting
		// caller.
		if (owner.callback != null) {
			owner.callback.onLoginFinished();
		}
	}

	/**
	 * ログイン中にエラーが発生した場合の処理.
	 */
	@Override
	public final void onFacebookError(final FacebookError error) {
		if (owner.callback != null) {
			owner.callback.onLoginFinished();
		}
		Toast.makeText(owner.activity, error.getMessage(), Toast.LENGTH_LONG).show();
	}

	/**
	 * ログインに失敗した際の処理.
	 */
	@Override
	public final void onError(final DialogError error) {
		if (owner.callback != null) {
			owner.callback.onLoginFinished();
		}
		Toast.makeText(owner.activity, error.getMessage(), Toast.LENGTH_LONG).show();
	}
}
