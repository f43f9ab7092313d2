/*
 * Starts the cover page through a chain of steps: argument checks, an asynchronous TX library
 * check, an optional read-file permission request, and finally the Intent launch. Each later step
 * checks again that the activity is still alive, because the steps before it may finish some time
 * later. The caller's callback is stored under a UUID and only that id is put in the Intent.
 * CTVideoCoverSelectActivity reads the callback by id and removes it once the page is finishing.
 */
package ctrip.base.ui.videoeditorv2.cover;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.base.commoncomponent.config.MediaEditorConfig;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtilV2;
import ctrip.base.ui.mediatools.util.CTMediaToolsTargetSDKAdapterUtil;
import ctrip.base.ui.videoeditorv2.util.VideoEditorTXSDKLoader;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * Opens the cover page after the TX library check and, when needed, a file permission request.
 * Callbacks stay in a static map until the page closes, and only their random id travels in the
 * Intent.
 */
public class CTVideoCoverSelectManager {

    /**
     * Intent extra keys; the activity reads both back with the same constants.
     */
    public static final String COVER_SELECT_CALLBACK_ID_KEY = "cover_select_callback_id";

    public static final String COVER_SELECT_CONFIG_KEY = "cover_select_config_key";

    /**
     * Entries are added in openVideoCoverSelectAction and removed through
     * removeCallbackByCallbackId. A null callback may be stored, and get then returns null.
     */
    private static final HashMap<String, CTVideoCoverSelectCallback> callbacksMap = new HashMap<>();

    /**
     * Returns without any callback on a null or finishing activity, a null config, or an empty
     * asset path. A null callback is allowed; the page then just closes after a selection.
     */
    public static void openVideoCoverSelect(
            final Activity activity,
            final CTVideoCoverSelectConfig config,
            final CTVideoCoverSelectCallback coverSelectCallback
    ) {
        if (activity == null || activity.isFinishing() || config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.getAssetPath())) {
            return;
        }
        openVideoCheckTxSDK(activity, config, coverSelectCallback);
    }

    private static void openVideoCheckTxSDK(
            final Activity activity,
            final CTVideoCoverSelectConfig config,
            final CTVideoCoverSelectCallback coverSelectCallback
    ) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A false check result ends the flow silently. A true result loads the library and
        // licence, then posts the permission step to the UI thread.
        VideoEditorTXSDKLoader.checkTXSOExit(activity, new MediaEditorConfig.checkMediaEditorSDKListener() {
            @Override
            public void onResult(boolean check) {
                if (check) {
                    VideoEditorTXSDKLoader.loadTXSO();
                    VideoEditorTXSDKLoader.setTXSDKLicence();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openVideoCheckPermissions(activity, config, coverSelectCallback);
                        }
                    });
                }
            }
        });
    }

    private static void openVideoCheckPermissions(
            final Activity activity,
            final CTVideoCoverSelectConfig config,
            final CTVideoCoverSelectCallback coverSelectCallback
    ) {
        if (activity == null || activity.isFinishing() || config == null) {
            return;
        }

        // The read permission is requested only for a file that is not private and when the
        // SDK-and-target check is false. Otherwise the page opens directly.
        if (!ComponentApiProvideUtil.isPrivateFile(config.getAssetPath()) && !CTMediaToolsTargetSDKAdapterUtil.isSDKAndTargetSdkVersionAbove34()) {
            String[] filePermissions = CTMediaToolsPermissionsUtilV2.getOpenReadFilePermissions();
            CTPermissionHelper.requestPermissions(
                    activity,
                    filePermissions,
                    new CTPermissionHelper.CTPermissionCallback() {
                        @Override
                        public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                            // Checks the current grant state of the requested permissions rather
                            // than the results array. If they are still missing, the page is not
                            // opened.
                            if (CTMediaToolsPermissionsUtilV2.checkHasPermissions(filePermissions)) {
                                openVideoCoverSelectAction(activity, config, coverSelectCallback);
                            }
                        }

                        // Errors are ignored, so the page does not open and the caller gets no
                        // callback.
                        @Override
                        public void onPermissionsError(String errorMsg, String[] permissions, CTPermissionHelper.PermissionResult[] results) {

                        }
                    }
            );
        } else {
            openVideoCoverSelectAction(activity, config, coverSelectCallback);
        }
    }

    private static void openVideoCoverSelectAction(
            final Activity activity,
            final CTVideoCoverSelectConfig config,
            final CTVideoCoverSelectCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        // the callback is kept under a random id that the page later uses to look it up
        String tempKey = UUID.randomUUID().toString();
        callbacksMap.put(tempKey, callback);
        intent.putExtra(COVER_SELECT_CALLBACK_ID_KEY, tempKey);
        // The config is passed as a Serializable extra, and the activity casts it back to
        // CTVideoCoverSelectConfig.
        intent.putExtra(COVER_SELECT_CONFIG_KEY, config);
        intent.setClass(activity, CTVideoCoverSelectActivity.class);
        activity.startActivity(intent);
    }

    /**
     * A null id returns null without touching the map.
     */
    public static CTVideoCoverSelectCallback getCallbackByCallbackId(String callbackId) {
        if (callbackId != null) {
            return callbacksMap.get(callbackId);
        }
        return null;
    }

    /**
     * The activity calls this from onDestroy only when it is finishing, so the callback survives a
     * recreation.
     */
    static void removeCallbackByCallbackId(String callbackId) {
        if (callbackId != null) {
            callbacksMap.remove(callbackId);
        }
    }
}
