/*
 * Starts the multi-image editor activity from a caller's activity and asks for storage permission
 * first when it is needed. setupImagesMultiEdit checks its inputs and uses containsPublicFile to
 * decide whether a permission request must come before startIntent. startIntent stores the
 * caller's callback in a static map under a generated ID, and the intent carries that ID together
 * with the config. The editor activity later fetches and removes the callback through the two
 * package-level lookup methods, so the map holds each callback from launch until the activity
 * clears it.
 */
package ctrip.base.ui.imageeditor.multipleedit;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import ctrip.base.ui.imageeditor.externalapi.ImageEditorExternalApiProvider;
import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditConfig;
import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditImageModel;
import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditResult;
import ctrip.base.ui.imageeditor.multipleedit.model.CoverButtonClickInfo;
import ctrip.base.ui.imageeditor.styleimpl.permission.CTargetSDKAdapterUtil;
import ctrip.base.ui.imageeditor.styleimpl.permission.OnRequestPermissionsCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 多图编辑供外部调用的类
 */
public class CTMultipleImagesEditManager {
    public static final String CALLBACK_ID_KEY = "Callback_id";
    public static final String MULTIPLE_EDIT_CONFIG_KEY = "multiple_edit_config";
    /**
     * Keyed by the ID sent in the intent under CALLBACK_ID_KEY. The editor activity gets its
     * callback back through getCallbackByCallbackId and drops it when it finishes.
     */
    private final static HashMap<String, CTMultipleImagesEditCallback> callbacksMap = new HashMap<>();

    /**
     * Both methods have empty bodies, so a caller overrides only the events it cares about.
     */
    public abstract static class CTMultipleImagesEditCallback {
        public void onCoverButtonClick(CoverButtonClickInfo info) {

        }

        public void onResultCallback(CTMultipleImagesEditResult result) {

        }
    }

    /**
     * 设置图片编辑mConfig
     *
     * @param config   图片编辑配置
     */
    public static void setupImagesMultiEdit(Activity activity,
                                            CTMultipleImagesEditConfig config, CTMultipleImagesEditCallback callback) {
        // A missing or finishing activity, or a null config, ends the call silently, and the
        // callback is never called.
        if (activity == null || activity.isFinishing()) return;
        if (config == null) return;
        if (containsPublicFile(config.getImages()) &&
                !CTargetSDKAdapterUtil.isSDKAndTargetSdkVersionAbove34()) {//包含公共文件且不满足Android 14以上时，需先申请权限
            // If the user denies the request, nothing is started and the callback is neither
            // registered nor invoked.
            ImageEditorExternalApiProvider.doRequestPermissions(activity, ImageEditorExternalApiProvider.getOpenImagesEditorRequestPermissionsParam(), new OnRequestPermissionsCallback() {
                @Override
                public void onPermissionsResult(boolean granted) {
                    if (granted) {
                        startIntent(activity, config, callback);
                    }
                }
            });
        } else {
            startIntent(activity, config, callback);
        }
    }

    private static void startIntent(Activity activity,
                                    CTMultipleImagesEditConfig config, CTMultipleImagesEditCallback callback) {
        // The activity check is repeated because, on the permission path, this runs after an
        // asynchronous result, and the activity may have finished in the meantime.
        if (activity == null || activity.isFinishing()) return;
        Intent intent = new Intent();
        if (callback != null) {
            // The ID is the current time in milliseconds as text. Only a non-null callback is
            // stored; without one the intent carries no ID and the activity finds nothing to call.
            String ID = System.currentTimeMillis() + "";
            CTMultipleImagesEditManager.callbacksMap.put(ID, callback);
            intent.putExtra(CTMultipleImagesEditManager.CALLBACK_ID_KEY, ID);
        }
        // The config travels as an intent extra, so its type must be one that putExtra accepts,
        // such as Serializable or Parcelable.
        intent.putExtra(MULTIPLE_EDIT_CONFIG_KEY, config);
        intent.setClass(activity, CTMultipleImagesEditActivity.class);
        activity.startActivity(intent);
    }

    private static boolean containsPublicFile(ArrayList<CTMultipleImagesEditImageModel> images) {
        if (images != null) {
            for (CTMultipleImagesEditImageModel imageModel : images) {
                // Both the original path and the edited path are checked, and empty paths are
                // skipped. The first path that isPrivateFile rejects returns true at once. A null
                // list gives false.
                if (!TextUtils.isEmpty(imageModel.getImagePath())) {
                    if (!ImageEditorExternalApiProvider.isPrivateFile(imageModel.getImagePath())) {
                        return true;
                    }
                }
                if (!TextUtils.isEmpty(imageModel.getEditPath())) {
                    if (!ImageEditorExternalApiProvider.isPrivateFile(imageModel.getEditPath())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 通过callbackId获取相应的回调函数
     */
    public static CTMultipleImagesEditCallback getCallbackByCallbackId(String callbackId) {
        // A null ID returns null without touching the map.
        if (callbackId != null) {
            return CTMultipleImagesEditManager.callbacksMap.get(callbackId);
        }
        return null;
    }

    static void removeCallbackByCallbackId(String callbackId) {
        if (callbackId != null) {
            CTMultipleImagesEditManager.callbacksMap.remove(callbackId);
        }
    }
}
