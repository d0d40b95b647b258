package jp.symelix.android.facebook;

/**
 * FacebookManagerのloginにおける非同期処理の完了通知の定義.
 */
public interface LoginCallback {
	/**
	 * ログイン処理が完了した際に呼び出される.
	 */
	void onLoginFinished();
}
