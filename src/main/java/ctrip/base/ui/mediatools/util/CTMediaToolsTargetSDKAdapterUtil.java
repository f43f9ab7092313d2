/*
 * Reports whether both the running Android version and the app's target SDK reach 33, 34 or 35;
 * the permission utilities use these checks to choose which permission sets to request. The target
 * SDK is read from the application held by FoundationContextHolder.
 */
package ctrip.base.ui.mediatools.util;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import ctrip.foundation.FoundationContextHolder;

public class CTMediaToolsTargetSDKAdapterUtil {


    public static boolean isSDKAndTargetSdkVersionAbove35() {
        // Both conditions must hold: a device on 35 with an app targeting 34 returns false here.
        return Build.VERSION.SDK_INT >= 35 && getTargetSdkVersion() >= 35;
    }


    public static boolean isSDKAndTargetSdkVersionAbove34() {
        return Build.VERSION.SDK_INT >= 34 && getTargetSdkVersion() >= 34;
    }


    public static boolean isSDKAndTargetSdkVersionAbove33() {
        return isSDKVersionAbove33() && isTargetSdkVersionAbove33();
    }

    public static boolean isTargetSdkVersionAbove33() {
        return (getTargetSdkVersion() >= 33);
    }


    /**
     * Falls back to 0 when the application or its info can't be read, which makes every target-SDK
     * check false.
     */
    private static int getTargetSdkVersion() {
        int targetSdkVersion = 0;
        try {
            final ApplicationInfo info = FoundationContextHolder.getApplication()
                    .getApplicationInfo();
            targetSdkVersion = info.targetSdkVersion;
        } catch (Exception e) {
        }

        return targetSdkVersion;
    }

    public static boolean isSDKVersionAbove33() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
