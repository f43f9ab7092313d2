package ctrip.android.view.h5v2.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.util.UBTLogUtil;

/**
 * Whether the app asks the user before it leaves for another app (browser, WeChat mini program,
 * other schemes). The rule comes from mobile config "ThirdAppJumpConfig"; without it the default
 * rule (ask everywhere) applies once the host turned it on with setOpenDefaultDialog.
 */
public class ThirdAppJumpSchemaUtils {
    /** URL parameter by which a business names itself to skip the confirm dialog */
    public static final String ignore_jump_app_alert_key = "ijaakey";
    private static final String CONFIG_CATEGORY = "ThirdAppJumpConfig";
    private static boolean openDefaultDialog;

    public static class ThirdAppJumpDataConfig {
        /** pages opened in an outside browser from H5 ask first */
        public boolean enableH5 = true;
        /** WeChat mini-program jumps ask first */
        public boolean enableWeiXinMiniApp = true;
        /** businesses (ijaakey values) that skip the dialog */
        public List<String> ignoreKeys = new ArrayList<>();
    }

    public static void setOpenDefaultDialog(boolean open) {
        openDefaultDialog = open;
    }

    /** the configured rule, else the default one when turned on, else null (no dialog) */
    public static ThirdAppJumpDataConfig getEffectiveThirdAppJumpConfig() {
        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory(CONFIG_CATEGORY);
        JSONObject json = model != null ? model.configJSON() : null;
        if (json != null) {
            ThirdAppJumpDataConfig config = new ThirdAppJumpDataConfig();
            config.enableH5 = json.optBoolean("enableH5", true);
            config.enableWeiXinMiniApp = json.optBoolean("enableWeiXinMiniApp", true);
            JSONArray keys = json.optJSONArray("ignoreKeys");
            if (keys != null) {
                for (int i = 0; i < keys.length(); i++) {
                    config.ignoreKeys.add(keys.optString(i));
                }
            }
            return config;
        }
        return openDefaultDialog ? new ThirdAppJumpDataConfig() : null;
    }

    /** true when the mini-program jump may go without the confirm dialog */
    public static boolean ignoreWeiXinMiniAppDialog(String ignoreKey, ThirdAppJumpDataConfig config) {
        if (config == null || !config.enableWeiXinMiniApp) {
            return true;
        }
        return ignoreKey != null && ignoreKey.length() > 0 && config.ignoreKeys.contains(ignoreKey);
    }

    public static String getConfirmDialogText(String appName) {
        return "即将离开本应用，打开“" + appName + "”";
    }

    public static void thirdAppJumpLog(String url, String type, Map<String, Object> extra) {
        Map<String, Object> map = new HashMap<>();
        if (extra != null) {
            map.putAll(extra);
        }
        map.put("url", url);
        map.put("type", type);
        UBTLogUtil.logDevTrace("o_third_app_jump", map);
    }
}
