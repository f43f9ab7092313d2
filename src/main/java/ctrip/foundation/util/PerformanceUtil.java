package ctrip.foundation.util;

/** Shared state of the performance monitor: the current transaction and whether a touch blocked. */
public class PerformanceUtil {
    public static String thransactionID = "";
    public static boolean hasTouchBlock = false;
}
