/*
 * Forwards to StringUtils.isEmpty, so null and zero-length strings count as empty.
 */
package cn.com.lorvatix.sdk.hke.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }
}
