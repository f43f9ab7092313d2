/*
 * Builds the Android permission name arrays that components request before opening the image
 * picker, camera, video recorder or file writes, and checks whether they are granted. The storage
 * entries depend on CTComponentTargetSDKAdapterUtil. Checks use the app context from
 * FoundationContextHolder.
 */
package ctrip.base.commoncomponent.util;

import android.content.Context;

import androidx.core.content.PermissionChecker;

import ctrip.foundation.FoundationContextHolder;

/**
 * 组件业务权限
 */
public class CTComponentPermissionsUtil {

    /**
     * 打开图片选择器所需权限
     */
    public static String[] getOpenImagePickerPermissions() {
        // The image picker needs the same set as file writes.
        return getOpenWriteFilePermissions();
    }

    /**
     * 打开写文件相关操作的权限
     */
    public static String[] getOpenWriteFilePermissions() {
        // Only when both the device and the app target are at API 33 or higher are the two
        // media-read permissions used instead of the external storage pair.
        if (CTComponentTargetSDKAdapterUtil.isSDKAndTargetSdkVersionAbove33()) {
            return new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
        } else {
            return new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        }
    }

    /**
     * 打开相机所需权限
     */
    public static String[] getOpenCameraPermissions() {
        return new String[]{"android.permission.CAMERA"};
    }

    /**
     * 打开视频录制页所需权限
     */
    public static String[] getOpenVideoRecordPermissions() {
        return new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    }

    /**
     * 检查多个权限
     * @return 全部包含则返回true，不包含或空则返回false
     */
    public static boolean checkHasPermissions(String[] permissions) {
        // A null array is false. An empty array skips the loop and returns true.
        if (permissions == null) {
            return false;
        }
        // Stops at the first permission not granted.
        for (String permission: permissions) {
            if (!checkHasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查单个权限
     * @return true 已有该权限，false 没有该权限
     */
    public static boolean checkHasPermission(String permission) {
        Context context = FoundationContextHolder.getContext();
        // A missing context or a null name counts as not granted.
        return context != null && permission != null
                && PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Returns array1's entries followed by array2's. For example, lengths 2 and 1 give a new array
     * of 3. Duplicates are kept, and a null argument throws NullPointerException on its length.
     */
    public static String[] concatPermissionsArray(String[] array1, String[] array2) {
        String[] permissionsArray = new String[array1.length + array2.length];
        java.lang.System.arraycopy(array1, 0, permissionsArray, 0, array1.length);
        java.lang.System.arraycopy(array2, 0, permissionsArray, array1.length, array2.length);
        return permissionsArray;
    }

}
