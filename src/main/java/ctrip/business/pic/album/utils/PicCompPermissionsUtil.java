/*
 * Checks runtime permissions against the shared context from FoundationContextHolder. The array
 * form passes only if every listed permission is granted.
 */
package ctrip.business.pic.album.utils;

import android.content.Context;

import androidx.core.content.PermissionChecker;

import ctrip.foundation.FoundationContextHolder;

public class PicCompPermissionsUtil {

  public static boolean checkHasPermissions(String[] permissions) {
    // A null array counts as not granted, while an empty array passes because the loop has nothing
    // to reject.
    if (permissions == null) {
      return false;
    }
    for (String permission : permissions) {
      boolean permissionGranted = checkHasPermission(permission);
      if (!permissionGranted) {
        return false;
      }
    }
    return true;
  }

  public static boolean checkHasPermission(String permissionName) {

    Context context = FoundationContextHolder.getContext();
    // Without a context no check can run, so the permission is reported as not held.
    if (context == null) {
      return false;
    }

    boolean result = PermissionChecker.checkSelfPermission(context, permissionName)
        == PermissionChecker.PERMISSION_GRANTED;
    return result;
  }
}
