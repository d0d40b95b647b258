/*
 * Shows a splash layout and, two seconds after each resume, runs a StartTimerTask given this
 * activity; startMainActivity stops the timer, opens MainActivity and finishes the splash so it
 * leaves the back stack.
 */
package jp.symelix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import java.util.Timer;

/**
 * スプラッシュ画面
 */
public class StartActivity extends Activity {

	/** タイマー */
	Timer splashTimer;


	/**
	 * タイマーを止めてメイン画面を起動する
	 */
	void startMainActivity() {
		this.splashTimer.cancel();
		this.startActivity(new Intent(this, MainActivity.class));
		this.finish();
	}

	/**
	 * スプラッシュ画面
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.start);
	}

    @Override
	protected void onPause() {
		super.onPause();
	    // Cancelling on pause drops the pending task so that leaving early does not start it;
	    // onResume then builds a fresh Timer, since a cancelled Timer cannot be scheduled again.
	    this.splashTimer.cancel();
	}

    @Override
	protected void onResume() {
		super.onResume();		

        // 一定時間後にメイン画面を起動
		this.splashTimer = new Timer();
		this.splashTimer.schedule(new StartTimerTask(this), 2000);
	}
}
