/*
 * Empty means null or length zero; a string holding only spaces is not empty.
 */
package cn.com.lorvatix.sdk.hke.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
