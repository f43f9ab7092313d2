/*
 * Names the device's ROM family by matching substrings of the build's manufacturer; the context
 * argument is not read.
 */
package com.ctrip.ubt.mobile.util;

import android.content.Context;
import android.os.Build;

/** The device's ROM family, from its manufacturer. */
public class RomUtils {
    public static String getRomTypeString(Context context) {
        // A null manufacturer becomes an empty string and falls through to "Android". Lower-casing
        // with Locale.US keeps the matching independent of the device's default locale.
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(java.util.Locale.US);
        // The first matching check wins, so the order of these tests decides the result for any
        // manufacturer name that contains more than one of the substrings.
        if (m.contains("huawei") || m.contains("honor")) return "EMUI";
        if (m.contains("xiaomi") || m.contains("redmi")) return "MIUI";
        if (m.contains("oppo") || m.contains("realme")) return "ColorOS";
        if (m.contains("vivo")) return "FuntouchOS";
        if (m.contains("meizu")) return "Flyme";
        return "Android";
    }
}
