/*
 * Runs the check-then-ask flow for runtime permissions from an activity or a fragment. Both check
 * methods find the permissions not yet held through PermissionUtils and answer at once when none
 * are missing. When the system would explain a missing one, they hand the missing ones to the
 * listener; otherwise they ask the system. The system's answer comes back later through the page,
 * which must pass it to onRequestPermissionsResult with the same listener to finish the flow.
 */
package ctrip.android.basebusiness.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission requests answered through the page's own onRequestPermissionsResult, which hands the
 * result to onRequestPermissionsResult here.
 */
public class PermissionsDispatcher {

    /**
     * Tells the listener at once when everything is granted; asks for the missing permissions, or
     * hands them to onShowRequestPermissionRationale when some were denied before.
     */
    public static void checkPermissions(Activity activity, int requestCode, PermissionListener listener, String... permissions) {
        if (activity == null || listener == null) {
            return;
        }
        // Only the missing names go on: with CAMERA granted and LOCATION not, missing is
        // [LOCATION], and the rationale check and the request see LOCATION alone.
        String[] missing = missing(activity, permissions);
        if (missing.length == 0) {
            // granted builds one PERMISSION_GRANTED entry per asked name, so the results line up
            // with permissions as a system answer would.
            listener.onPermissionsGranted(requestCode, granted(permissions.length), permissions);
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, missing)) {
            // This path always passes false for isForceDeniedAndDoNotAskAgain and makes no
            // request; the listener decides whether to ask.
            listener.onShowRequestPermissionRationale(requestCode, false, missing);
        } else {
            requestPermissions(activity, requestCode, missing);
        }
    }

    public static void checkPermissionsByFragment(Fragment fragment, int requestCode, PermissionListener listener, String... permissions) {
        if (fragment == null || fragment.getActivity() == null || listener == null) {
            return;
        }
        String[] missing = missing(fragment.getActivity(), permissions);
        if (missing.length == 0) {
            listener.onPermissionsGranted(requestCode, granted(permissions.length), permissions);
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), missing)) {
            listener.onShowRequestPermissionRationale(requestCode, false, missing);
        } else {
            requestPermissionsByFragment(fragment, requestCode, missing);
        }
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // An empty array is never sent, so asking for nothing does nothing.
        if (activity != null && permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static void requestPermissionsByFragment(Fragment fragment, int requestCode, String... permissions) {
        if (fragment != null && permissions != null && permissions.length > 0) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    /** Sorts the system's answer into granted or denied for the listener. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        if (listener == null) {
            return;
        }
        // An empty or short answer, such as the one the system gives when the request is
        // interrupted, goes to onPermissionsError instead of being read past its end.
        if (permissions == null || grantResults == null || permissions.length == 0 || grantResults.length < permissions.length) {
            listener.onPermissionsError(requestCode, grantResults, "request interrupted", permissions);
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionsGranted(requestCode, grantResults, permissions);
        } else {
            // Only the denied names are passed, but grantResults stays whole, so its indices match
            // the permissions array, not this list. For [CAMERA, LOCATION] with LOCATION denied,
            // the listener gets [LOCATION] with results of length two.
            listener.onPermissionsDenied(requestCode, grantResults, denied.toArray(new String[0]));
        }
    }

    private static String[] missing(Activity activity, String... permissions) {
        List<String> list = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!PermissionUtils.hasSelfPermissions(activity, permission)) {
                    list.add(permission);
                }
            }
        }
        return list.toArray(new String[0]);
    }

    private static int[] granted(int count) {
        int[] results = new int[count];
        for (int i = 0; i < count; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        return results;
    }
}
