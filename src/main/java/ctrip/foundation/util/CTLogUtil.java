package ctrip.foundation.util;

import android.util.Log;

/** Leveled log lines kept for diagnosis (always printed, whatever the debug switch). */
public class CTLogUtil {

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Lines go straight to the system log, so there is nothing buffered to write out. */
    public static void flush() {
    }
}
