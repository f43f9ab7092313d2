package ctrip.android.login.manager;

import org.json.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager.CtripMobileConfigModel;

/**
 * Login switches from the mobile config category "LoginConfig", with their defaults when the
 * category or a key is missing.
 */
public class LoginConfig {
    public static final String FAT_GATEWAY_PREFIX_PATH = "restapi/soa2/";
    public static final String UAT_GATEWAY_PREFIX_PATH = "restapi/soa2/";
    public static final String PRO_GATEWAY_PREFIX_PATH = "restapi/soa2/";

    private static JSONObject config() {
        CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("LoginConfig");
        JSONObject json = model != null ? model.configJSON() : null;
        return json != null ? json : new JSONObject();
    }

    /** How often a failed ticket check is retried; 3 by default. */
    public static int getCheckLoginStatusRetryTimes() {
        return config().optInt("checkLoginStatusRetryTimes", 3);
    }

    /** Whether login services go through the TCP gateway paths; off by default. */
    public static boolean isSendServiceSupportTCPByLogin() {
        return config().optBoolean("sendServiceSupportTCP", false);
    }

    /** Whether the SIM one-click login may be offered; off by default. */
    public static boolean isSimLoginSwitch() {
        return config().optBoolean("simLoginSwitch", false);
    }
}
