package ctrip.android.pkg.util;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

/** Logs of the package system. */
public class PackageLogUtil {
    private static final String TAG = "PackageManager";

    public static void xlgLog(String message) {
        LogUtil.d(TAG, message);
    }

    /** a metric about a page, tagged with its package and id */
    public static void logH5MetricsForURL(String url, String key, Number value, Map<String, ?> extra) {
        Map<String, Object> tags = new HashMap<>();
        if (extra != null) tags.putAll(extra);
        String product = PackageUtil.getHybridModuleNameByURL(url);
        tags.put("url", url);
        tags.put("productName", product);
        tags.put("pkgId", PackageUtil.inUsePkgIdForProduct(product));
        UBTLogUtil.logMetric(key, value, tags);
    }

    /** WebView/network error codes are negative; they are reported as positive numbers */
    public static int formatNetworkErrorCode(int code) {
        return Math.abs(code);
    }

    /** tells when the package list was asked from another environment than the built-in one */
    public static void showPackageDownloadEnvErrorIfNeed() {
        LogUtil.d(TAG, "package list environment: " + PackageUtil.getInAppPackageEnv());
    }
}
