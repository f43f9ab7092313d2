package ctrip.android.view.h5v2.util;

import org.json.JSONArray;
import org.json.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

/**
 * Moves pages: mobile config "URLMappingConfig" {"mappings":[{"from":prefix,"to":url}]} sends a
 * URL starting with a prefix (any case) to the other URL, e.g. an H5 page to its CRN version.
 */
public class URLMappingUtil {
    /** the mapped URL, or the given URL when no mapping applies */
    public static String getMappingUrl(String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("URLMappingConfig");
        JSONObject json = model != null ? model.configJSON() : null;
        JSONArray mappings = json != null ? json.optJSONArray("mappings") : null;
        if (mappings == null) {
            return url;
        }
        String lower = url.toLowerCase();
        for (int i = 0; i < mappings.length(); i++) {
            JSONObject item = mappings.optJSONObject(i);
            String from = item != null ? item.optString("from", "") : "";
            if (from.length() > 0 && lower.startsWith(from.toLowerCase())) {
                return item.optString("to", "");
            }
        }
        return url;
    }
}
