/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.uimanager.events;

import android.view.MotionEvent;
import android.view.View;

public class NativeGestureUtil {
  /** Tells the root view a native gesture started; with no root touch handler it does nothing. */
  public static void notifyNativeGestureStarted(View view, MotionEvent event) {}

  public static void notifyNativeGestureEnded(View view, MotionEvent event) {}
}
