/*
 * Provides small null-tolerant string checks and locale-fixed formatting.
 */
package com.ctrip.ubt.mobile.util;

import java.util.Locale;

/** String helpers of the UBT SDK. */
public class StringUtil {
    public static boolean emptyOrNull(String s) {
        return s == null || s.length() == 0;
    }

    public static String formatToUSString(String format, Object... args) {
        // With Locale.US, decimal points and digits stay the same on every device locale; for
        // example, "%.1f" of 1.5 always gives "1.5".
        return String.format(Locale.US, format, args);
    }

    public static String formatNullString(String s) {
        return s == null ? "" : s;
    }
}
