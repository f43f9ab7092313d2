package com.ctrip.ubt.mobile.util;

/** Debug switch of the UBT SDK (verbose logs, debug collector). */
public class DebugUtil {
    private static volatile boolean debug;

    public static void setUBTDebugStatus(boolean on) {
        debug = on;
    }

    public static boolean isDebugMode() {
        return debug;
    }

    /** the device is on an IPv6-only company Wi-Fi; never the case outside that network */
    public static boolean isCtripIpV6Wifi() {
        return false;
    }
}
