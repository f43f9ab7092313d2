/*
 * Tells which system family the device runs by matching name fragments against the lower-cased
 * manufacturer and brand text. Each check passes when any one of its fragments appears anywhere in
 * that text.
 */
package ctrip.foundation.util;

import android.os.Build;

/** Which vendor's system the device runs. */
public class RomUtil {

    private static boolean is(String... names) {
        // Joining both fields lets a match on the brand alone count.
        String m = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        for (String n : names) {
            if (m.contains(n)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmui() {
        return is("huawei", "honor");
    }

    public static boolean isMiui() {
        return is("xiaomi", "redmi");
    }

    public static boolean isOppo() {
        return is("oppo", "realme", "oneplus");
    }

    public static boolean isVivo() {
        return is("vivo", "iqoo");
    }
}
