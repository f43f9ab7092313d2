package com.ctrip.ubt.mobile.util;

import android.util.Log;

/** Log of the UBT SDK; debug output only when debugging is on. */
public class LogCatUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void i(String tag, String msg) {
        if (DebugUtil.isDebugMode()) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (DebugUtil.isDebugMode()) Log.d(tag, String.valueOf(msg));
    }
}
