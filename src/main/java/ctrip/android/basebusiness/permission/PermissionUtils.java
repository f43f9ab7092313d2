/*
 * Answers whether permissions are held or would be explained by the system, and whether
 * notifications are on. The two sort methods clear and refill class-wide lists, which the getters
 * copy out, so a getter reads whatever the latest sort left. Sorts and getters share the class
 * lock, but a sort by another caller between your sort and your read replaces the lists.
 * permissionMap is a fixed lookup filled once when the class loads.
 */
package ctrip.android.basebusiness.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Permission checks. sortGrantedAndDeniedPermissions and sortUnshowPermission fill the lists that
 * the getters read back, for the request being prepared.
 */
public class PermissionUtils {

    /** Function names that H5 and CRN pages ask about, and the permission each needs. */
    public static final Map<String, String> permissionMap = new HashMap<>();

    static {
        // Keys are function names as the pages send them; a name not listed has no entry, so get
        // returns null for it.
        permissionMap.put("system.app.getLocation", Manifest.permission.ACCESS_FINE_LOCATION);
        permissionMap.put("shooting.openCamera", Manifest.permission.CAMERA);
    }

    /**
     * Shared by every caller; only the sort methods write them, each clearing its own list first.
     */
    private static final List<String> grantedPermissions = new ArrayList<>();
    private static final List<String> deniedPermissions = new ArrayList<>();
    private static final List<String> unshowedPermissions = new ArrayList<>();

    /**
     * An empty permissions array passes the loop and returns true, while a null context, a null
     * array or any null entry gives false.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (permission == null || ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the system would explain any of the permissions before asking again. */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        if (activity == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (permission != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null context makes hasSelfPermissions false, so every name lands in the denied list; a
     * null array leaves both lists empty.
     */
    public static synchronized void sortGrantedAndDeniedPermissions(Context context, String... permissions) {
        grantedPermissions.clear();
        deniedPermissions.clear();
        if (permissions == null) {
            return;
        }
        for (String permission : permissions) {
            if (hasSelfPermissions(context, permission)) {
                grantedPermissions.add(permission);
            } else {
                deniedPermissions.add(permission);
            }
        }
    }

    /** Keeps, of the given denied permissions, those the system will not explain (blocked or never asked). */
    public static synchronized void sortUnshowPermission(Activity activity, String... permissions) {
        unshowedPermissions.clear();
        if (permissions == null) {
            return;
        }
        for (String permission : permissions) {
            // With a null activity the check is false for every name, so all of them count as
            // unshowed.
            if (!shouldShowRequestPermissionRationale(activity, permission)) {
                unshowedPermissions.add(permission);
            }
        }
    }

    /**
     * A copy, so the caller may change it without touching the shared list.
     */
    public static synchronized List<String> getGrantedPermissions() {
        return new ArrayList<>(grantedPermissions);
    }

    public static synchronized List<String> getDeniedPermissions() {
        return new ArrayList<>(deniedPermissions);
    }

    public static synchronized List<String> getUnshowedPermissions() {
        return new ArrayList<>(unshowedPermissions);
    }

    public static boolean areNotificationsEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
