package ctrip.android.basebusiness.env;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import ctrip.foundation.FoundationContextHolder;

/**
 * What kind of build this is. The build id and build time come from the manifest meta-data
 * CTRIP_BUILD_ID and CTRIP_BUILD_TIME; a build time containing "BUILD" marks a release (MCD)
 * package, anything else a development one, and a run under Robolectric an automation package.
 */
public class Package {

    public enum ePackageBuildType {
        DEV, MCD, UNITTEST
    }

    public static String getPackageBuildID() {
        return metaData("CTRIP_BUILD_ID");
    }

    public static String getPackageBuildTime() {
        return metaData("CTRIP_BUILD_TIME");
    }

    public static boolean isMCDPackage() {
        return getPackageBuildTime().contains("BUILD");
    }

    /** A release package pointed at production. */
    public static boolean isMCDReleasePackage() {
        return isMCDPackage() && Env.isProductEnv();
    }

    public static boolean isDEVPackage() {
        return !isMCDPackage();
    }

    public static boolean isAutomationPackage() {
        return "TRUE".equalsIgnoreCase(System.getenv("ROBOLECTRIC"));
    }

    public static boolean isAutomationPackageOld() {
        return isAutomationPackage();
    }

    private static String metaData(String key) {
        Context context = FoundationContextHolder.getContext();
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get(key) != null) {
                    return String.valueOf(info.metaData.get(key));
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return "";
    }
}
