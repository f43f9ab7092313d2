/*
 * Launches the system camera holder activity and keeps, in a static map, the callback each launch
 * reports to, keyed by the launch's millisecond timestamp passed as an intent extra. The holder
 * looks the callback up by that key when a result arrives and removes it in onDestroy.
 * startSystemCamera adapts the three-way SystemCameraCallback to a CameraFilterCallback by
 * building a TakePhotoResultInfo.
 */
package ctrip.business.pic.album.camera;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.business.pic.album.core.CameraFilterCallback;
import ctrip.business.pic.album.model.TakePhotoResultInfo;
import ctrip.business.pic.album.utils.AIbumImageUtils;

import java.util.HashMap;

/**
 * 系统相机
 */
public class SystemCameraHoldCall {
    /**
     * Static, so the callback stays reachable across the switch to the holder activity; an entry
     * leaves only through removeCameraCallback.
     */
    private static final HashMap<String, SystemCameraCallback> systemcCameraCallbacksMap = new HashMap<>();


    /**
     * 通过系统相机拍照
     */
    public static void startSystemCameraWithCallback(Activity activity, final SystemCameraCallback callback) {
        // A null activity or callback returns silently with no launch and no callback.
        if (activity == null || callback == null) {
            return;
        }
        // Two launches in the same millisecond share a key, so the later put replaces the earlier
        // callback.
        String intentId = System.currentTimeMillis() + "";
        systemcCameraCallbacksMap.put(intentId, callback);
        // start activity
        Intent intent = new Intent(activity, SystemCameraHoldActivity.class);
        intent.putExtra("intent_id_key", intentId);
        if (activity instanceof CtripBaseActivity) {
            ((CtripBaseActivity) activity).ignoreDefaultAnim(true);
        }
        activity.startActivity(intent);
    }


    /**
     * A null id returns null instead of querying the map.
     */
    public static SystemCameraCallback getCallbackByIntentId(String intentId) {
        if (intentId != null) {
            return systemcCameraCallbacksMap.get(intentId);
        }
        return null;
    }

    public static void removeCameraCallback(String intentId) {
        if (intentId != null) {
            systemcCameraCallbacksMap.remove(intentId);
        }
    }


    /**
     * 兼容 callback
     */
    public static void startSystemCamera(Activity activity, final CameraFilterCallback callback) {
        SystemCameraHoldCall.startSystemCameraWithCallback(activity, new SystemCameraCallback() {
            @Override
            public void onDone(String originalImage, String compressedImage) {
                long millis = System.currentTimeMillis();
                TakePhotoResultInfo takePhotoResultInfo = new TakePhotoResultInfo();
                // An empty compressed path falls back to the original; on the direct-return path
                // both arguments are the same path anyway.
                takePhotoResultInfo.setCameraImagePath(TextUtils.isEmpty(compressedImage) ? originalImage : compressedImage);
                takePhotoResultInfo.setOriginalImagePath(originalImage);
                // Both dates are the time the callback runs, not timestamps read from the file.
                takePhotoResultInfo.setCreationDate(millis);
                takePhotoResultInfo.setModificationDate(millis);
                takePhotoResultInfo.setOriginalFileName(AIbumImageUtils.getOriginalFileNameFromPath(originalImage));
                takePhotoResultInfo.setCoordinate(AIbumImageUtils.getCurrentLocationCoordinateInfo());

                if (callback != null) {
                    callback.onResult(takePhotoResultInfo);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    // An error reaches the caller through onResult as well, carrying a freshly
                    // constructed TakePhotoResultInfo whose fields are not set here.
                    callback.onResult(new TakePhotoResultInfo());
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }


    /**
     * Package-private: outside code uses startSystemCamera with a CameraFilterCallback, and onDone
     * receives the original path first, then the processed one.
     */
    interface SystemCameraCallback {
        void onDone(String originalImage, String compressedImage);

        void onCancel();

        void onError();
    }
}
