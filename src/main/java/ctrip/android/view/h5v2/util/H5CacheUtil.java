package ctrip.android.view.h5v2.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

/**
 * Online resources served from the installed packages instead: mobile config
 * "HybridCachingSupportedSchemes" maps a URL path to a file path in the webapp folder.
 */
public class H5CacheUtil {
    public static Map<String, String> getCachingSupportedSchemes() {
        Map<String, String> map = new HashMap<>();
        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("HybridCachingSupportedSchemes");
        JSONObject json = model != null ? model.configJSON() : null;
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }
}
