/*
 * Requests the media picker permissions through CTPermissionHelper and reports the outcome to a
 * listener. When access is granted and the caller asked for it, a request for
 * ACCESS_MEDIA_LOCATION follows. That follow-up runs on the UI thread and needs API 29 or later,
 * an attached fragment and the remote config switch. Each path through the follow-up ends in one
 * metric event that records the current media location permission state and which branch produced
 * it.
 */
package ctrip.base.ui.mediatools.selector.util;

import android.Manifest;
import android.os.Build;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class CTMediaSelectorPermissionsUtil {
    public interface MediaSelectorPermissionsResultListener {
        void onPermissionsResult(boolean permissionsResult);
    }

    /**
     * The listener hears the picker result before any location request starts; any error from the
     * helper is reported as not granted, and a null listener is allowed.
     */
    public static void requestMediaPickerPermissions(Fragment fragment, boolean needMediaLocation, MediaSelectorPermissionsResultListener permissionResultListener) {
        CTPermissionHelper.requestPermissionsByFragment(fragment, CTMediaToolsPermissionsUtil.getOpenMediaPickerPermissions(), new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                boolean permissionsGranted = CTMediaToolsPermissionsUtil.checkResultPermissions(results);
                if (permissionResultListener != null) {
                    permissionResultListener.onPermissionsResult(permissionsGranted);
                }
                // Location is asked for only after the picker permissions are granted, so a denial
                // never leads to a second prompt.
                if (permissionsGranted && needMediaLocation) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkMediaLocationPermissionsIfNeed(fragment);
                        }
                    });
                }
            }

            @Override
            public void onPermissionsError(String errorMsg, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                if (permissionResultListener != null) {
                    permissionResultListener.onPermissionsResult(false);
                }
            }
        });
    }

    /**
     * Skips the request and logs NoRequest when the fragment is null or detached, the device is
     * below API 29, or the config switch is off.
     */
    private static void checkMediaLocationPermissionsIfNeed(Fragment fragment) {
        if (fragment != null && fragment.getActivity() != null
                && Build.VERSION.SDK_INT >= 29 && CTMediaSelectorMCDConfigUtil.needRequestMediaLocationPermissions()) {
            CTPermissionHelper.requestPermissionsByFragment(fragment, new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION}, false, new CTPermissionHelper.CTPermissionCallback() {
                // Both outcomes only log, and the logged value comes from a fresh permission check
                // rather than from the results passed in.
                @Override
                public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                    logMediaLocationPermissionsResult("onPermissionCallback");
                }

                @Override
                public void onPermissionsError(String errorMsg, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                    logMediaLocationPermissionsResult("onPermissionsError");
                }
            });
        } else {
            logMediaLocationPermissionsResult("NoRequest");
        }
    }

    /**
     * Below API 29 the code is fixed at 1, so older devices count as having the permission. On 29
     * and later it is 1 when held and 0 when not, and it is sent both as the metric value and as a
     * tag.
     */
    private static void logMediaLocationPermissionsResult(String resultMessage) {
        int permissionCode = 1;
        if (Build.VERSION.SDK_INT >= 29) {
            permissionCode = CTMediaToolsPermissionsUtil.checkHasPermissions(new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION}) ? 1 : 0;
        }
        Map<String, Object> logMap = new HashMap<>();
        logMap.put("hasMediaLocationPermissions", permissionCode);
        logMap.put("resultFrom", resultMessage);
        UBTLogUtil.logMetric("o_pic_select_medialocation_permissions_result", permissionCode, logMap);
    }

    /**
     * Checks the same permission list that requestMediaPickerPermissions asks for, without
     * prompting the user.
     */
    public static boolean hasMediaPickerPermissions() {
        return CTMediaToolsPermissionsUtil.checkHasPermissions(CTMediaToolsPermissionsUtil.getOpenMediaPickerPermissions());
    }
}
