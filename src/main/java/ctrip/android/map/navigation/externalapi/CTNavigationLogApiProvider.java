/*
 * Forwards navigation metrics, dev traces and traces to UBTLogUtil. Before sending, it tags each
 * payload with NavigateVer set to v3.
 */
package ctrip.android.map.navigation.externalapi;

import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class CTNavigationLogApiProvider {
    public static void logMetric(String key, Number value, Map<String, Object> data) {
        UBTLogUtil.logMetric(key, value, wrapperAdapterMapLog(data));
    }

    public static void logDevTrace(String key, Map<String, Object> data) {
        UBTLogUtil.logDevTrace(key, wrapperAdapterMapLog(data));
    }

    public static void logTrace(String key, Map<String, Object> data) {
        UBTLogUtil.logTrace(key, wrapperAdapterMapLog(data));
    }


    /**
     * Adds the version tag to the given map itself, so the caller's map gains that entry and any
     * existing NavigateVer value is overwritten. A null map is replaced by a new one.
     */
    private static Map<String, Object> wrapperAdapterMapLog(Map<String, Object> data) {
        if (data == null) {
            data = new HashMap<>();
        }
        Map<String, String> extInfo = new HashMap<>();
        extInfo.put("NavigateVer", "v3");
        data.putAll(extInfo);
        return data;
    }
}
