package ctrip.business.performance;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.UBTLogUtil;

/**
 * Collects app abnormalities (crash, page-load failure...) as one metric with their category.
 */
public class CTAbnormalUtils {
    static final String METRIC_KEY = "o_app_abnormal";

    public static void collect(String category, double value, Map<String, ?> attrs) {
        Map<String, Object> data = new HashMap<>();
        if (attrs != null) {
            data.putAll(attrs);
        }
        data.put("category", category);
        UBTLogUtil.logMetric(METRIC_KEY, value, data);
    }
}
