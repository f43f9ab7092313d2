/*
 * Keeps a process-wide map from string keys to city selector configs. Every operation is
 * synchronized on the class, and each one sends a dev trace event with the key and biz type.
 */
package ctrip.business.cityselector;

import ctrip.business.cityselector.data.CTCitySelectorConfig;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

class CTCitySelectorDataHolder {

    /**
     * The map is static, so entries outlive any single page until clear runs, and putting an
     * existing key replaces its config.
     */
    private static Map<String, CTCitySelectorConfig> sDataHolder = new HashMap<>();

    static final String TAG = "tag";

    public static synchronized void put(String key, CTCitySelectorConfig data) {
        sDataHolder.put(key, data);
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        // data must not be null, because its biz type is read for the trace.
        map.put("bizType", data.getBizType());
        UBTLogUtil.logDevTrace("city_selector_put", map);
    }

    /**
     * can be null
     */
    public static synchronized CTCitySelectorConfig get(String key) {
        CTCitySelectorConfig citySelectorConfig = sDataHolder.get(key);
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        // A missing key returns null, and the trace then records only the key.
        if (citySelectorConfig != null) {
            map.put("bizType", citySelectorConfig.getBizType());
        }
        UBTLogUtil.logDevTrace("city_selector_get", map);
        return citySelectorConfig;
    }

    public static synchronized void clear() {
        sDataHolder.clear();
        // Drops all configs at once, so any later get for an old key returns null.
        UBTLogUtil.logDevTrace("city_selector_clear", null);
    }
}
