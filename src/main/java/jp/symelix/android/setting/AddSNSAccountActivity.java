/*
 * Shows one button per linked social service and lets the user link or unlink each account.
 * onCreate builds the three account helpers before it attaches the button listeners, because the
 * listeners read these fields. The listeners and callbacks call back into refreshAccountButtons
 * and setAddedResult. Sign-in flows that come back as activity results arrive through
 * onActivityResult, where request code 1 is handled as mixi and 2 as Twitter. Facebook reports
 * back through FacebookLoginCallback instead.
 */
package jp.symelix.android.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.symelix.android.R;
import jp.symelix.android.facebook.FacebookManager;
import jp.symelix.android.mixi.MixiApi;
import jp.symelix.android.twitter.TwitterHelper;

public class AddSNSAccountActivity extends Activity {

	/**
	 * 連携しているSNSサービスを管理する
	 */
	MixiApi mixiAccount;
	/**
	 * TwitterButtonListener replaces this with a new instance after each logout, so callers should
	 * read the field afresh rather than keep a copy.
	 */
	TwitterHelper twitterAccount;
	FacebookManager facebookAccount;

	/**
	 * Activity(親)の受け取る結果のExtras拡張領域にAddフラグをつける
	 * (= アカウント連携結果を追加したことを示すフラグ) 
	 */
	final void setAddedResult() {

		// Nothing here resets the result once it is set, so one successful link during the visit
		// is enough for the caller to see a change, even if the account is unlinked later.
		Intent receiveResult = new Intent();
		receiveResult.putExtra("added", true);
		setResult(RESULT_OK, receiveResult);

	}

	/**
	 * 連携状態に応じて、各サービスのボタンの文字と
	 * 「アカウント設定済み」の表示を更新する
	 */
	final void refreshAccountButtons() {

		// on mixi
		((Button) findViewById(R.id.mixiAccountButton)).setText(
				mixiAccount.isAvailable()? R.string.button_title_del
											: R.string.button_title_add);
		((TextView) findViewById(R.id.addAccountHasMixiTextView)).setText(mixiAccount.isAvailable()? "アカウント設定済み" : "");

		// on Twitter
		((Button) findViewById(R.id.twitterAccountButton)).setText(
				twitterAccount.isAvailable()? R.string.button_title_del
											: R.string.button_title_add);
		((TextView) findViewById(R.id.addAccountHasTwitterTextView)).setText(twitterAccount.isAvailable()? "アカウント設定済み" : "");

		// on Facebook
		((Button) findViewById(R.id.facebookAccountButton)).setText(
		facebookAccount.isAvailable()? R.string.button_title_del
									: R.string.button_title_add);
		((TextView) findViewById(R.id.addAccountHasFacebookTextView)).setText(facebookAccount.isAvailable()? "アカウント設定済み" : "");

	}

	/**
	 * 各SNSのアカウント連携処理(サインインとか)の結果を受け取ったときに呼ばれる。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:

			// mixi との認証・連携処理完了に応答
			if (resultCode == Activity.RESULT_OK) {
				// 認証に成功した場合、結果を渡す
				mixiAccount.exchangeAuthCode(data);
			}

			// 連携済みになっていれば結果を設定する
			if (mixiAccount.isAvailable()) {
				// This is checked even when the result is not OK, so an account that is already
				// linked still reports added.
				setAddedResult();
			}

			// The buttons are redrawn in every case, so a cancelled sign-in still leaves the add
			// label showing.
			refreshAccountButtons();
			break;

		case 2:
			// Twitter との認証・連携処理完了に応答
			if (resultCode == Activity.RESULT_OK) {
				// 認証に成功した場合、結果を渡す
				twitterAccount.handleOAuthCallback(data);
			}

			// 連携済みになっていれば結果を設定する
			if (twitterAccount.isAvailable()) {
				setAddedResult();
			}

			refreshAccountButtons();
			break;
		// Other request codes are ignored.
		default:
			break;
		}
	}

	/**
	 * アクティビティ生成時の処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // タイトルバーを非表示にし、縦向きに固定
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.add_account);


        // 各SNSのアカウントを管理するインスタンスを生成
        mixiAccount = new MixiApi(this);
        // These must exist before the listeners are attached and before refreshAccountButtons
        // runs, since both dereference them.
        twitterAccount = new TwitterHelper(this);
        facebookAccount = new FacebookManager(this);

        // アカウント設定ボタンを設定
		((Button) findViewById(R.id.mixiAccountButton)).setOnClickListener(
				new MixiButtonListener(this));
		((Button) findViewById(R.id.twitterAccountButton)).setOnClickListener(
				new TwitterButtonListener(this));
		((Button) findViewById(R.id.facebookAccountButton)).setOnClickListener(
				new FacebookButtonListener(this));

        // ボタンの状態を更新する
        refreshAccountButtons();

	}

}
