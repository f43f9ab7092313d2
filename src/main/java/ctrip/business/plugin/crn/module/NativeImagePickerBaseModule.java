/*
 * Bridges the CRN ImagePicker calls to shared media helpers. Each method turns the React Native
 * arguments into JSON, hands them to a helper, and replies through the JS callback with a success
 * map plus the result converted back to a map. Image uploads branch on a switch: the unified
 * uploader takes the request as text, otherwise the request is parsed into the params model and
 * run through uploadImagesNative, which subclasses can also call. Every reply except
 * latestAssest's goes through answer.
 */
package ctrip.business.plugin.crn.module;

import android.app.Activity;

import com.facebook.fbreact.specs.NativeImagePickerSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.base.ui.mediatools.plugin.HybridAssestQueryUtil;
import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.h5.H5BaseImagePlugin;
import ctrip.business.plugin.task.BaseImagePluginTask;
import ctrip.business.plugin.task.UploadImagesPluginTask;
import ctrip.business.plugin.task.UploadVideoPluginTask;
import ctrip.business.plugin.util.UploadImagesPluginUtil;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.JsonUtils;

/**
 * The CRN "ImagePicker" module's shared part: latest asset, uploads (images through the unified
 * uploader when it is on, else the older path; videos), base64 and preview urls. The app's
 * module adds picking and saving.
 */
public abstract class NativeImagePickerBaseModule extends NativeImagePickerSpec {

    public NativeImagePickerBaseModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void latestAssest(ReadableMap param, final Callback callback) {
        // A missing param is sent as an empty JSON object, so the query helper receives JSON text
        // either way.
        JSONObject json = param == null ? new JSONObject() : ReactNativeJson.convertMapToJson(param);
        // The query result is answered directly rather than through answer, so a null result
        // leaves the data argument null instead of becoming an empty object.
        HybridAssestQueryUtil.latestAssest(json.toString(), result -> CRNPluginManager.gotoCallback(callback,
                CRNPluginManager.buildSuccessMap(), result == null ? null : ReactNativeJson.convertJsonToMap(result)));
    }

    /**
     * fileList holds the image items, params the options.
     */
    @Override
    public void uploadImages(ReadableArray fileList, ReadableMap params, final Callback callback) {
        JSONObject request = new JSONObject();
        try {
            // The request has the shape of H5BaseImagePlugin.Params. A null fileList still yields
            // an empty "images" array, and "options" is added only when given.
            request.put("images", fileList == null ? new JSONArray() : ReactNativeJson.convertArrayToJson(fileList));
            if (params != null) {
                request.put("options", ReactNativeJson.convertMapToJson(params));
            }
        } catch (Exception e) {
            // A failed conversion is only printed. Whatever was put before it is still sent, so
            // the upload continues with a partial request.
            e.printStackTrace();
        }
        // The unified uploader takes the raw request text and answers on its own. The return keeps
        // the older path below from also running.
        if (UploadImagesPluginUtil.isCTUnifiedUploadImages()) {
            UploadImagesPluginUtil.uploadImages(request.toString(), InvokFromPlatform.CRN, resultJson -> answer(callback, resultJson));
            return;
        }
        // fastjson maps the same JSON text onto the params model by field name.
        H5BaseImagePlugin.Params uploadParams = com.alibaba.fastjson.JSONObject.parseObject(request.toString(), H5BaseImagePlugin.Params.class);
        // Calls coming from the page pass fromNativePicker false and never ask for base64.
        uploadImagesNative(getCurrentActivity(), "uploadImages", uploadParams, callback, false, false);
    }

    /**
     * Uploads the images and answers {"images":[...]}, with each image's base64 when asked.
     *
     * @param fromNativePicker the images come from the native picker rather than the page
     */
    protected void uploadImagesNative(Activity activity, String method, H5BaseImagePlugin.Params params, final Callback callback,
                                      boolean fromNativePicker, final boolean needImageBase64) {
        // The flag is a static field on the uploader, set before the work starts. It keeps this
        // value until the next call sets it again.
        CtripFileUploader.isCallFromNativeFroLog = fromNativePicker;
        UploadImagesPluginTask.uploadImagesWork(params, InvokFromPlatform.CRN, resultJson -> {
            if (needImageBase64) {
                // Base64 is added in place to each object of the result's "images" array, read
                // from the local path the uploader reported. A missing array or a non-object entry
                // is skipped.
                JSONArray images = resultJson.optJSONArray("images");
                for (int i = 0; images != null && i < images.length(); i++) {
                    JSONObject image = images.optJSONObject(i);
                    if (image != null) {
                        try {
                            // A file that cannot be read gets the helper's fallback value, so the
                            // key is still written. A put failure only skips that one image.
                            image.put("imageBase64", H5BaseImagePlugin.imageToBase64Str(image.optString("localPath")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Answered after the loop, so any added base64 fields are part of the reply.
            answer(callback, resultJson);
        });
    }

    @Override
    public void uploadVideos(ReadableArray fileList, ReadableMap params, final Callback callback) {
        JSONObject request = new JSONObject();
        try {
            // The request has the same shape as in uploadImages but sits under "videos". Videos
            // have no unified-uploader branch.
            request.put("videos", fileList == null ? new JSONArray() : ReactNativeJson.convertArrayToJson(fileList));
            if (params != null) {
                request.put("options", ReactNativeJson.convertMapToJson(params));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UploadVideoPluginTask.VideoUploadParams uploadParams = JsonUtils.parse(request.toString(), UploadVideoPluginTask.VideoUploadParams.class);
        UploadVideoPluginTask.uploadVideoWork(uploadParams, InvokFromPlatform.CRN, resultJson -> answer(callback, resultJson));
    }

    /**
     * {"base64": ...} of the file at params' "imagePath".
     */
    @Override
    public void imageToBase64(ReadableMap param, Callback callback) {
        // Without an "imagePath" key the helper receives null and builds the answer itself.
        String path = param != null && param.hasKey("imagePath") ? param.getString("imagePath") : null;
        answer(callback, BaseImagePluginTask.getImageToBase64JSONObject(path));
    }

    @Override
    public void combinePreviewImageUrl(ReadableMap param, Callback callback) {
        // The whole param map becomes JSON text for the helper, and its return goes under "urls".
        // If that put fails, the reply is an empty object.
        JSONObject json = param == null ? new JSONObject() : ReactNativeJson.convertMapToJson(param);
        JSONObject result = new JSONObject();
        try {
            result.put("urls", BaseImagePluginTask.combinePreviewImageUrl(json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        answer(callback, result);
    }

    /**
     * This is the shared reply for the upload, base64 and preview calls. It always sends a success
     * map, and a null result is replaced by an empty object before conversion.
     */
    private static void answer(Callback callback, JSONObject result) {
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(),
                ReactNativeJson.convertJsonToMap(result == null ? new JSONObject() : result));
    }
}
