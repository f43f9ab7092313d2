/*
 * Stateless helpers of the downloader: MD5 of text or of a file's bytes as 32-char lowercase hex,
 * long arrays to and from JSON array text, a Wi-Fi check, and the tag map sent with download
 * events. Decoding and file hashing never throw. They return an empty array or null, so callers
 * test the result instead of catching.
 */
package ctrip.business.filedownloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Helpers of the downloader: hashes, JSON arrays of ranges, Wi-Fi state, log tags. */
public final class Utils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** lowercase hex MD5 of the text */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return hex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this only turns the checked exception into
            // an unchecked one that callers need not declare.
            throw new IllegalStateException(e);
        }
    }

    /** lowercase hex MD5 of the file, null when it cannot be read */
    public static String getFileMD5String(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) md.update(buf, 0, n);
            return hex(md.digest());
        } catch (Exception e) {
            // Any read failure, a missing file included, yields null rather than a partial hash.
            return null;
        }
    }

    private static String hex(byte[] digest) {
        String h = new BigInteger(1, digest).toString(16);
        StringBuilder sb = new StringBuilder();
        // BigInteger drops leading zero digits, so this pads to two chars per byte. A 16-byte
        // digest whose first byte is 0x0a gives 31 hex chars and gets one '0' in front.
        for (int i = h.length(); i < digest.length * 2; i++) sb.append('0');
        return sb.append(h).toString();
    }

    public static String encodeJsonFromLongArray(long[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (long v : values) array.put(v);
        }
        return array.toString();
    }

    public static long[] decodeLongArrayFromJson(String json) {
        // Null or empty text, malformed JSON and entries that are not numbers all give an empty
        // array, never a partly filled one.
        if (isEmpty(json)) return new long[0];
        try {
            JSONArray array = new JSONArray(json);
            long[] values = new long[array.length()];
            for (int i = 0; i < values.length; i++) values[i] = array.getLong(i);
            return values;
        } catch (JSONException e) {
            return new long[0];
        }
    }

    public static boolean isWifiConnect(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False for a null context, a missing service, no active network, a network not yet
        // connected, or any network type but Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** tags logged with download events */
    public static Map<String, Object> getActionLogExtraMap(boolean wifiOnly, String url) {
        Map<String, Object> map = new HashMap<>();
        // The switch is stored as the string "1" or "0", not as a boolean.
        map.put("wifiOnly", wifiOnly ? "1" : "0");
        map.put("url", url);
        return map;
    }
}
