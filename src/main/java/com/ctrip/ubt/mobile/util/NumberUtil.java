package com.ctrip.ubt.mobile.util;

/** Number formatting of the UBT SDK. */
public class NumberUtil {
    /** part of total in percent with two decimals, "0" when total is 0 */
    public static String getPercentValue(long part, long total) {
        if (total <= 0) return "0";
        return String.format(java.util.Locale.US, "%.2f", part * 100.0 / total);
    }
}
