/*
 * Reports whether the device's API level and the app's target SDK are each 33 (TIRAMISU) or
 * higher. Permission code combines the two checks.
 */
package ctrip.base.commoncomponent.util;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import ctrip.foundation.FoundationContextHolder;

/**
 * 组件适配Target SDK的工具类
 */
public class CTComponentTargetSDKAdapterUtil {

    public static boolean isSDKAndTargetSdkVersionAbove33() {
        return isSDKVersionAbove33() && isTargetSdkVersionAbove33();
    }

    public static boolean isSDKVersionAbove33() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isTargetSdkVersionAbove33() {
        return getTargetSdkVersion() >= Build.VERSION_CODES.TIRAMISU;
    }

    private static int getTargetSdkVersion() {
        // Stays 0 if the application or its info cannot be read, so isTargetSdkVersionAbove33 then
        // returns false.
        int ret = 0;
        try {
            ApplicationInfo applicationInfo = FoundationContextHolder.getApplication().getApplicationInfo();
            ret = applicationInfo.targetSdkVersion;
        } catch (Exception ignored) {
        }
        return ret;
    }

}
