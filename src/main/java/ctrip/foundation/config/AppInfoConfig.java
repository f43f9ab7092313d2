package ctrip.foundation.config;

import android.text.TextUtils;

import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

/**
 * Get and set app config info, such as User ID, User language, application id, etc.
 */

@ProguardKeep
public class AppInfoConfig {
    /**
     * These static fields are set through the setters below and shared across the process; each
     * getter returns null until its setter has run.
     */
    private static String appId;
    private static String appInnerCode;
    private static String appVersionName;
    private static String packageName;
    private static String sourceId;
    private static String systemCode;
    private static String appTagStr;
    private static String userAgent;

    /**
     * Obtain device ID
     */
    public static String getDeviceId() {
        // The provider's device ID wins when it is non-empty; a missing provider or an empty ID
        // falls back to DeviceUtil.
        if (FoundationLibConfig.getBaseInfoProvider() != null && !TextUtils.isEmpty(FoundationLibConfig.getBaseInfoProvider().getDeviceId())) {
            return FoundationLibConfig.getBaseInfoProvider().getDeviceId();
        } else {
            return DeviceUtil.getDeviceID();
        }
    }

    /**
     * Obtain user group label
     */
    public static String getAppTagStr() {
        // A blank tag, including one never set, reads as "Ctrip".
        if (StringUtil.isBlank(appTagStr)) {
            return "Ctrip";
        }
        return appTagStr;
    }

    /**
     * Obtain browser UA information
     */
    public static String getAppUserAgent() {
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        return DeviceUtil.getUserAgent();
    }

    /**
     * Obtain User ID
     */
    public static String getUserId() {
        // Unlike getDeviceId, this and the provider getters below do not check for a provider, so
        // they throw NullPointerException if called before one is registered.
        return FoundationLibConfig.getBaseInfoProvider().getUserId();
    }


    /**
     * Obtain current Client ID
     */
    public static String getClientId() {
        return FoundationLibConfig.getBaseInfoProvider().getClientID();
    }


    /**
     * Obtain app language
     */
    public static String getAppLanguage() {
        return FoundationLibConfig.getBaseInfoProvider().getLanguage();
    }

    /**
     *Obtain user authentication information
     */
    public static String getUserAuth() {
        return FoundationLibConfig.getBaseInfoProvider().getUserAuth();
    }

    /**
    @return Current user's token
     */
    public static String getUserSAuth() {
        return FoundationLibConfig.getBaseInfoProvider().getUserSAuth();
    }

    /**
     * Obtain VIP level of users
     */
    public static String getUserVipGrade() {
        return FoundationLibConfig.getBaseInfoProvider().getUserVipGrade();
    }

    /**
     *@return UDL number
     */
    public static String getUDL() {
        return FoundationLibConfig.getBaseInfoProvider().getUDL();
    }


    /**
     * @return DUID
     */
    public static String getDUID() {
        return FoundationLibConfig.getBaseInfoProvider().getDUID();
    }


    public static String getAppId() {
        return appId;
    }

    public static String getAppInnerCode() {
        return appInnerCode;
    }

    /**
     * Same field as getAppInnerCode; both names read one value.
     */
    public static String getAppInnerVersionCode() {
        return appInnerCode;
    }

    public static String getAppVersionName() {
        return appVersionName;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getSourceId() {
        return sourceId;
    }

    public static String getSystemCode() {
        return systemCode;
    }


    /**
     * Initialize AppID
     */
    public static void setAppId(String appId) {
        AppInfoConfig.appId = appId;
    }

    /**
     * Initialize Inner Version Code
     */
    public static void setAppInnerCode(String appInnerCode) {
        AppInfoConfig.appInnerCode = appInnerCode;
    }

    /**
     * Initialize Inner Version Code
     */
    public static void setAppInnerVersionCode(String appInnerCode) {
        // Writes the same field as setAppInnerCode, so whichever setter runs last wins.
        AppInfoConfig.appInnerCode = appInnerCode;
    }


    /**
     * Initialize Tag String of App for statistics
     */
    public static void setAppTagStr(String appTagStr) {
        AppInfoConfig.appTagStr = appTagStr;
    }

    /**
     * Initialize Browser UA information
     */
    public static void setAppUserAgent(String userAgent) {
        AppInfoConfig.userAgent = userAgent;
    }

    /**
     * Initialize App Version Name
     */
    public static void setAppVersionName(String appVersionName) {
        AppInfoConfig.appVersionName = appVersionName;
    }


    /**
     * set package name
     */
    public static void setPackageName(String packageName) {
        AppInfoConfig.packageName = packageName;
    }

    /**
     * set source id
     */
    public static void setSourceId(String sourceId) {
        AppInfoConfig.sourceId = sourceId;
    }

    /**
     * set system Code
     */
    public static void setSystemCode(String systemCode) {
        AppInfoConfig.systemCode = systemCode;
    }


}
