/*
 * Thin static wrappers over UBTLogUtil for metrics, dev traces, traces, actions and page views.
 * For metrics and both kinds of trace, a null map is replaced with a new empty HashMap before
 * forwarding, while action and page-view maps are passed through unchanged.
 */
package ctrip.base.ui.mediatools.externalapi;

import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class CTMediaToolsLogApiProvider {

    /**
     * A non-null map is returned as the same instance, not a copy. Only null becomes a fresh empty
     * HashMap.
     */
    private static Map<String, Object> wrapperAdapterMapLog(Map<String, Object> map) {
        if (map == null) {
            return new HashMap<>();
        }
        return map;
    }

    public static void logMetric(String name, Number value, Map<String, Object> tag) {
        UBTLogUtil.logMetric(name, value, wrapperAdapterMapLog(tag));
    }

    public static void logDevTrace(String event, Map<String, Object> data) {
        UBTLogUtil.logDevTrace(event, wrapperAdapterMapLog(data));
    }

    public static void logTrace(String event, Map<String, Object> data) {
        UBTLogUtil.logTrace(event, wrapperAdapterMapLog(data));
    }

    /**
     * extMap skips wrapperAdapterMapLog, so null reaches UBTLogUtil as null.
     */
    public static void logAction(String clkCode, Map<String, Object> extMap) {
        UBTLogUtil.logAction(clkCode, extMap);
    }

    public static void logPageView(String pageCode, Map<String, Object> extMap) {
        UBTLogUtil.logPageView(pageCode, extMap);
    }
}
