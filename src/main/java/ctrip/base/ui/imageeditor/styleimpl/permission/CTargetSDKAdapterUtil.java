/*
 * Answers whether both the running Android version and the app's declared targetSdkVersion reach
 * API 33, 34 or 35. Each combined check needs both conditions true, so an app targeting 34 on an
 * API 35 device passes the 34 and 33 checks but not the 35 check.
 */
package ctrip.base.ui.imageeditor.styleimpl.permission;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import ctrip.foundation.FoundationContextHolder;

public class CTargetSDKAdapterUtil {
    public static boolean isSDKAndTargetSdkVersionAbove35(){
        return isSDKVersionAbove35() && isTargetSdkVersionAbove35();
    }


    public static boolean isSDKAndTargetSdkVersionAbove34(){
        return isSDKVersionAbove34() && isTargetSdkVersionAbove34();
    }

    static boolean isSDKAndTargetSdkVersionAbove33(){
        return isSDKVersionAbove33() && isTargetSdkVersionAbove33();
    }

    private static boolean isTargetSdkVersionAbove35(){
        return getTargetSdkVersion() >= 35;
    }

    private static boolean isTargetSdkVersionAbove34(){
        return getTargetSdkVersion() >= 34;
    }

    private static  boolean isTargetSdkVersionAbove33(){
        return getTargetSdkVersion() >= 33;
    }

    /**
     * Reads targetSdkVersion from the application context. If that lookup throws, 0 is returned,
     * which makes every target check, and so every combined check, false.
     */
    private static int getTargetSdkVersion() {
        int targetSdkVersion = 0;
        try {
            final ApplicationInfo info = FoundationContextHolder.getApplication().getApplicationInfo();
            targetSdkVersion = info.targetSdkVersion;
        } catch (Exception e) {
        }
        return targetSdkVersion;
    }

    private static boolean isSDKVersionAbove33(){
        return Build.VERSION.SDK_INT >= 33;
    }


    private static boolean isSDKVersionAbove34(){
        return Build.VERSION.SDK_INT >= 34;
    }

    private static boolean isSDKVersionAbove35(){
        return Build.VERSION.SDK_INT >= 35;
    }
}
