package ctrip.android.view.h5v2.util;

import android.net.Uri;
import android.text.TextUtils;

import ctrip.android.pkg.util.PackageUtil;

/**
 * URL helpers of the web container: package page locations and query flags.
 */
public class H5V2UrlUtil {

    public static String getHybridModuleURL(String productName) {
        return PackageUtil.getHybridModuleURL(productName);
    }

    public static String getHybridModleFolderPathByUrl(String url) {
        return PackageUtil.getHybridModleFolderPath(url);
    }

    /** the work folder as a plain path, ending with "/" (the URL selects no other folder) */
    public static String getHybridWebappAbsolutePath(String url) {
        return PackageUtil.getNewWebappWorkDir().getAbsolutePath() + "/";
    }

    /** the value of a query parameter whose name matches in any case, else null */
    public static String getQueryIgnoreCase(String name, String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            for (String key : uri.getQueryParameterNames()) {
                if (name.equalsIgnoreCase(key)) {
                    return uri.getQueryParameter(key);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** orientation=landscape (any case) lets the page turn with the sensor */
    public static boolean needScreenLandscape(String url) {
        return "landscape".equalsIgnoreCase(getQueryIgnoreCase("orientation", url));
    }

    /** openNew=true (any case): the page opens in a new container */
    public static boolean isOpenNew(String url) {
        return "true".equalsIgnoreCase(getQueryIgnoreCase("openNew", url));
    }
}
