/*
 * Starts the video editor and video recorder screens and hands each one its callback through a
 * static map rather than through the intent. Each start path first requests permissions through
 * CTPermissionHelper; the editor path can skip this. The matching Action method then stores the
 * callback under a timestamp id, puts the id and the config into intent extras, and launches the
 * activity. The get and remove methods let a holder of that id look up and release the callback;
 * entries stay in the maps until remove is called.
 */
package ctrip.base.ui.videoeditor;

import android.app.Activity;
import android.content.Intent;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtilV2;
import ctrip.base.ui.mediatools.util.CTMediaToolsTargetSDKAdapterUtil;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.config.VideoRecordConfig;
import ctrip.base.ui.videoeditor.interfaces.VideoEditCallBack;
import ctrip.base.ui.videoeditor.interfaces.VideoRecordCallBack;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class CTVideoEditStartManager {

    /**
     * Extra keys under which the config and the callback id travel in the launching intent.
     */
    public final static String VIDEO_RECORD_CONFIG_KEY = "video_record_config_key";
    public final static String VIDEO_EDIT_CONFIG_KEY = "video_edit_config_key";
    public final static String REQUEST_ID_KEY = "requestid_key";

    /**
     * Shared static state for all callers, keyed by the millisecond timestamp string made at
     * launch.
     */
    public static Map<String, VideoEditCallBack> videoEditCallbacks = new HashMap<String, VideoEditCallBack>();

    public static Map<String, VideoRecordCallBack> videoRecordCallBacks = new HashMap<String, VideoRecordCallBack>();

    public static void startVideoEdit(final Activity activity, VideoEditConfig videoEditConfig, VideoEditCallBack callBack) {
        // The permission request is skipped when isPrivateFile accepts the video path or the SDK
        // check above 34 passes; the editor then opens at once.
        if (CTMediaToolsExternalApiProvider.isPrivateFile(videoEditConfig.getVideoPath()) || CTMediaToolsTargetSDKAdapterUtil.isSDKAndTargetSdkVersionAbove34()) {
            startVideoEditAction(activity, videoEditConfig, callBack);
            return;
        }
        final VideoEditConfig finalVideoEditConfig = videoEditConfig;
        final VideoEditCallBack finalCallBack = callBack;
        final String[] permissionsRequest = CTMediaToolsPermissionsUtilV2.getOpenReadFilePermissions();
        CTPermissionHelper.requestPermissions(activity, permissionsRequest, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                // Checks the requested permissions again rather than reading permissionResults; if
                // any is still missing, nothing launches and this class never passes anything to
                // the caller's callBack.
                if(CTMediaToolsPermissionsUtilV2.checkHasPermissions(permissionsRequest))
                    startVideoEditAction(activity, finalVideoEditConfig, finalCallBack);
            }

            @Override
            public void onPermissionsError(String message, String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                // Errors are only logged, and the editor is not opened.
                LogUtil.e("requestPermissionsByFragment error. " + message);
            }
        });
    }

    private static void startVideoEditAction(Activity activity, VideoEditConfig videoEditConfig, VideoEditCallBack callBack){
        // A null or finishing activity drops the request, and the callback is not stored.
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            // The id is the current time in milliseconds as text, e.g. 1234 becomes "1234"; a
            // second launch in the same millisecond gets the same key, and put keeps only the
            // newer callback.
            String videoEditCallBackId = System.currentTimeMillis() + "";
            videoEditCallbacks.put(videoEditCallBackId, callBack);
            // Only the id travels in the intent; the callback itself stays in the static map.
            intent.putExtra(REQUEST_ID_KEY, videoEditCallBackId);
            intent.putExtra(VIDEO_EDIT_CONFIG_KEY, videoEditConfig);
            intent.setClass(activity, CTVideoEditorActivity.class);
            activity.startActivity(intent);
        }
    }

    public static VideoEditCallBack getVideoEditCallBackById(String callBackId) {
        // Returns null for an unknown or already removed id.
        return videoEditCallbacks.get(callBackId);
    }

    public static void removeVideoEditCallBackById(String requestId) {
        // A null id is skipped, and an unknown id changes nothing.
        if (requestId != null) {
            videoEditCallbacks.remove(requestId);
        }
    }

    /**
     * Unlike startVideoEdit, this always asks for the record permissions first and has no bypass.
     */
    public static void startVideoRecord(Activity activity, VideoRecordConfig videoRecordConfig, VideoRecordCallBack callBack) {
        final VideoRecordConfig finalvideoRecordConfig = videoRecordConfig;
        final VideoRecordCallBack finalCallBack = callBack;
        final String[] permissionsRequest = CTMediaToolsPermissionsUtilV2.getOpenVideoRecordPermissions();
        CTPermissionHelper.requestPermissions(activity, permissionsRequest, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                // If a permission is still missing after the request, recording does not start.
                if (CTMediaToolsPermissionsUtilV2.checkHasPermissions(permissionsRequest)) {
                    startVideoRecordAction(activity, finalvideoRecordConfig, finalCallBack);
                }
            }

            @Override
            public void onPermissionsError(String message, String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                // Errors are only logged, and the recorder is not opened.
                LogUtil.e("requestPermissionsByFragment error. " + message);
            }
        });
    }

    private static void startVideoRecordAction(Activity activity, VideoRecordConfig videoRecordConfig, VideoRecordCallBack callBack) {
        // A null or finishing activity drops the request before the callback is stored.
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            // Uses the same timestamp id scheme as the editor, but in the separate record map, so
            // equal ids in the two maps do not collide.
            String videoRecordCallBackId = System.currentTimeMillis() + "";
            videoRecordCallBacks.put(videoRecordCallBackId, callBack);
            intent.putExtra(REQUEST_ID_KEY, videoRecordCallBackId);
            intent.putExtra(VIDEO_RECORD_CONFIG_KEY, videoRecordConfig);
            intent.setClass(activity, CTVideoRecordActivity.class);
            activity.startActivity(intent);
        }
    }

    public static VideoRecordCallBack getVideoRecordCallBackById(String callBackId) {
        // Returns null for an unknown or already removed id.
        return videoRecordCallBacks.get(callBackId);
    }

    public static void removeVideoRecordCallBackById(String requestId) {
        // A null id is skipped, and an unknown id changes nothing.
        if (requestId != null) {
            videoRecordCallBacks.remove(requestId);
        }
    }
}
