/*
 * Swallows drag movement on a view: move events are consumed, while down, up and other events pass
 * to the view's own handling.
 */
package jp.symelix.android;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * 余計なドラッグ挙動を抑えるためのクラスです。
 * 
 */
final class MoveTouchListener implements OnTouchListener {
  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    // ACTION_MOVEの場合はイベントを消費する
    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      return true;
    }
    return false;
  }
}
