/*
 * Supplies the Android permission names that the media tools request for the media picker, camera
 * and audio, and checks whether they are granted. The read permissions depend on both the device
 * API level and the app's target SDK. Only when both are at least 33 does it ask for the separate
 * image and video permissions; otherwise it asks for external storage read. Grant checks use the
 * context held by FoundationContextHolder, and an array counts as granted only when each entry is.
 */
package ctrip.base.ui.mediatools.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.foundation.FoundationContextHolder;

/**
 * Title: CTMediaToolsPermissionsUtil
 * Description: 权限工具类
 */
public class CTMediaToolsPermissionsUtil {

    /**
     * 打开媒体库权限
     */
    public static String[] getOpenMediaPickerPermissions() {
        return getOpenReadFilePermissions();
    }

    private static String[] getOpenReadFilePermissions() {
        // Example: a device on API 34 running an app that targets 32 still gets
        // READ_EXTERNAL_STORAGE, because both versions must reach 33.
        if (isSDKAndTargetSdkVersionAbove33()) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            return new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    public static String[] getOpenCameraPermissions() {
        return new String[]{
                Manifest.permission.CAMERA};
    }

    public static String[] getAudioPermissions() {
        return new String[]{
                Manifest.permission.RECORD_AUDIO
        };
    }

    /**
     * Checks grant codes from a finished request. A null array or any null entry fails. An empty
     * array passes, because the loop finds nothing to reject.
     */
    public static boolean checkResultPermissions(final CTPermissionHelper.PermissionResult[] permissionResults) {
        if (null == permissionResults) {
            return false;
        }
        for (CTPermissionHelper.PermissionResult permissionResult : permissionResults) {
            if (null == permissionResult) {
                return false;
            }
            int grantResult = permissionResult.grantResult;
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first missing permission. A null array returns false and an empty array returns
     * true.
     */
    public static boolean checkHasPermissions(String[] permissions) {
        if (null == permissions) {
            return false;
        }
        for (String permission : permissions) {
            if (!checkHasPermission(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A missing context or a null permission name counts as not granted.
     */
    public static boolean checkHasPermission(String permission) {
        Context context = FoundationContextHolder.getContext();
        if (context == null || permission == null) {
            return false;
        }

        return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Copies a and then b into a new array of their combined length. A null argument throws
     * NullPointerException when its length is read.
     */
    public static String[] concatPermissionsArray(String[] a, String[] b) {
        String[] c = new String[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }


    public static boolean isSDKAndTargetSdkVersionAbove33() {
        return isSDKVersionAbove33() && isTargetSdkVersionAbove33();
    }

    public static boolean isTargetSdkVersionAbove33() {
        return (getTargetSdkVersion() >= 33);
    }

    /**
     * If the application or its info can't be read, the version stays 0, so every target-SDK check
     * in this class reports false.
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

    public static boolean isSDKVersionAbove33() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
