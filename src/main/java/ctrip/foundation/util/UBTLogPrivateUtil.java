/*
 * Sends internal UBT records. Monitors go through UBTLogUtil's metric path, while exposures and JS
 * logs go straight to the agent. Every page query returns the page last set by UBTLogUtil's page
 * views.
 */
package ctrip.foundation.util;

import java.util.HashMap;
import java.util.Map;

import com.ctrip.ubt.mobile.UBTMobileAgent;

/** UBT records not meant for business code: monitors, exposures, JS logs and page info. */
public class UBTLogPrivateUtil {

    public static void logMonitor(String key, Number value, Map<String, ?> tags) {
        UBTLogUtil.logMetric(key, value, tags);
    }

    public static void logExposure(String key, int value, String data, String pageId) {
        Map<String, Object> map = new HashMap<>();
        map.put("value", value);
        map.put("data", data);
        // A null pageId falls back to the page of the latest page view, which is "" once that view
        // has ended.
        map.put("pageId", pageId == null ? UBTLogUtil.getCurrentPage() : pageId);
        UBTMobileAgent.getInstance().trace("o_exposure_" + key, map);
    }

    public static Map<String, String> trackJSLog(String key, Map<String, ?> data) {
        return UBTMobileAgent.getInstance().trackJSLog(key, data);
    }

    public static Map<String, String> trackJSLogV2(String key, Map<String, ?> data, String tags) {
        // Copies data, so adding tags leaves the caller's map unchanged; a null map gives one that
        // holds only tags.
        Map<String, Object> map = data == null ? new HashMap<>() : new HashMap<String, Object>(data);
        map.put("tags", tags);
        return UBTMobileAgent.getInstance().trackJSLog(key, map);
    }

    public static Map<String, String> getCurrentPageInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("pageId", UBTLogUtil.getCurrentPage());
        return map;
    }

    public static Map<String, String> getPageMetaInfo() {
        return getCurrentPageInfo();
    }

    /** The page id of the latest page view. */
    public static String getUBTLatestPageID() {
        return UBTLogUtil.getCurrentPage();
    }

    public static String getFactPageId() {
        return UBTLogUtil.getCurrentPage();
    }

    /**
     * The time argument is not used, so the current page is returned for any time.
     */
    public static String getRelativePageIdByTime(long time) {
        return UBTLogUtil.getCurrentPage();
    }

    public static String getUBTVid() {
        return UBTMobileAgent.getInstance().getVid();
    }
}
