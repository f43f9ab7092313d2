/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {
  private static Handler sMainHandler;

  private static synchronized Handler getHandler() {
    if (sMainHandler == null) sMainHandler = new Handler(Looper.getMainLooper());
    return sMainHandler;
  }

  public static boolean isOnUiThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  public static void assertOnUiThread() {
    if (!isOnUiThread()) throw new AssertionError("Expected to run on UI thread!");
  }

  public static void runOnUiThread(Runnable runnable) {
    runOnUiThread(runnable, 0);
  }

  public static void runOnUiThread(Runnable runnable, long delayInMs) {
    getHandler().postDelayed(runnable, delayInMs);
  }
}
