package ctrip.foundation.util;

import android.net.Uri;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringUtil {

    /** The app names its own sites by hosts under ".example" (see BaseLibInit and the services). */
    private static final String[] OWN_HOST_SUFFIXES = {".example"};

    /** true when the string is null or only white space. */
    public static boolean emptyOrNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** true when any of the strings is empty or null. */
    public static boolean emptyOrNull(String... strs) {
        if (strs == null || strs.length == 0) {
            return true;
        }
        for (String s : strs) {
            if (emptyOrNull(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static int toInt(String str) {
        return toInt(str, -1);
    }

    public static int toInt(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getUnNullString(String str) {
        return str == null ? "" : str;
    }

    public static String formatNullString(String str) {
        return emptyOrNull(str) ? "" : str;
    }

    public static String trim(String str) {
        return str == null ? "" : str.trim();
    }

    public static String replaceStr(String str, String target, String replacement) {
        if (str == null || isEmpty(target)) {
            return str;
        }
        return str.replace(target, replacement == null ? "" : replacement);
    }

    /** First len characters of str; whole str when shorter. */
    public static String subString(String str, int len) {
        if (str == null || len < 0 || str.length() <= len) {
            return str;
        }
        return str.substring(0, len);
    }

    /** The part of str after the first sep; "" when sep is absent. */
    public static String subStringAfter(String str, String sep) {
        if (str == null || sep == null) {
            return "";
        }
        int i = str.indexOf(sep);
        return i < 0 ? "" : str.substring(i + sep.length());
    }

    /** Cuts str to num characters and appends suffix (default "...") when it was longer. */
    public static String cutStringByNum(String str, int num, String suffix) {
        if (str == null || num < 0 || str.length() <= num) {
            return str;
        }
        return str.substring(0, num) + (suffix == null ? "..." : suffix);
    }

    /** The position-th (0-based) piece of text split by splitText, "" when out of range. */
    public static String getSplitTextWithinPosition(String text, String splitText, int position) {
        if (emptyOrNull(text) || isEmpty(splitText) || position < 0) {
            return "";
        }
        String[] parts = text.split(java.util.regex.Pattern.quote(splitText));
        return position < parts.length ? parts[position] : "";
    }

    /** Length counting full-width (non-ASCII) characters as two. */
    public static int getSBCCaseLength(String str) {
        if (str == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            len += str.charAt(i) < 128 ? 1 : 2;
        }
        return len;
    }

    /** Formats a number with grouping commas and two decimals, whatever the device locale. */
    public static String formatToUSString(double value) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static String getMD5(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** true when the URL's host belongs to one of the app's own sites. */
    public static boolean isCtripURL(String url) {
        if (emptyOrNull(url)) {
            return false;
        }
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        String host = Uri.parse(url.replaceAll("[^.:\\-/a-zA-Z0-9]", "/").toLowerCase()).getHost();
        if (isEmpty(host)) {
            return false;
        }
        for (String suffix : OWN_HOST_SUFFIXES) {
            if (host.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
