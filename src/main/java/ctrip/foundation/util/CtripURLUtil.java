package ctrip.foundation.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;

/** URL helpers: query maps, CRN and online-page tests, short forms for logs. */
public class CtripURLUtil {
    private static boolean isOtherApp = false;

    /** Set when the app is not the main travel app (the welfare app sets it at start-up). */
    public static void setIsOtherApp(boolean otherApp) {
        isOtherApp = otherApp;
    }

    public static boolean isOtherApp() {
        return isOtherApp;
    }

    /** The query parameters of the URI; empty when it has none or is not hierarchical. */
    public static HashMap<String, String> getValueMap(Uri uri) {
        HashMap<String, String> map = new HashMap<>();
        if (uri == null || !uri.isHierarchical()) {
            return map;
        }
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }

    /** A CRN page URL names its bundle type with CRNType=1. */
    public static boolean isCRNURL(String url) {
        return url != null && url.toLowerCase(Locale.US).contains("crntype=1");
    }

    /** A page served over http(s), not from a local package. */
    public static boolean isOnlineHTTPURL(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** An online page opened in the app's web container gets fromNative=1 (once), before any fragment. */
    public static String addFromFlagForURL(String url) {
        if (!isOnlineHTTPURL(url) || url.contains("fromNative=")) {
            return url;
        }
        int hash = url.indexOf('#');
        String head = hash >= 0 ? url.substring(0, hash) : url;
        String tail = hash >= 0 ? url.substring(hash) : "";
        return head + (head.contains("?") ? "&" : "?") + "fromNative=1" + tail;
    }

    /** host + path, without scheme, query or fragment. */
    public static String formatUrl(String url) {
        if (StringUtil.emptyOrNull(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        return (uri.getHost() == null ? "" : uri.getHost()) + (uri.getPath() == null ? "" : uri.getPath());
    }

    /** The URL without its query and fragment. */
    public static String miniUrl(String url) {
        if (url == null) {
            return "";
        }
        int cut = url.length();
        int q = url.indexOf('?');
        int h = url.indexOf('#');
        if (q >= 0) cut = q;
        if (h >= 0 && h < cut) cut = h;
        return url.substring(0, cut);
    }
}
