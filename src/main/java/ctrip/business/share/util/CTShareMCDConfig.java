/*
 * Reads feature switches from the mobile config category shareConfig, parsing its content as JSON
 * again on every call. Any thrown error, or missing or empty content, yields null, and each switch
 * then falls back to true. A config that lacks the key also gives true.
 */
package ctrip.business.share.util;

import android.text.TextUtils;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

import org.json.JSONObject;

public class CTShareMCDConfig {

    private static JSONObject getConfig() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("shareConfig");
            if (model != null && !TextUtils.isEmpty(model.configContent)) {
                JSONObject json = new JSONObject(model.configContent);
                return json;
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    static boolean keepOneTempFile() {
        JSONObject config = getConfig();
        if(config != null) {
            return config.optBoolean("keepOneTempFile", true);
        }
        return true;
    }

    public static boolean userShareEmailV2() {
        JSONObject config = getConfig();
        if(config != null) {
            return config.optBoolean("userShareEmailV2", true);
        }
        return true;
    }

}
