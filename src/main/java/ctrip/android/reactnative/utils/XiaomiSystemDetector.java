/*
 * Reads a system property through reflection on the hidden SystemProperties.get and caches the
 * verdict in a static Boolean, so only the first call does the lookup. The method is synchronized
 * so concurrent first calls cannot race.
 */
package ctrip.android.reactnative.utils;

import java.lang.reflect.Method;

/** Tells whether the device runs Xiaomi HyperOS, from its system properties. */
public class XiaomiSystemDetector {
    private static Boolean sIsHyperOS;

    public static synchronized boolean isXiaomiHyperOS() {
        if (sIsHyperOS == null) {
            String osName = getSystemProperty("ro.mi.os.version.name");
            sIsHyperOS = osName != null && osName.startsWith("OS");
        }
        return sIsHyperOS;
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            // Empty values and any reflection failure come back as null, which isXiaomiHyperOS
            // treats as not HyperOS.
            return value == null || value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}
