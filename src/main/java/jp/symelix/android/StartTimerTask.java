/*
 * TimerTask that calls StartActivity.startMainActivity when the timer fires, on the timer's
 * background thread.
 */
package jp.symelix.android;

import java.util.TimerTask;

final class StartTimerTask extends TimerTask {
  final StartActivity activity;

  StartTimerTask(StartActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.startMainActivity();
  }

}
