/*
 * Exposes image upload, video upload and preview-URL building to Flutter under the "Images" plugin
 * name. uploadImages picks its path from UploadImagesPluginUtil.isCTUnifiedUploadImages(): the
 * unified util gets the raw argument string, and the legacy task gets fastjson-parsed Params.
 * uploadVideos always uses the legacy task. Upload results arrive asynchronously through callbacks
 * that forward the JSON to successCallback.
 */
package ctrip.business.plugin.flutter;

import android.app.Activity;

import ctrip.android.flutter.callnative.CTBaseFlutterPlugin;
import ctrip.android.flutter.callnative.CTFlutterPluginMethod;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.h5.H5BaseImagePlugin;
import ctrip.business.plugin.task.BaseImagePluginTask;
import ctrip.business.plugin.task.UploadImagesPluginTask;
import ctrip.business.plugin.task.UploadVideoPluginTask;
import ctrip.business.plugin.util.UploadImagesPluginUtil;
import ctrip.foundation.ProguardKeep;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

@ProguardKeep
public class FlutterImagePlugin extends CTBaseFlutterPlugin {

    @Override
    public String getPluginName() {
        return "Images";
    }

    /**
     * Used only by the unified upload branch. The legacy tasks are passed
     * InvokFromPlatform.FLUTTER directly, which is the same value.
     */
    private final InvokFromPlatform mInvokFromPlatform = InvokFromPlatform.FLUTTER;

    @CTFlutterPluginMethod
    public void uploadImages(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, final  MethodChannel.Result successCallback) {
        if (UploadImagesPluginUtil.isCTUnifiedUploadImages()) {
            // An empty string stands in for absent arguments so the unified util never receives
            // null.
            String paramsStr = "";
            if ( argWhole != null ) {
                paramsStr = argWhole.toString();
            }
            UploadImagesPluginUtil.uploadImages(paramsStr, mInvokFromPlatform, new UploadImagesPluginUtil.UploadImagesCompleteCallback() {
                @Override
                public void onUploadImagesComplete(JSONObject resultJson) {
                    successCallback.success(resultJson);
                }
            });
        } else {
            H5BaseImagePlugin.Params params = null;
            try {
                // If argWhole is null, the toString call throws inside the try. The exception is
                // caught and printed, and params stays null for uploadImagesWork.
                params = com.alibaba.fastjson.JSONObject.parseObject(argWhole.toString(), H5BaseImagePlugin.Params.class );
            } catch (Exception e ) {
                e.printStackTrace();
            }
            UploadImagesPluginTask.uploadImagesWork(params, InvokFromPlatform.FLUTTER, new UploadImagesPluginTask.UploadImagesCallback() {
                @Override
                public void uploadImagesResult(JSONObject resultJson) {
                    successCallback.success(resultJson);
                }
            });
        }
    }

    @CTFlutterPluginMethod
    public void uploadVideos(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, final  MethodChannel.Result successCallback) {
        UploadVideoPluginTask.VideoUploadParams params = null;
        try {
            // Same parsing as the legacy image branch: a null or unparsable argument leaves params
            // null, and the upload task is still called with it.
            params = com.alibaba.fastjson.JSONObject.parseObject(argWhole.toString(), UploadVideoPluginTask.VideoUploadParams.class );
        } catch (Exception e ) {
            e.printStackTrace();
        }
        UploadVideoPluginTask.uploadVideoWork(params, InvokFromPlatform.FLUTTER, new UploadVideoPluginTask.UploadVideoCallback() {
            @Override
            public void onUploadVideoResult(JSONObject resultObject) {
                successCallback.success(resultObject);
            }
        });
    }

    @CTFlutterPluginMethod
    public void combinePreviewImageUrl(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole,  MethodChannel.Result successCallback) {
        String argStr = "";
        if ( argWhole != null ) {
            argStr = argWhole.toString();
        }
        // Replies synchronously with whatever combinePreviewImageUrl builds from the argument
        // string, which is empty when argWhole is null.
        successCallback.success(BaseImagePluginTask.combinePreviewImageUrl(argStr));
    }
}
