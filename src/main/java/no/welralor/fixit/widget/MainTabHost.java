/*
 * A TabHost that blocks navigation by D-pad, enter and trackball: those events are reported as
 * handled without reaching any child, while every other key is dispatched normally.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TabHost;

public class MainTabHost extends TabHost {
  public MainTabHost(final Context context) {
    super(context);
  }

  public MainTabHost(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }


  @Override
  public boolean dispatchKeyEvent(final KeyEvent event) {
    final int keyCode = event.getKeyCode();

    switch (keyCode) {
    case KeyEvent.KEYCODE_DPAD_LEFT:
    case KeyEvent.KEYCODE_DPAD_RIGHT:
    case KeyEvent.KEYCODE_DPAD_UP:
    case KeyEvent.KEYCODE_DPAD_DOWN:
    case KeyEvent.KEYCODE_ENTER:
    case KeyEvent.KEYCODE_DPAD_CENTER:
      // Returning true marks the key consumed, so focus never moves between tabs and no tab
      // activates from these keys.
      return true;

    default:
      return super.dispatchKeyEvent(event);
    }
  }

  @Override
  public boolean dispatchTrackballEvent(final MotionEvent event) {
    return true;
  }

}
