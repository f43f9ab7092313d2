package ctrip.android.pkg.util;

import org.json.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

/** Package switches from the mobile config category "PackageV3Config"; off unless set. */
public class PackageV3Config {
    private static JSONObject config() {
        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("PackageV3Config");
        JSONObject json = model == null ? null : model.configJSON();
        return json == null ? new JSONObject() : json;
    }

    public static boolean enableOfficeHermesCompile() {
        return config().optBoolean("enableOfficeHermesCompile", false);
    }

    public static boolean enableDeleteOfficeHermes() {
        return config().optBoolean("enableDeleteOfficeHermes", false);
    }

    public static boolean useHermesDiff(String productName) {
        return config().optBoolean("useHermesDiff", false);
    }

    /** packages below this size (KB) may be patched with a Hermes diff */
    public static long hermesDiffSize() {
        return config().optLong("hermesDiffSize", 0);
    }

    public static boolean shouldUseShareWorkForProudct(String productName) {
        return config().optBoolean("shareWork", false);
    }

    public static boolean enableShareWorkMerge(String productName) {
        return config().optBoolean("shareWorkMerge", false);
    }

    /** archive type of the product's packages ("zip" or "7z") */
    public static String getZipTypeByModuleName(String productName) {
        return config().optString("zipType", "zip");
    }
}
