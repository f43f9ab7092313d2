/*
 * Holds two switches read from the NavigationConfig mobile config and caches them in static fields
 * that start as useURLEncode true and openNavigateRecommendFlag false. Each getter re-reads and
 * re-parses the config before returning its field, so a config change takes effect on the next
 * call.
 */
package ctrip.android.map.navigation.util;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

public class CTMapNavigationMCDConfigUtil {
    private static boolean useURLEncode = true;
    private static boolean openNavigateRecommendFlag = false;

    private static void getMcdConfig() {
        try {

            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("NavigationConfig");

            if (configModel == null || configModel.configContent == null) {
                return;
            }
            JSONObject McdResultJSObj = JSONObject.parseObject(configModel.configContent);
            if (McdResultJSObj != null) {

                // A field is overwritten only when its key is present, so a missing key keeps the
                // last value read. That value stays the default until the key has been seen once.
                if (McdResultJSObj.containsKey("useURLEncode")) {
                    useURLEncode = McdResultJSObj.getBooleanValue("useURLEncode");
                }
                if (McdResultJSObj.containsKey("openNavigateRecommendFlag")) {
                    openNavigateRecommendFlag = McdResultJSObj.getBooleanValue("openNavigateRecommendFlag");
                }
            }
        } catch (Exception e) {
            // On a lookup or parse failure, the stack trace is printed and the previous values
            // stay in force.
            e.printStackTrace();
        }
    }

    //MCD 开关：是否使用 URLEncode，默认开启
    public static boolean useURLEncode() {
        getMcdConfig();
        return useURLEncode;
    }

    public static boolean openNavigateRecommendFlag() {
        getMcdConfig();
        return openNavigateRecommendFlag;
    }

    /**
     * 是否使用 V3 版本导航
     *
     * @return 始终为 true
     */
    public static boolean useV3Navigation() {
        return true;
    }

}
