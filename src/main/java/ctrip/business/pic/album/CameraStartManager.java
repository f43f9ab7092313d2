/*
 * Opens the camera from an Activity or a Fragment once camera permissions are granted, choosing
 * between the system camera and CameraFilterActivity from the config. Both entry points do nothing
 * when the host or the config is null, or when permissions are still missing after the request.
 * For CameraFilterActivity the callback is stored in a static map under a timestamp id sent in the
 * intent, to be looked up and removed by id later. A launch within 500 ms of the previous accepted
 * one is dropped, and each launch records an o_camera_call log.
 */
package ctrip.business.pic.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtilV2;
import ctrip.business.pic.album.camera.SystemCameraHoldCall;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.core.CameraFilterCallback;
import ctrip.business.pic.album.ui.CameraFilterActivity;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class CameraStartManager {
    public static void start(final Activity activity, final AlbumFilterConfig config, final CameraFilterCallback callback) {
        if (activity != null && config != null) {
            final String[] permissionsRequest = CTMediaToolsPermissionsUtilV2.getOpenCameraPermissions();
            CTPermissionHelper.requestPermissions(activity,
                    permissionsRequest, new CTPermissionHelper.CTPermissionCallback() {
                        @Override
                        public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                            // Permissions are re-checked against the requested list rather than
                            // the callback arrays. If any is still missing, nothing starts and the
                            // callback is neither stored nor invoked.
                            if (CTMediaToolsPermissionsUtilV2.checkHasPermissions(permissionsRequest)) {
                                startAction(activity, activity, config, callback);
                            }
                        }

                        @Override
                        public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {

                        }
                    });

        }
    }

    public static void start(final Fragment fragment, final AlbumFilterConfig config, final CameraFilterCallback callback) {
        if (fragment != null && config != null) {
            final String[] permissionsRequest = CTMediaToolsPermissionsUtilV2.getOpenCameraPermissions();
            CTPermissionHelper.requestPermissionsByFragment(fragment, permissionsRequest, new CTPermissionHelper.CTPermissionCallback() {
                @Override
                public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                    if (CTMediaToolsPermissionsUtilV2.checkHasPermissions(permissionsRequest)) {
                        startAction(fragment, fragment.getContext(), config, callback);
                    }

                }

                @Override
                public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {

                }
            });

        }
    }

    private static void startAction(Object targetObj, Context context, AlbumFilterConfig config, CameraFilterCallback callBack) {
        // The guard runs after permission is granted, so it covers both entry points and both
        // camera kinds.
        if (isFastDoubleClick()) {
            return;
        }
        Activity activity = null;
        // The system camera gets the callback directly, without the map, and ignores any request
        // code. A Fragment with no activity passes null on.
        if (config.isSystemCamera()) {
            if (targetObj instanceof Activity) {
                activity = (Activity) targetObj;
            } else if (targetObj instanceof Fragment) {
                activity = ((Fragment) targetObj).getActivity();
            }
            callLog("system", config.getLogMap());
            SystemCameraHoldCall.startSystemCamera(activity, callBack);
            return;
        }
        // Two launches in the same millisecond would share a key, but the 500 ms guard only lets a
        // same-millisecond second call through when the time difference is 0.
        String currentID = "" + System.currentTimeMillis();
        // A null callback is not stored, so a later lookup by this id returns null.
        if (callBack != null) {
            cameraCallbacksMap.put(currentID, callBack);
        }
        // A null request code launches with startActivity; otherwise startActivityForResult
        // delivers the result to the host's onActivityResult.
        Integer startRequestCode = config.getStartRequestCode();
        final Intent intent = new Intent(context, CameraFilterActivity.class);
        intent.putExtra("mFlterConfig", config);
        intent.putExtra("intent_id_key", currentID);
        if (targetObj instanceof Activity) {
            if (null == startRequestCode) {
                ((Activity) targetObj).startActivity(intent);
            } else {
                ((Activity) targetObj).startActivityForResult(intent, startRequestCode);
            }
        } else if (targetObj instanceof Fragment) {
            if (null == startRequestCode) {
                ((Fragment) targetObj).startActivity(intent);
            } else {
                ((Fragment) targetObj).startActivityForResult(intent, startRequestCode);
            }
        }

        callLog("custom", config.getLogMap());
    }

    /**
     * Copies the config's map so the original is not changed. type, CTUnified and AvailableMemory
     * overwrite any same-named keys.
     */
    private static void callLog(String type, Map map) {
        Map<String, Object> logMap = new HashMap<>();
        if (map != null) {
            logMap.putAll(map);
        }
        logMap.put("type", type);
        logMap.put("CTUnified", true);
        logMap.put("AvailableMemory", String.valueOf(DeviceUtil.getAvailableMemory()));
        UBTLogUtil.logAction("o_camera_call", logMap);
    }

    private static final HashMap<String, CameraFilterCallback> cameraCallbacksMap = new HashMap<>();

    public static CameraFilterCallback getCallbackByIntentId(String intentID) {
        if (intentID != null) {
            return cameraCallbacksMap.get(intentID);
        }
        return null;
    }

    public static void removeCallbackByIntentId(String intentID) {
        if (intentID != null) {
            cameraCallbacksMap.remove(intentID);
        }
    }

    // 最近一次点击的时间
    private static long lastClickTime = 0;

    // 是否快速点击
    private static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        //时间间隔 500ms以内可认为是快速点击
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
