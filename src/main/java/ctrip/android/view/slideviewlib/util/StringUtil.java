/*
 * Static string helpers plus a reflective trace call; the methods share no state and each can be
 * used alone.
 */
package ctrip.android.view.slideviewlib.util;

import java.lang.reflect.Method;

public class StringUtil {

    public static boolean emptyOrNull(String s) {
        if (s == null || s.length() == 0)
            return true;
        return false;
    }

    /**
     * Null-safe comparison: two nulls are equal, and a null never equals a non-null string in
     * either order.
     */
    public static boolean equals(String s1, String s2) {
        if (s1 == null)
            return s2 == null;
        return s1.equals(s2);
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        if (s1 == null)
            return s2 == null;
        return s1.equalsIgnoreCase(s2);
    }


    /**
     * Returns -1 for any unparsable input, including null or "12a", so a real "-1" cannot be told
     * apart from a failure.
     */
    public static int toInt(String digitValue) {
        int i = -1;
        try {
            i = Integer.parseInt(digitValue);
        } catch (Exception e) {
        }
        return i;
    }


    /**
     * Looks up a tracing agent class by name, gets its instance through the static getInstance,
     * then calls trace(key, value). If the class or a method is absent, the exception is caught
     * and printed, so callers never see a failure.
     */
    public static void logTrace(String key, Object value) {
        try {
            Class<?> uBTMobileAgentClass = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
            Method getInstanceMethod = uBTMobileAgentClass.getMethod("getInstance");
            Object ubtMobileAgentObject = getInstanceMethod.invoke(uBTMobileAgentClass);
            Method tranceMethod = uBTMobileAgentClass.getMethod("trace", String.class, Object.class);
            tranceMethod.invoke(ubtMobileAgentObject, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
