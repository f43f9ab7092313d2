package ctrip.android.view.h5v2.util;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.UBTLogUtil;

/** Records uses of APIs that are going away, so their callers can be found. */
public class DepercatedApiTraceUtil {
    public static void devTrace(String module, String api) {
        Map<String, Object> map = new HashMap<>();
        map.put("module", module);
        map.put("api", api);
        UBTLogUtil.logDevTrace("o_deprecated_api_use", map);
    }

    /** a page still loads an old Lizard script from the packages */
    public static void devLizardJsTrace(String jsPath, String pageUrl) {
        Map<String, Object> map = new HashMap<>();
        map.put("jsPath", jsPath);
        map.put("pageUrl", pageUrl);
        UBTLogUtil.logDevTrace("o_deprecated_lizard_js", map);
    }
}
