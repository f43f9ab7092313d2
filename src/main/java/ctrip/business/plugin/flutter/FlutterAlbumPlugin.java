/*
 * Bridges the album and camera calls from Flutter to native pickers and sends the picked media
 * back as JSON through the MethodChannel.Result. Each public entry first tries a V2 helper. When
 * SelectAlbumPluginUtil.userCTUnified() is true, that helper hands the raw argument string and the
 * FLUTTER platform tag to the unified util and returns true. Otherwise the call falls back to the
 * legacy path. That path parses the arguments with fastjson, turns them into an AlbumConfig
 * through NativePhotoModule, starts AlbumCore and converts the selection back to JSON.
 */
package ctrip.business.plugin.flutter;

import android.app.Activity;

import ctrip.android.flutter.callnative.CTBaseFlutterPlugin;
import ctrip.android.flutter.callnative.CTFlutterPluginMethod;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.crn.module.NativePhotoModule;
import ctrip.business.plugin.model.SelectAlbumParams;
import ctrip.business.plugin.task.TakePhotoTask;
import ctrip.business.plugin.util.SelectAlbumPluginUtil;
import ctrip.business.plugin.util.TakePhotoPluginUtil;
import ctrip.foundation.ProguardKeep;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

import org.json.JSONObject;

@ProguardKeep
public class FlutterAlbumPlugin extends CTBaseFlutterPlugin {

    @Override
    public String getPluginName() {
        return "Photo";
    }

    /**
     * Platform tag passed to the unified utils so they know the call came from Flutter.
     */
    private final InvokFromPlatform mInvokFromPlatform = InvokFromPlatform.FLUTTER;

    @CTFlutterPluginMethod
    public void selectImage(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, MethodChannel.Result successCallback) {
        // A true result means the unified album already took the call and will reply. For example,
        // with the unified flag on, the legacy picker below is never started.
        if (selectAlbumsFlutterV2(activity, argWhole, AlbumConfig.ViewMode.IMG, successCallback)) {
            return;
        }
        selectAlbumsFlutter(activity, flutterEngine, argWhole, successCallback, AlbumConfig.ViewMode.IMG);
    }

    @CTFlutterPluginMethod
    public void selectImageAndVideo(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, MethodChannel.Result successCallback) {
        if (selectAlbumsFlutterV2(activity, argWhole, AlbumConfig.ViewMode.MULTI, successCallback)) {
            return;
        }
        selectAlbumsFlutter(activity, flutterEngine, argWhole, successCallback, AlbumConfig.ViewMode.MULTI);
    }

    @CTFlutterPluginMethod
    public void selectVideo(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, MethodChannel.Result successCallback) {
        if (selectAlbumsFlutterV2(activity, argWhole, AlbumConfig.ViewMode.VIDEO, successCallback)) {
            return;
        }
        selectAlbumsFlutter(activity, flutterEngine, argWhole, successCallback, AlbumConfig.ViewMode.VIDEO);
    }

    @CTFlutterPluginMethod
    public void performTakePhoto(Activity activity, FlutterEngine flutterEngine, JSONObject argWhole, final MethodChannel.Result successCallback) {
        // Same pattern as the selectors: the unified camera handles the call when the flag is on,
        // and the legacy task runs only otherwise.
        if (performTakePhotoV2(activity, argWhole, successCallback)) {
            return;
        }
        // With null arguments the legacy task is not started and successCallback is never called.
        if ( argWhole != null ) {
            TakePhotoTask.takePhoto(activity, argWhole.toString(), new TakePhotoTask.OnTakePhotoTaskCallback() {
                @Override
                public void onResultCallback(JSONObject resultObject) {
                    successCallback.success(resultObject);
                }
            });
        }
    }

    private boolean selectAlbumsFlutterV2(Activity context, JSONObject argWhole, AlbumConfig.ViewMode viewMode, final MethodChannel.Result successCallback) {
        if (SelectAlbumPluginUtil.userCTUnified()) {
            //使用统一相册功能
            String paramsStr = "";
            if ( argWhole != null ) {
                paramsStr = argWhole.toString();
            }
            SelectAlbumPluginUtil.selectAlbum(context, paramsStr, viewMode, mInvokFromPlatform, new SelectAlbumPluginUtil.OnSelectAlbumCallback() {
                @Override
                public void selectAlbumCallback(JSONObject resultJson) {
                    successCallback.success(resultJson);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    private boolean performTakePhotoV2(Activity context, JSONObject argWhole, final MethodChannel.Result successCallback) {
        // Mirrors selectAlbumsFlutterV2 but for the camera. It returns false when the unified flag
        // is off so performTakePhoto falls through to TakePhotoTask.
        if (SelectAlbumPluginUtil.userCTUnified()) {
            //使用统一相册功能
            String paramsStr = "";
            if ( argWhole != null ) {
                paramsStr = argWhole.toString();
            }
            TakePhotoPluginUtil.takePhoto(context, paramsStr, mInvokFromPlatform, new TakePhotoPluginUtil.OnTakePhotoTaskCallback() {
                @Override
                public void onResultCallback(JSONObject resultObject) {
                    successCallback.success(resultObject);
                }
            });
            return true;
        } else {
            return false;
        }
    }


    private void selectAlbumsFlutter(final Activity context, final FlutterEngine flutterEngine, JSONObject argWhole, final MethodChannel.Result successCallback, AlbumConfig.ViewMode viewMode) {
        // Logging runs before the null check, so calls without arguments are still recorded.
        NativePhotoModule.logAlbumInitParam(argWhole, InvokFromPlatform.FLUTTER);

        if (argWhole == null) {
            return;
        }
        SelectAlbumParams selectAlbumParams = null;
        // A parse failure is swallowed and leaves selectAlbumParams null, which is then handed to
        // transToNativeAlbumConfig as is.
        try {
            selectAlbumParams = com.alibaba.fastjson.JSONObject.parseObject( argWhole.toString(), SelectAlbumParams.class);
        }catch ( Exception e ) {

        }

        AlbumConfig albumConfig = NativePhotoModule.transToNativeAlbumConfig(selectAlbumParams, viewMode);
        // If there is no context or no config can be built, the picker is not opened and no reply
        // is sent.
        if (context == null || albumConfig == null) {
            return;
        }

        // Only the image selection, the video selection and the record-or-edit callbacks reply to
        // Flutter. The cancel, record, and filter callbacks leave the call without a reply.
        AlbumCore.create(albumConfig).start(context, new AlbumSelectedCallback() {
            @Override
            public void imageSelected(ArrayList<ImagePickerImageInfo> imagePickerImageInfos) {
                successCallback.success(NativePhotoModule.getCallbackImagesJsonObject(imagePickerImageInfos));
            }

            @Override
            public void imageSelectedCancel() {

            }

            @Override
            public void videoSelected(VideoInfo videoInfo) {
                successCallback.success(NativePhotoModule.getCallbackVideosJsonObject(videoInfo));
            }

            @Override
            public void videoSelectedCancel() {

            }

            @Override
            public void videoSelectedRecord() {

            }

            @Override
            public void videoRecordOrEditSelected(VideoRecordOrEditInfo videoInfo) {
                // Uses a getCallbackVideosJsonObject overload that takes a VideoRecordOrEditInfo
                // instead of a VideoInfo. Both video outcomes still produce the same JSON builder
                // family.
                successCallback.success(NativePhotoModule.getCallbackVideosJsonObject(videoInfo));
            }

            @Override
            public void imageFilterSelected(ImagePickerImageInfo imageInfo, ImagePickerImageInfo filterInfo) {

            }
        });
    }
}
