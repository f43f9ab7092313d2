/*
 * Opens a camera configured from a JSON parameter string and turns the captured photo into an
 * org.json result for the caller. The public takePhoto parses the string with fastjson into
 * AlbumFilterParams. The private overload maps those fields onto an AlbumFilterConfig and starts
 * CameraStartManager on the UI thread. When the camera reports back, buildCallbackJSONObject
 * assembles the result and hands it to OnTakePhotoTaskCallback. Malformed input or a null activity
 * ends with no callback at all.
 */
package ctrip.business.plugin.task;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import ctrip.business.pic.album.CameraStartManager;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.core.CameraFilterCallback;
import ctrip.business.pic.album.model.TakePhotoResultInfo;
import ctrip.business.plugin.crn.module.NativePhotoModule;
import ctrip.business.plugin.model.SelectAlbumParams;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class TakePhotoTask {

    public static void takePhoto(final Activity activity, String params, final OnTakePhotoTaskCallback callback) {

        SelectAlbumParams.AlbumFilterParams paramsModel = null;

        try {
            // A parse failure is only logged and leaves paramsModel null, so the overload below
            // returns without calling back.
            paramsModel = JSONObject.parseObject(params, SelectAlbumParams.AlbumFilterParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        takePhoto(activity, paramsModel, callback);
    }


    private static void takePhoto(final Activity activity, SelectAlbumParams.AlbumFilterParams params, final OnTakePhotoTaskCallback callback) {
        // Nothing is started and the callback is never invoked here, so the caller receives no
        // result.
        if (activity == null || params == null) {
            return;
        }
        final AlbumFilterConfig filterConfig = new AlbumFilterConfig();
        filterConfig.setBizType(params.biztype);
        ArrayList<AlbumFilterConfig.RATIO_STATE> ratioStateList = NativePhotoModule.transToRatioList(params.ratios);
        // The system-camera flag stays true only when neither ratios nor a mask image is given.
        // For example, empty ratios and an empty mask URL give true, while any ratio entry or a
        // non-empty mask URL sets it to false.
        boolean canTakeAll = true;
        if (ratioStateList != null && ratioStateList.size() > 0) {
            filterConfig.setRatioState(ratioStateList);
            canTakeAll = false;
        }

        if (!TextUtils.isEmpty(params.cameraMaskImageUrl)) {
            filterConfig.setCameraMaskImageUrl(params.cameraMaskImageUrl);
            canTakeAll = false;
        }
        filterConfig.setSystemCamera(canTakeAll);
        filterConfig.setImageTakePreConfig(params.imageTakePreConfigs);

        // The start call is posted to the UI thread, so takePhoto itself may run on any thread;
        // filterConfig is final so the Runnable can capture it.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CameraStartManager.start(activity, filterConfig, new CameraFilterCallback() {
                    @Override
                    public void onResult(TakePhotoResultInfo resultInfo) {
                        super.onResult(resultInfo);

                        if (callback != null) {
                            callback.onResultCallback(buildCallbackJSONObject(resultInfo));

                        }
                    }
                });
            }
        });

    }


    /**
     * The result has the shape {"images": {"originImage": {...}, "filterImage": {...}},
     * "imagesInfo": [item]}. The two put blocks catch JSONException separately, so a failure in
     * the first still lets imagesInfo be added.
     */
    private static org.json.JSONObject buildCallbackJSONObject(TakePhotoResultInfo resultInfo) {

        org.json.JSONObject image = new org.json.JSONObject();
        try {
            image.put("originImage", buildOriginImageJSONObject(resultInfo));
            image.put("filterImage", buildFilterImageJSONObject(resultInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        org.json.JSONObject albumCallback = new org.json.JSONObject();
        try {
            albumCallback.put("images", image);

            // The CallbackImageInfo is serialized with JsonUtils and re-parsed as an org.json
            // JSONArray; the singleton list makes it a one-element array.
            JSONArray imagesInfo = new JSONArray(JsonUtils.toJson(Collections.singletonList(buildCallbackImageInfoItem(resultInfo))));
            albumCallback.put("imagesInfo", imagesInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return albumCallback;
    }

    /**
     * A null resultInfo yields an empty object here rather than an error.
     */
    private static org.json.JSONObject buildOriginImageJSONObject(TakePhotoResultInfo resultInfo) {
        org.json.JSONObject originJSONObject = new org.json.JSONObject();

        if (resultInfo != null) {
            try {
                originJSONObject.put("imagePath", resultInfo.getCameraImagePath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return originJSONObject;
    }

    private static org.json.JSONObject buildFilterImageJSONObject(TakePhotoResultInfo resultInfo) {
        //当前约定原图和滤镜后 图片同一个值
        org.json.JSONObject filterJSONObject = new org.json.JSONObject();

        if (resultInfo != null) {
            try {
                filterJSONObject.put("imagePath", resultInfo.getCameraImagePath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return filterJSONObject;
    }


    /**
     * For example, a camera path "a.jpg" with an empty original path yields imagePath and
     * originalImagePath both "a.jpg".
     */
    private static NativePhotoModule.CallbackImageInfo buildCallbackImageInfoItem(TakePhotoResultInfo resultInfo) {
        NativePhotoModule.CallbackImageInfo callbackImageInfo = new NativePhotoModule.CallbackImageInfo();
        callbackImageInfo.imagePath = resultInfo.getCameraImagePath();
        // Fall back to the camera image when no original image path is given
        callbackImageInfo.originalImagePath = TextUtils.isEmpty(resultInfo.getOriginalImagePath()) ? resultInfo.getCameraImagePath() : resultInfo.getOriginalImagePath();
        return callbackImageInfo;
    }


    /**
     * Called with the JSON built by buildCallbackJSONObject, on whichever thread delivers
     * CameraFilterCallback.onResult.
     */
    public interface OnTakePhotoTaskCallback {

        void onResultCallback(org.json.JSONObject jsonObject);
    }


}
