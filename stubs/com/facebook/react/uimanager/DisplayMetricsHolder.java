/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.uimanager;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayMetricsHolder {
  public static final DisplayMetricsHolder INSTANCE = new DisplayMetricsHolder();
  private static DisplayMetrics sWindowDisplayMetrics;

  public static void setWindowDisplayMetrics(DisplayMetrics displayMetrics) {
    sWindowDisplayMetrics = displayMetrics;
  }

  public static DisplayMetrics getWindowDisplayMetrics() {
    return sWindowDisplayMetrics;
  }

  /** Fork member: the window height in pixels from the context's display. */
  public int getWindowHeightCompat35(Context context, DisplayMetrics metrics) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }
}
