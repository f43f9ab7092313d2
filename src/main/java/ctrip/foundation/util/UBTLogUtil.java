/*
 * Forwards the app's log records to the UBT agent and keeps the page state that the other loggers
 * read. A page view sets the current page name and a page-view id. endPageView clears the name,
 * and endPageViewWithId clears it only when the given id is still the current one.
 * getRelationTransactionId and wrapErrorUserInfo read that state, and UBTLogPrivateUtil and
 * UBTMonitorUtils route their metrics through logMetric here.
 */
package ctrip.foundation.util;

import java.util.HashMap;
import java.util.Map;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import ctrip.foundation.ubt.UBTPageInfo;

/**
 * The app's UBT logging entry; hands every record on to the UBT agent ({@link UBTMobileAgent}).
 */
public class UBTLogUtil {
    /**
     * Static and unsynchronized, so each page view overwrites both values for the whole process;
     * they hold "" and 0 until the first page view.
     */
    private static String currentPage = "";
    private static int currentPageviewId = 0;

    public static void logTrace(String key, Map<String, ?> data) {
        UBTMobileAgent.getInstance().trace(key, data);
    }

    public static void logTraceWithRefer(String key, Map<String, ?> data, String refer) {
        Map<String, Object> map = data == null ? new HashMap<>() : new HashMap<String, Object>(data);
        map.put("refer", refer);
        UBTMobileAgent.getInstance().trace(key, map);
    }

    public static void logDevTrace(String key, Map<String, ?> data) {
        UBTMobileAgent.getInstance().trace(key, data);
    }

    public static void logMetric(String key, Number value, Map<String, ?> tags) {
        // A null value is sent as 0.
        UBTMobileAgent.getInstance().sendMetric(key, value == null ? 0d : value, tags);
    }

    public static void logAction(String code, Map<String, ?> data) {
        UBTMobileAgent.getInstance().sendEvent(code, "control", "click", data);
    }

    public static void logCustomError(String errorCode, String errorMsg, String pageId, String stack, Map<String, ?> ext) {
        Map<String, Object> map = ext == null ? new HashMap<>() : new HashMap<String, Object>(ext);
        map.put("errorCode", errorCode);
        map.put("errorMessage", errorMsg);
        map.put("pageId", pageId);
        map.put("stack", stack);
        UBTMobileAgent.getInstance().trace("o_custom_error", map);
    }

    public static void logOrder(String orderId, String pageId, Map<String, Object> data) {
        // When a map is given, orderID is put into the caller's map itself, which is then logged
        // as a page view of pageId.
        Map<String, Object> map = data == null ? new HashMap<>() : data;
        map.put("orderID", orderId);
        logPageView(pageId, map);
    }

    public static void logPageView(String pageName, Map<String, ?> data) {
        logPageView(pageName, data, (UBTPageInfo) null);
    }

    public static void logPageView(String pageName, Map<String, ?> data, UBTPageInfo pageInfo) {
        // currentPage takes "" for a null name, while the agent still receives the null name.
        currentPage = pageName == null ? "" : pageName;
        currentPageviewId = pageInfo != null ? pageInfo.pageviewIdentify : UBTMobileAgent.getInstance().createPageviewIdentify();
        UBTMobileAgent.getInstance().startPageView(pageName, data, null);
    }

    public static void logPageView(String pageName, Map<String, ?> data, int pageviewId) {
        // The inner call first takes a new id from the agent, and that id is then replaced by the
        // given one.
        logPageView(pageName, data);
        currentPageviewId = pageviewId;
    }

    public static int createPageviewIdentify() {
        currentPageviewId = UBTMobileAgent.getInstance().createPageviewIdentify();
        return currentPageviewId;
    }

    public static void endPageView() {
        currentPage = "";
    }

    public static void endPageViewWithId(int pageviewId) {
        // A stale id from an earlier view leaves the current page as it is.
        if (pageviewId == currentPageviewId) {
            endPageView();
        }
    }

    public static String getCurrentPage() {
        return currentPage;
    }

    /** The id that ties a network request to the page view it came from. */
    public static String getRelationTransactionId() {
        // Example: after a view of page "p1" with id 5 this gives "p1_5"; after endPageView it
        // gives "_5", because the id is kept.
        return currentPage + "_" + currentPageviewId;
    }

    public static void setEnvironmentWithParams(Map<String, Object> params) {
        UBTMobileAgent.getInstance().setGlobalVars(params);
    }

    public static Map<String, Object> wrapErrorUserInfo(String productName, int errorCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("productName", productName);
        map.put("errorCode", errorCode);
        map.put("pageId", currentPage);
        return map;
    }
}
