/*
 * Connects JS image requests to the native image picker and to saving images into the device
 * gallery. selectAndUploadImages turns the JS map into UploadImageParams, applies defaults and the
 * base64 cap, and opens the upload picker. Its callback turns each picked image into an
 * ImageResult with location and optional base64. A single camera shot is passed to
 * uploadImagesNative; every other result is sent back as an "images" list. savePhoto gets a Bitmap
 * from a base64 string or from a URL downloaded off the UI thread, then hands it to
 * saveBmpFileToShortcut. Every failure reply is built by buildFailedMap.
 */
package ctrip.common.crn.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.view.h5v2.util.DepercatedApiTraceUtil;
import ctrip.business.plugin.crn.module.NativeImagePickerBaseModule;
import ctrip.business.plugin.h5.H5BaseImagePlugin;
import ctrip.common.hybrid.pluginv2.H5UtilPlugin;
import ctrip.common.pic.imagepick.ImagePicker;
import ctrip.common.pic.imagepick.ImagePickerCallback;
import ctrip.common.util.ImageUtils;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.TaskController;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

@ReactModule(name = "ImagePicker")
public class NativeImagePickerModule extends NativeImagePickerBaseModule {


    public NativeImagePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void selectAndUploadImages(final ReadableMap params, final Callback callback) {
        DepercatedApiTraceUtil.devTrace("CRNImagePlugin", "selectAndUploadImages");
        final UploadImageParams data = ReactNativeJson.convertToPOJO(params, UploadImageParams.class);
        // A value of 0 means the field is not set, so it falls back to 1 image and 200 * 1024 =
        // 204800 bytes; maxImageFileSize is handled the same way on the next line.
        int maxSelectableCount = data.maxSelectableCount == 0 ? 1 : data.maxSelectableCount;
        int maxImageFileSize = data.maxImageFileSize == 0 ? (200 * 1024) : data.maxImageFileSize;
        // Without an options object the channel is empty, the upload is public and no base64 is
        // produced.
        final String buChannel = data.options == null ? "" : data.options.buChanel;
        final boolean isPublic = data.options == null ? true : data.options.isPublic;
        // Editing of a single photo is enabled if either the camera flag or the album flag is set.
        boolean canEditSinglePhoto = data.canEditViaCamera || data.canEditViaAlbum;
        final boolean needImageBase64 = data.options == null ? false : data.options.needImageBase64;
        // 需要base64时最多选4张
        maxSelectableCount = needImageBase64 ?
                (maxSelectableCount > 4 ? 4 : maxSelectableCount) : maxSelectableCount;
        // The picker is built on the activity from FoundationContextHolder, not on this module's
        // getCurrentActivity.
        final ImagePicker imagePicker = new ImagePicker(FoundationContextHolder.getCurrentActivity());
        // The result comes back later through the ImagePickerCallback below, once on pick success
        // or once on cancel.
        imagePicker.openImageUpload(maxSelectableCount, maxImageFileSize, canEditSinglePhoto, true, "", 1,
                buChannel, true, true,
                new ImagePickerCallback() {
                    @Override
                    public void onPickSuccess(final ArrayList<ImagePicker.ImageInfo> imageInfoList) {
                        try {
                            // Each picked image becomes an ImageResult marked successful, carrying
                            // its uploaded remote path and its local path.
                            List<H5BaseImagePlugin.ImageResult> imageResultList = new ArrayList<>();
                            for (ImagePicker.ImageInfo imageInfo : imageInfoList) {
                                H5BaseImagePlugin.ImageResult imageResult = new H5BaseImagePlugin.ImageResult();
                                imageResult.success = true;
                                imageResult.remoteUrl = imageInfo.servicePath;
                                imageResult.localPath = imageInfo.nativePath;
                                // getImageLocation returns an array that this code reads as index
                                // 0 = longitude and index 1 = latitude.
                                imageResult.longitude = ImageUtils.getImageLocation(imageResult.localPath)[0];
                                imageResult.latitude = ImageUtils.getImageLocation(imageResult.localPath)[1];
                                imageResult.uploadedFileName = imageInfo.uploadedFileName;
                                if (needImageBase64) {
                                    // Base64 data is added to each result only when
                                    // options.needImageBase64 is true.
                                    imageResult.imageBase64 = H5BaseImagePlugin.imageToBase64Str(imageInfo.nativePath);
                                }
                                imageResultList.add(imageResult);
                            }
                            JSONObject uploadResult = new JSONObject();
                            // The list is serialized to a JSON string by JsonUtils and parsed back
                            // into a JSONArray, so the payload JS receives is {"images": [...]}.
                            uploadResult.putOpt("images", new JSONArray(JsonUtils.toJson(imageResultList)));
                            // 是camera拍照，并且需要上传
                            if (imageInfoList != null && imageInfoList.size() == 1 && imageInfoList.get(0).isFromCamera) {
                                H5BaseImagePlugin.ImageItem item = new H5BaseImagePlugin.ImageItem();
                                item.imagePath = imageInfoList.get(0).originImagePath;
                                item.channelName = buChannel;
                                item.isPublic = isPublic;
                                List<H5BaseImagePlugin.ImageItem> imageItems = new ArrayList<>();
                                imageItems.add(item);
                                H5BaseImagePlugin.Params params = new H5BaseImagePlugin.Params();
                                params.images = imageItems;
                                params.options = new H5BaseImagePlugin.ImageOptions();
                                // The JS callback is handed on here, so on this path the reply
                                // comes from uploadImagesNative and not from this method.
                                uploadImagesNative(getCurrentActivity(), "selectAndUploadImages", params,
                                        callback, true, needImageBase64);
                                // The picker is only cleaned up on this camera path; the other
                                // branch and the cancel path leave it as is.
                                if (imagePicker != null) {
                                    imagePicker.cleanUp();
                                }

                            } else {
                                // Normal path: a success status map plus the converted {"images":
                                // [...]} object.
                                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(uploadResult));
                            }
                        } catch (Exception e) {
                            // Any exception is printed and reported to JS as a failure.
                            e.printStackTrace();
                            // The same failure map, with code -1 and an empty description, is sent
                            // as both the status and the data argument.
                            CRNPluginManager.gotoCallback(callback, buildFailedMap("selectAndUploadImages", ""),
                                    buildFailedMap("selectAndUploadImages", ""));
                        }
                    }

                    @Override
                    public void onPickCancel() {
                        // Cancel counts as success with an empty data map, so JS tells it apart
                        // from a real pick only by the missing "images" key.
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(),
                                ReactNativeJson.convertJsonToMap(new JSONObject()));
                    }
                });
    }

    @Override
    public void selectImages(final ReadableMap params, final Callback callback) {
        // With null params the method returns at once and the callback is never called.
        if (params == null) {
            return;
        }
        DepercatedApiTraceUtil.devTrace("CRNImagePlugin", "selectImages");
        try {
            // getInt is read first, so a missing or non-numeric maxPhotoCount throws into the
            // catch below, which only prints the trace and leaves the callback unanswered.
            int maxPhotoCount = params.getInt("maxPhotoCount");
            // The map is cast to ReadableNativeMap so it can become a HashMap; the "meta" value is
            // turned into a string and parsed as a JSON object.
            HashMap<String, Object> paramsMap = ((ReadableNativeMap) params).toHashMap();
            Object metaObj = paramsMap.get("meta");

            JSONObject extObj = null;
            if (metaObj != null) {
                extObj = new JSONObject(paramsMap.get("meta").toString());
            }
            boolean canEditSinglePhoto = false;
            String cameraMaskImageUrl = "";
            if (extObj != null) {
                canEditSinglePhoto = extObj.optBoolean("canEditSinglePhoto", false);
                cameraMaskImageUrl = extObj.optString("cameraMaskImageUrl", "");
            }
            // Zero or negative counts become 1; for example, -3 selects one photo.
            if (maxPhotoCount <= 0) {
                maxPhotoCount = 1;
            }
            final Activity currentActivity = getCurrentActivity();
            // Without a current activity the picker is not opened and JS gets no reply.
            if (currentActivity != null) {
                final ImagePicker imgPicker = new ImagePicker(currentActivity);
                imgPicker.openImagePicker(maxPhotoCount, 0, canEditSinglePhoto, true, cameraMaskImageUrl,
                        new ImagePickerCallback() {
                            @Override
                            public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> imageInfoList) {
                                // H5UtilPlugin.handlerPicInfoList builds the JSON payload from the
                                // picked image list, and it is then converted to a React map.
                                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(),
                                        ReactNativeJson.convertJsonToMap(H5UtilPlugin.handlerPicInfoList(imageInfoList)));
                                // The picker is cleaned up right after the callback on both
                                // success and cancel.
                                imgPicker.cleanUp();
                            }

                            @Override
                            public void onPickCancel() {
                                // Cancel is reported as success with null data.
                                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), null);
                                imgPicker.cleanUp();
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void savePhoto(final ReadableMap params, final Callback callback) {
        String photoBase64String = "";
        // A non-empty base64 string takes priority; photoUrl is only read when this string is
        // missing or empty.
        if (params.hasKey("photoBase64String")) {
            photoBase64String = params.getString("photoBase64String");
        }
        final Activity activity = getCurrentActivity();
        // Saved images default to the name "image.jpg".
        final String fileName = params.hasKey("imageName") ? params.getString("imageName") : "image.jpg";
        if (!StringUtil.emptyOrNull(photoBase64String)) {
            byte[] imgBytes = null;
            try {
                // base64转换成bmp
                imgBytes = Base64.decode(photoBase64String, Base64.NO_WRAP);
            } catch (Exception e) {
                // base64字符串转二进制时报错
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("savePhoto"),
                        buildFailedMap("savePhoto", "(-200)参数错误, base64字符串解析失败"));
                return;
            }

            if (imgBytes != null) {
                // decodeByteArray returns null for bytes that are not an image, so control falls
                // through to the "conversion failed" reply below.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                if(bitmap != null)
                {
                    // 保存到系统相册
                    saveBmpFileToShortcut(bitmap, fileName, activity, "savePhoto", callback);
                    return;
                }
            }
            // base64字符串转图片报错
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("savePhoto"),
                    buildFailedMap("savePhoto", "(-200)参数错误, base64字符串转换成图片失败"));
        } else {
            // 根据url下载图片
            String photoUrl = "";
            // photoUrl stays empty when the key is absent and is still passed to the download,
            // which then decides success or failure.
            if (params.hasKey("photoUrl")) {
                photoUrl = params.getString("photoUrl");
            }

            // The activity is needed here for its cache directory; the base64 branch above passes
            // it on without checking it.
            if (activity == null) {
                CRNPluginManager.gotoCallback(callback, buildFailedMap("savePhoto", ""),
                        buildFailedMap("savePhoto", ""));
                return;
            }
            // Each URL download writes to its own file in the cache directory.
            final String tmpFilePath = activity.getCacheDir().getAbsolutePath() + File.separator
                    + "tmp_" + UUID.randomUUID().toString() + ".jpg";
            // The download runs on a TaskController thread. The anonymous Runnable holds the URL
            // in a field set by init, which returns the Runnable itself so it can be built and
            // passed in one expression.
            TaskController.get().executeRunnableOnThread(new Runnable() {
                String photoUrl;

                public Runnable init(String photoUrl) {
                    this.photoUrl = photoUrl;
                    return this;
                }

                @Override
                public void run() {
                    // 下载文件
                    if (H5UtilPlugin.downloadFileV2(photoUrl, tmpFilePath)) {
                        // 下载成功，回主线程
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The temp file is deleted right after decoding, whether or not a
                                // bitmap was produced.
                                Bitmap bitmap = BitmapFactory.decodeFile(tmpFilePath);
                                new File(tmpFilePath).delete();
                                if (bitmap != null) {
                                    // 保存到系统相册
                                    saveBmpFileToShortcut(bitmap, fileName, activity, "savePhoto", callback);
                                } else {
                                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("savePhoto"),
                                            buildFailedMap("savePhoto", "(-201)下载成功，图片格式不正确"));
                                }
                            }
                        });
                    } else {
                        // A failed download is also reported on the UI thread, so both outcomes
                        // reach JS from the same thread.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("savePhoto"),
                                        buildFailedMap("savePhoto", "(-202)下载图片失败"));
                            }
                        });
                    }
                }
            }.init(photoUrl));
        }
    }

    /**
     * H5UtilPlugin.saveBmpFileToDisk writes the bitmap into the gallery. Success replies with a
     * success map and an empty data map. Failure replies with a failed map for status and a failed
     * map carrying the -203 text for data, both tagged with functionName.
     */
    private void saveBmpFileToShortcut(final Bitmap bitmap,
                                       final String fileName, final Activity activity,
                                       final String functionName,
                                       final Callback callback) {
        H5UtilPlugin.saveBmpFileToDisk(activity, bitmap, fileName, new H5UtilPlugin.ImageSaveCallback() {
            @Override
            public void onSuccess() {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(),
                        new WritableNativeMap());
            }

            @Override
            public void onFail() {
                CRNPluginManager.gotoCallback(callback, buildFailedMap(functionName, ""),
                        buildFailedMap(functionName, "(-203)保存到相册失败"));
            }
        });
    }

    /**
     * Uses error code -1 by default.
     */
    public WritableNativeMap buildFailedMap(String functionName, String errorDesc) {
        return buildFailedMap(-1, functionName, errorDesc);
    }

    /**
     * The description is written under both "errorDesc" and "error_code", so error_code holds text
     * and not a number; buildFailedMap("savePhoto", "") gives status -1, function "savePhoto",
     * errorDesc "" and error_code "".
     */
    public WritableNativeMap buildFailedMap(int errorCode, String functionName, String errorDesc) {
        WritableNativeMap errorMap = new WritableNativeMap();
        errorMap.putInt("status", errorCode);
        errorMap.putString("function", functionName);
        errorMap.putString("errorDesc", errorDesc);
        errorMap.putString("error_code", errorDesc);
        return errorMap;
    }

    /**
     * ReactNativeJson.convertToPOJO fills this class in selectAndUploadImages; integer fields that
     * stay 0 get the defaults applied there.
     */
    @ProguardKeep
    public static class UploadImageParams {
        // 最大可选数量
        public int maxSelectableCount;

        // 最大文件大小，单位byte
        public int maxImageFileSize;

        // 能否通过相机编辑
        public boolean canEditViaCamera;

        // 能否通过相册编辑
        public boolean canEditViaAlbum;

        // 可选项
        public UploadImageOptions options;

    }

    /**
     * Of these options, selectAndUploadImages reads buChanel, isPublic and needImageBase64.
     */
    @ProguardKeep
    public static class UploadImageOptions {
        // 业务类型，上传图片时使用
        public String buChanel;

        // 是否直接上传
        public boolean directUpload;

        // 是否获取照片exif信息
        public boolean getExif;
        // 图片是否公开 （可选 仅供上传时使用）
        public boolean isPublic;
        // 是否需要base64图片
        public boolean needImageBase64 = false;

    }
}
