/*
 * Static helpers shared by the monitor modules. They cover device and ABI checks, removal of old
 * ANR logs, time formatting, random ids, an error metric, and the maps of device and page info
 * sent with reports. No method keeps state between calls.
 */
package ctrip.business.performance;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import ctrip.foundation.pageflow.CTUserPageFlow;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.UBTLogUtil;

/**
 * Helpers shared by the monitor modules.
 */
public class CTMonitorUtils {
    static final String ERROR_METRIC_KEY = "o_monitor_error";
    /**
     * ANR logs older than this are removed when the block module starts.
     */
    static final long ANR_FILE_KEEP_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Looks only at the first, preferred ABI; a device that lists armeabi later is not counted.
     */
    public static boolean isArmeabi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 && "armeabi".equals(abis[0]);
    }

    /**
     * Frame monitoring needs frame metrics (API 24) and a live activity.
     */
    public static boolean isSupport(Activity activity) {
        return activity != null && !activity.isFinishing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static void cleanAnrFile() {
        // listFiles returns null when the folder is missing or cannot be listed, and then there is
        // nothing to clean.
        File[] files = new File(CTMonitorConstants.ANR_FILE_PATH).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            // ANR_FILE_KEEP_MS is 7 days, 604,800,000 ms. A delete that fails is ignored and the
            // file is left for a later call.
            if (now - file.lastModified() > ANR_FILE_KEEP_MS) {
                file.delete();
            }
        }
    }

    public static String formatDate(long timeMillis) {
        // A new formatter is made on each call because SimpleDateFormat cannot be shared between
        // threads; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis));
    }

    public static String getAbnormalId() {
        return UUID.randomUUID().toString();
    }

    public static void logError(String type, Map<String, Object> data) {
        // Copies the input so the caller's map is untouched; a type key already in it is
        // overwritten.
        Map<String, Object> map = data == null ? new HashMap<>() : new HashMap<>(data);
        map.put("type", type);
        UBTLogUtil.logMetric(ERROR_METRIC_KEY, 1, map);
    }

    public static Map<String, Object> generateDeviceInfo(Application application) {
        Map<String, Object> info = new HashMap<>();
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        // Empty string when the device lists no ABI.
        info.put("abi", Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        info.put("deviceLevel", DeviceUtil.getDeviceTypeLevel().name());
        info.put("packageName", application == null ? "" : application.getPackageName());
        return info;
    }

    /**
     * The page a block or crash happened on, as plain strings; null without page info.
     */
    public static Map<String, String> convertCrashPageInfo(CTUserPageFlow.PageFlowExtInfo extInfo) {
        if (extInfo == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        putIfNotNull(map, "url", extInfo.url);
        putIfNotNull(map, "productName", extInfo.productName);
        putIfNotNull(map, "pageType", extInfo.pageType);
        putIfNotNull(map, "className", extInfo.className);
        putIfNotNull(map, "pageName", extInfo.pageName);
        putIfNotNull(map, "pageId", extInfo.pageId);
        putIfNotNull(map, "pkgId", extInfo.pkgId);
        return map;
    }

    /**
     * Skipping nulls keeps the page map free of null values, so an absent field is simply a
     * missing key.
     */
    private static void putIfNotNull(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
