/*
 * Tells the listener whether files may be written. On Android 10 and up, or when the permission is
 * already granted, the answer is true and comes synchronously. Otherwise the permission is
 * requested through CTPermissionHelper, and the answer comes from its callback.
 */
package ctrip.base.ui.videoplayer.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import ctrip.android.basebusiness.permission.CTPermissionHelper;

/**
 * Write access for saving a played video to the gallery: Android 10 and up save through
 * MediaStore without it; below, WRITE_EXTERNAL_STORAGE is asked for.
 */
public class CTVideoPlayerPermissionUtil {

    public interface OnCheckHasWriteFilePermission {
        void onPermissionCheck(boolean hasPermission);
    }

    public static void checkHasWriteFilePermission(final Activity activity, final OnCheckHasWriteFilePermission listener) {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Both the activity and the listener must not be null here, since both are used without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionCheck(true);
            return;
        }
        CTPermissionHelper.requestPermissions(activity, new String[]{permission}, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                // Re-reads the real grant after the request instead of trusting permissionResults,
                // so the answer matches the current system state.
                listener.onPermissionCheck(ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
            }

            @Override
            public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                // A request that ends in error counts as denied.
                listener.onPermissionCheck(false);
            }
        });
    }
}
