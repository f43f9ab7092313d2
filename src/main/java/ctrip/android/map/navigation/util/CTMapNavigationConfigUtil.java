/*
 * Reads feature switches from the remote config named NavigationConfig, fetching it again through
 * the external provider on every call. When the config or a key is missing, openBeijingMap answers
 * false and useParamRegionType answers true.
 */
package ctrip.android.map.navigation.util;

import ctrip.android.map.navigation.externalapi.CTNavigationExternalApiProvider;

import org.json.JSONObject;

public class CTMapNavigationConfigUtil {
    private static final String NAVIGATION_MCDCONFIG_NAME = "NavigationConfig";

    private static JSONObject getAdapterMapMCDConfig() {
        return CTNavigationExternalApiProvider.getMCDConfig(NAVIGATION_MCDCONFIG_NAME);
    }

    //是否开放北京地图入口
    public static boolean openBeijingMap() {
        JSONObject configObj = getAdapterMapMCDConfig();
        if (configObj != null) {

            return configObj.optBoolean("openBeijingMap", false);
        }
        return false;
    }
    //MCD 开关：是否使用参数中的 regionType，默认开启
    public static boolean useParamRegionType() {
        JSONObject configObj = getAdapterMapMCDConfig();
        if (configObj != null) {

            return configObj.optBoolean("useParamRegionType", true);
        }
        return true;
    }


}
