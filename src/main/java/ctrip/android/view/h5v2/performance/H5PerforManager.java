/*
 * Sends the timing JSON string as it comes to a single dev trace; the shared instance holds no
 * state between calls.
 */
package ctrip.android.view.h5v2.performance;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.UBTLogUtil;

/** Reports a page's load timing (the JSON H5JsInvoke.JS_PERF yields). */
public class H5PerforManager {
    private static final H5PerforManager INSTANCE = new H5PerforManager();

    public static H5PerforManager instance() {
        return INSTANCE;
    }

    public void addEndMap(String timingJson) {
        Map<String, Object> map = new HashMap<>();
        map.put("timing", timingJson);
        UBTLogUtil.logDevTrace("o_h5_page_performance", map);
    }
}
