/*
 * Starts the camera from a JSON request and returns the captured photo's paths as an org.json
 * object. takePhoto logs the request, parses it into AlbumFilterParams and passes it to
 * takePhotoImpl. takePhotoImpl builds an AlbumFilterConfig, chooses between the system camera and
 * the filter camera, and launches CameraStartManager on the UI thread. The camera result is turned
 * into the callback payload by buildCallbackJSONObject. The ratio and album-config mapping is
 * shared with SelectAlbumPluginUtil.
 */
package ctrip.business.plugin.util;

import android.app.Activity;
import android.text.TextUtils;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsLogApiProvider;
import ctrip.business.pic.album.CameraStartManager;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.core.CameraFilterCallback;
import ctrip.business.pic.album.model.TakePhotoResultInfo;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.model.CallbackImageInfo;
import ctrip.business.plugin.model.CallbackTakePhotoInfo;
import ctrip.business.plugin.model.SelectAlbumParams;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TakePhotoPluginUtil {

    public interface OnTakePhotoTaskCallback {
        void onResultCallback(JSONObject jsonObject);
    }

    public static void takePhoto(Activity activity, String jsonString, InvokFromPlatform invokFromPlatform,
                                 OnTakePhotoTaskCallback callback) {

        logTakePhotoInitParam(activity, jsonString, invokFromPlatform);

        SelectAlbumParams.AlbumFilterParams params = null;
        try {
            // parseObjectFromJsonString already catches its own exceptions, so bad JSON arrives as
            // null and the call ends without any callback.
            params = DataParseUtil.parseObjectFromJsonString(jsonString,
                    SelectAlbumParams.AlbumFilterParams.class);
        } catch (Exception e){
            e.printStackTrace();
        }

        takePhotoImpl(activity, params, callback);
    }

    private static void takePhotoImpl(Activity activity, SelectAlbumParams.AlbumFilterParams paramsSources,
                                      OnTakePhotoTaskCallback callback) {
        if (activity == null || paramsSources == null) {
            return;
        }

        // The system camera is used only when no usable ratio is given and both mask URLs are
        // empty. For example, ratios [1] select the filter camera, while no ratios and no masks
        // select the system camera. Either non-empty mask URL forces the filter camera even when
        // no ratio is given.
        boolean isSystemCamera = false;

        AlbumFilterConfig filterConfig = new AlbumFilterConfig();
        filterConfig.setBizType(paramsSources.biztype);

        ArrayList<AlbumFilterConfig.RATIO_STATE> list = SelectAlbumPluginUtil.transToRatioList(paramsSources.ratios);
        if (list != null && list.size() > 0) {
            filterConfig.setRatioState(list);
        } else {
            isSystemCamera = true;
        }
        if (!TextUtils.isEmpty(paramsSources.cameraMaskImageUrl)) {
            filterConfig.setCameraMaskImageUrl(paramsSources.cameraMaskImageUrl);
            isSystemCamera = false;
        }
        if (!TextUtils.isEmpty(paramsSources.cameraMaskCRNUrl)) {
            filterConfig.setCameraMaskCRNUrl(paramsSources.cameraMaskCRNUrl);
            isSystemCamera = false;
        }
        filterConfig.setImageTakePreConfig(paramsSources.imageTakePreConfigs);

        if(paramsSources.imageSelectedConfigs != null) {
            // Nested album settings reuse the selection mapping, with the view mode fixed to
            // images only.
            AlbumConfig albumConfig = SelectAlbumPluginUtil.transToNativeAlbumConfig(paramsSources.imageSelectedConfigs,
                    AlbumConfig.ViewMode.IMG);
            filterConfig.setImageSelectedConfigs(albumConfig);
        }

        // Effectively-final copy of the decision before it is stored on the filter config.
        final boolean isSystemCameraFiltered = isSystemCamera;

        filterConfig.setSystemCamera(isSystemCameraFiltered);

        // The launch is posted through ThreadUtils to the UI thread, so callers need not be on it
        // themselves.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CameraFilterCallback cameraFilterCallback = new CameraFilterCallback() {
                    @Override
                    public void onResult(TakePhotoResultInfo takePhotoResultInfo) {
                        // The base class's onResult runs first, then the caller's callback
                        // receives the serialized result.
                        super.onResult(takePhotoResultInfo);
                        if (callback != null) {
                            callback.onResultCallback(buildCallbackJSONObject(takePhotoResultInfo));
                        }
                    }
                };
                CameraStartManager.start(activity, filterConfig, cameraFilterCallback);
            }
        });
    }

    /**
     * originImage and filterImage both carry the camera image path; the separate original path
     * appears only in imagesInfo.
     */
    private static JSONObject buildCallbackJSONObject(TakePhotoResultInfo takePhotoResultInfo) {
        CallbackTakePhotoInfo takePhotoInfo = new CallbackTakePhotoInfo();
        CallbackTakePhotoInfo.ImagePathModel originPathModel = new CallbackTakePhotoInfo.ImagePathModel();
        originPathModel.imagePath = takePhotoResultInfo.getCameraImagePath();

        CallbackTakePhotoInfo.ImagePathModel filterImagePathModel = new CallbackTakePhotoInfo.ImagePathModel();
        filterImagePathModel.imagePath = takePhotoResultInfo.getCameraImagePath();

        CallbackTakePhotoInfo.ImagesModel imagesModel = new CallbackTakePhotoInfo.ImagesModel();
        imagesModel.originImage = originPathModel;
        imagesModel.filterImage = filterImagePathModel;
        takePhotoInfo.images = imagesModel;

        takePhotoInfo.imagesInfo = Collections.singletonList(buildCallbackImageInfoItem(takePhotoResultInfo));

        return DataParseUtil.getJSONObjectFromObj(takePhotoInfo);
    }

    private static CallbackImageInfo buildCallbackImageInfoItem(TakePhotoResultInfo takePhotoResultInfo) {
        CallbackImageInfo info = new CallbackImageInfo();
        info.imagePath = takePhotoResultInfo.getCameraImagePath();
        // Falls back to the camera path when the result has no original path, so the original path
        // is empty only if the camera path is too.
        info.originalImagePath = TextUtils.isEmpty(takePhotoResultInfo.getOriginalImagePath()) ? takePhotoResultInfo.getCameraImagePath() : takePhotoResultInfo.getOriginalImagePath();

        return info;
    }

    private static void logTakePhotoInitParam(Activity context, String params,InvokFromPlatform invokFromPlatform) {

        Map<String, Object> logMap = new HashMap<>();
        logMap.put("context_msg", context == null ? "context is null" : context.getClass().getName());
        logMap.put("params", params);
        logMap.put("callFromPlatform", invokFromPlatform != null ? invokFromPlatform.getName() : "");
        // Unlike the image-edit init log, this one also records CTUnified as a fixed true value.
        logMap.put("CTUnified", true);
        CTMediaToolsLogApiProvider.logDevTrace("o_bbz_take_photo_init_param",logMap);
    }
}
