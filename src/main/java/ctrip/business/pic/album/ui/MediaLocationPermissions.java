/*
 * Asks for the ACCESS_MEDIA_LOCATION runtime permission when the conditions allow it. Whether or
 * not a request is made, it logs a metric of the resulting permission state and then calls the
 * callback once. The callback runs on all three paths, so callers can continue their flow from it
 * without tracking whether a dialog appeared.
 */
package ctrip.business.pic.album.ui;

import android.os.Build;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsLogApiProvider;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtilV2;

import java.util.HashMap;
import java.util.Map;

class MediaLocationPermissions {
    /**
     * 检查媒体位置权限并动态申请
     */
    static void checkMediaLocationPermissionsIfNeed(Fragment fragment, OnMediaLocationPermissionsCallback callback) {
        // 权限申请
        boolean isOpenAccessMediaLocation = fragment != null && fragment.getActivity() != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && PicSelectMCDConfig.needRequestMediaLocationPermissions();
        // The request is made only when the fragment is attached to an activity, the device runs
        // Android Q or later, and the remote config in PicSelectMCDConfig has not turned it off.
        if (isOpenAccessMediaLocation) {
            CTPermissionHelper.requestPermissionsByFragment(fragment
                    , new String[]{"android.permission.ACCESS_MEDIA_LOCATION"}, false, new CTPermissionHelper.CTPermissionCallback() {
                        @Override
                        public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                            logMediaLocationPermissionsResult("onPermissionCallback");
                            if (callback != null) {
                                callback.onMediaLocationPermissionsResult();
                            }
                        }

                        @Override
                        public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                            logMediaLocationPermissionsResult("onPermissionsError");
                            if (callback != null) {
                                callback.onMediaLocationPermissionsResult();
                            }
                        }
                    });
        } else {
            // When no request is made, the outcome is still logged and the callback still runs, so
            // callers never wait for a result that would not arrive.
            logMediaLocationPermissionsResult("NoRequest");
            if (callback != null) {
                callback.onMediaLocationPermissionsResult();
            }
        }
    }

    private static void logMediaLocationPermissionsResult(String from) {
        // 媒体位置权限结果回收
        int hasMediaLocationPermissions = 1;
        // This permission does not exist before Android Q, so older devices are counted as having
        // it, with a value of 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasMediaLocationPermissions = CTMediaToolsPermissionsUtilV2.checkHasPermissions(new String[]{"android.permission.ACCESS_MEDIA_LOCATION"}) ? 1 : 0;
        }
        Map<String, Object> logMap = new HashMap<>();
        logMap.put("hasMediaLocationPermissions", hasMediaLocationPermissions);
        logMap.put("resultFrom", from);
        // The 1 or 0 is sent both as the metric value and inside the map, and the map also records
        // which path led here.
        CTMediaToolsLogApiProvider.logMetric("o_pic_select_medialocation_permissions_result", hasMediaLocationPermissions, logMap);
    }
}
