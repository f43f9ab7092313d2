/*
 * Bridges JavaScript calls from an H5 page to the native album picker and camera, and returns each
 * result to the page as JSON through callBackToH5 under the callback tag parsed from the incoming
 * command. Every entry point first tries the unified V2 path, which takes the request whenever
 * SelectAlbumPluginUtil.userCTUnified() is true, and otherwise falls back to the local
 * implementation. The album fallback, selectAlbum, reads the request flags with fastjson, builds
 * an AlbumConfig, starts AlbumCore and turns the picked images or videos into a response.
 * Non-upload image responses are built on a background thread because they read files and
 * Base64-encode them, and the final callback is sent through ThreadUtils.runOnUiThread or
 * mHandler.
 */
package ctrip.business.plugin.h5;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumCutConfig;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.core.ImageTakePreConfig;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.pic.album.utils.AIbumImageUtils;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.crn.module.NativePhotoModule;
import ctrip.business.plugin.model.SelectAlbumParams;
import ctrip.business.plugin.task.TakePhotoTask;
import ctrip.business.plugin.util.SelectAlbumPluginUtil;
import ctrip.business.plugin.util.TakePhotoPluginUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5AlbumPlugin extends H5Plugin {

    public String TAG = "Photo_a";
    /**
     * Passed to both V2 utilities as the calling platform.
     */
    private final InvokFromPlatform mInvokFromPlatform = InvokFromPlatform.HYBRID;

    /**
     * One entry of the force-upload response; a list of these is serialized with JsonUtils.toJson
     * into the images array sent to H5.
     */
    @ProguardKeep
    public static class ImageResult {
        public String localPath;
        public String uploadedFileName;
        public boolean success;
        public String remoteUrl;
        public double longitude, latitude;
    }

    /**
     * Image-only picker; when the unified path is not taken it falls back to selectAlbum with type
     * 0, which selectAlbum maps to ViewMode.IMG.
     */
    @JavascriptInterface
    public void selectImage(final String argumentsStr) {
        if (selectAlbumsV2(argumentsStr, AlbumConfig.ViewMode.IMG)) {
            return;
        }
        selectAlbum(argumentsStr, 0);
    }

    /**
     * Mixed picker; the fallback uses type 1, which selectAlbum maps to ViewMode.MULTI.
     */
    @JavascriptInterface
    public void selectImageAndVideo(final String argumentsStr) {
        if (selectAlbumsV2(argumentsStr, AlbumConfig.ViewMode.MULTI)) {
            return;
        }
        selectAlbum(argumentsStr, 1);
    }

    /**
     * Video picker; the fallback uses type 2, which selectAlbum maps to ViewMode.VIDEO.
     */
    @JavascriptInterface
    public void selectVideo(final String argumentsStr) {
        if (selectAlbumsV2(argumentsStr, AlbumConfig.ViewMode.VIDEO)) {
            return;
        }
        selectAlbum(argumentsStr, 2);
    }

    /**
     * On the fallback path, arguments with no dict start nothing and H5 gets no callback;
     * otherwise the dict is re-serialized to a string for TakePhotoTask and its result goes
     * straight back under the command's callback tag.
     */
    @JavascriptInterface
    public void performTakePhoto(String argumentsStr) {
        if (performTakePhotoV2(argumentsStr)) {
            return;
        }
        final H5URLCommand command = new H5URLCommand(argumentsStr);
        JSONObject jsonParams = command.getArgumentsDict();
        if (jsonParams != null) {
            TakePhotoTask.takePhoto(h5Activity, jsonParams.toString(), new TakePhotoTask.OnTakePhotoTaskCallback() {
                @Override
                public void onResultCallback(JSONObject jsonObject) {
                    callBackToH5(command.getCallbackTagName(), jsonObject);
                }
            });
        }
    }

    /**
     * Returns true when it has taken the request, so callers must return without running the
     * fallback; returns false with no side effects when userCTUnified() is false. A missing
     * argument dict still goes through, with params as the empty string.
     */
    public boolean selectAlbumsV2(String argumentsStr, AlbumConfig.ViewMode mode) {
        if (SelectAlbumPluginUtil.userCTUnified()) {
            final H5URLCommand command = new H5URLCommand(argumentsStr);
            String params = "";
            JSONObject jsonParams = command.getArgumentsDict();
            if (jsonParams != null) {
                params = jsonParams.toString();
            }
            SelectAlbumPluginUtil.selectAlbum(h5Activity, params, mode, mInvokFromPlatform, new SelectAlbumPluginUtil.OnSelectAlbumCallback() {
                @Override
                public void selectAlbumCallback(JSONObject jsonObject) {
                    callBackToH5(command.getCallbackTagName(), jsonObject);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Same contract as selectAlbumsV2, but the request goes to the camera through
     * TakePhotoPluginUtil.
     */
    public boolean performTakePhotoV2(String argumentsStr){
        if (SelectAlbumPluginUtil.userCTUnified()) {
            final H5URLCommand command = new H5URLCommand(argumentsStr);
            String params = "";
            JSONObject jsonParams = command.getArgumentsDict();
            if (jsonParams != null) {
                params = jsonParams.toString();
            }
            TakePhotoPluginUtil.takePhoto(h5Activity, params, mInvokFromPlatform, new TakePhotoPluginUtil.OnTakePhotoTaskCallback() {
                @Override
                public void onResultCallback(JSONObject jsonObject) {
                    callBackToH5(command.getCallbackTagName(), jsonObject);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Fallback picker shared by all three selectors: type 1 gives MULTI, 2 gives VIDEO and any
     * other value gives IMG. If the arguments hold no dict nothing is started and no callback is
     * sent. fastjson's getIntValue and getBooleanValue yield 0 and false for missing keys, so
     * absent flags read as off.
     */
    public void selectAlbum(final String argumentsStr, final int type) {
        NativePhotoModule.logAlbumInitParam(argumentsStr, InvokFromPlatform.HYBRID);
        final H5URLCommand command = new H5URLCommand(argumentsStr, "fast");
        com.alibaba.fastjson.JSONObject jsonParams = command.getArgumentsDict2();

        if (jsonParams != null) {
            int maximum = jsonParams.getIntValue("maxSelectableCount");
            final String buChannel = jsonParams.getString("buChanel");

            final String source = jsonParams.getString("source");
            final String ext = jsonParams.getString("ext");
            final String maskImageUrl = jsonParams.getString("cameraMaskImageUrl");
            final String defineFinishText = jsonParams.getString("finishText");
            final int canEdit = jsonParams.getIntValue("isCanEdit");
            // Base64 defaults to on: only an explicit needBase64 of false turns it off, unlike the
            // other booleans here, which read as false when absent.
            final boolean needBase64 = jsonParams.containsKey("needBase64") ? jsonParams.getBooleanValue("needBase64") : true;
            final boolean isCanEditImage = jsonParams.getBooleanValue("isCanEditImage");
            final int isForceUpload = jsonParams.getIntValue("isForceUpload");
            final int imagePreViewModel = jsonParams.getIntValue("imagePreViewModel");
            final int themeColorType = jsonParams.getIntValue("themeColorType");

            com.alibaba.fastjson.JSONObject imageFilterConfig = jsonParams.getJSONObject("imageFilterConfig");
            String biztype = null;
            int showFilter = 0;
            int isOriginImage = 0;
            ArrayList<AlbumFilterConfig.RATIO_STATE> ratiosStates = null;
            // Filter values are only read here; they are applied to an AlbumFilterConfig further
            // down, after the cut config.
            if (imageFilterConfig != null) {
                biztype = imageFilterConfig.getString("biztype");
                showFilter = imageFilterConfig.getIntValue("showFilter");
                isOriginImage = imageFilterConfig.getIntValue("isOriginImage");
                try {
                    // ratios is a JSON array string of integers; if parsing throws, the exception
                    // is swallowed and ratiosStates stays null, so no ratio state is set later.
                    List<Integer> integers = com.alibaba.fastjson.JSONObject.parseArray(imageFilterConfig.getString("ratios"), Integer.class);
                    ratiosStates = NativePhotoModule.transToRatioList(integers);
                } catch (Exception e) {
                    // malformed ratios are ignored
                }
            }

            com.alibaba.fastjson.JSONObject imageCutConfig = jsonParams.getJSONObject("imageCutConfigs");
            String finishText = "";
            int scale = 0;
            // Without imageCutConfigs no cut config is attached, and finishText and scale keep
            // their initial values.
            if (imageCutConfig != null) {
                finishText = imageCutConfig.getString("finishText");
                scale = imageCutConfig.getIntValue("scale");
            }

            AlbumConfig albumConfig = new AlbumConfig();
            albumConfig.setMaxCount(maximum);
            albumConfig.setBUChannel(buChannel);
            albumConfig.setSource(source);
            albumConfig.setExt(ext);
            albumConfig.setMaskImageUrl(maskImageUrl);
            albumConfig.setFinishText(defineFinishText);
            albumConfig.setNeedMediaLocation(jsonParams.getBooleanValue("needMediaLocation"));
            if (1 == type) {
                albumConfig.showViewMode(AlbumConfig.ViewMode.MULTI);
            } else if (2 == type) {
                albumConfig.showViewMode(AlbumConfig.ViewMode.VIDEO);
            } else {
                albumConfig.showViewMode(AlbumConfig.ViewMode.IMG);
            }

            if (1 == canEdit) {
                albumConfig.canEdit();
            }
            if (isCanEditImage) {
                albumConfig.canEditImage();
            }
            if (imageCutConfig != null) {
                AlbumCutConfig config = new AlbumCutConfig();
                config.setFinishText(finishText);
                // Only scale 1 selects RATIO_4_3; any other value leaves the cut config's scale
                // type untouched.
                if (1 == scale) {
                    config.setScaleType(AlbumCutConfig.SCALE_TYPE.RATIO_4_3);
                }
                // getDouble returns a boxed Double that is null when the key is absent, so the
                // setter is only called when aspectRatio is actually present.
                if (imageCutConfig.getDouble("aspectRatio") != null) {
                    config.setAspectRatio(imageCutConfig.getDouble("aspectRatio"));
                }
                albumConfig.setCutConfig(config);
            }
            if (1 == isForceUpload) {
                albumConfig.forceUpload();
            }
            if (imagePreViewModel == 1) {
                albumConfig.canClickSelect();
            }
            // themeColorType 1 gives GREEN; any other value, including a missing key read as 0,
            // gives BLUE.
            if (1 == themeColorType) {
                albumConfig.setAlbumTheme(AlbumConfig.AlbumTheme.GREEN);
            } else {
                albumConfig.setAlbumTheme(AlbumConfig.AlbumTheme.BLUE);
            }

            if (imageFilterConfig != null) {
                AlbumFilterConfig config = new AlbumFilterConfig();
                config.setBizType(biztype);
                if (1 == showFilter) {
                    config.showFilter();
                }
                if (1 == isOriginImage) {
                    config.setReturnOrigin();
                }
                // An empty list is treated like null, so setRatioState is not called.
                if (ratiosStates != null && ratiosStates.size() > 0) {
                    config.setRatioState(ratiosStates);
                }

                // This camera mask URL comes from inside imageFilterConfig and is separate from
                // the top-level cameraMaskImageUrl already set on albumConfig.
                String cameraMaskImageUrl = imageFilterConfig.getString("cameraMaskImageUrl");
                config.setCameraMaskImageUrl(cameraMaskImageUrl);

                albumConfig.setFilterConfig(config);
            }

            com.alibaba.fastjson.JSONObject imageTakePreConfigs = jsonParams.getJSONObject("imageTakePreConfigs");
            if (imageTakePreConfigs != null) {
                ImageTakePreConfig config = new ImageTakePreConfig();
                // finishText is reused here; the cut config already received its value above, so
                // overwriting it does not change that config.
                finishText = imageTakePreConfigs.getString("finishText");
                config.setFinishText(finishText);

                albumConfig.setImageTakePreConfig(config);
            }
            // These three flags are applied only when their key is present, so a missing key
            // leaves AlbumConfig's own setting instead of forcing false.
            if (jsonParams.containsKey("isHideTakePhoto")) {
                albumConfig.hideTakePhoto(jsonParams.getBooleanValue("isHideTakePhoto"));
            }
            if (jsonParams.containsKey("isHideTakeVideo")) {
                albumConfig.hideTakeVideo(jsonParams.getBooleanValue("isHideTakeVideo"));
            }
            if (jsonParams.containsKey("isShowGif")) {
                albumConfig.setIsShowGif(jsonParams.getBooleanValue("isShowGif"));
            }
            // The three limits share one try block: if reading one throws, the ones after it are
            // not applied while those already set stay. For example, a malformed lessTimeLimit
            // leaves both longTimeLimit and videoLimitSize unset.
            try {
                if (jsonParams.containsKey("lessTimeLimit")) {
                    int lessTimeLimit = jsonParams.getIntValue("lessTimeLimit");
                    albumConfig.setSelectVideoLessTime(lessTimeLimit);
                }
                if (jsonParams.containsKey("longTimeLimit")) {
                    int longTimeLimit = jsonParams.getIntValue("longTimeLimit");
                    albumConfig.setSelectVideoLongTime(longTimeLimit);
                }
                if (jsonParams.containsKey("videoLimitSize")) {
                    albumConfig.setVideoLimitSize(jsonParams.getDouble("videoLimitSize"));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            com.alibaba.fastjson.JSONObject videoEditConfigs = jsonParams.getJSONObject("videoEditConfigs");
            if (videoEditConfigs != null) {
                // A parse failure leaves editConfigParams null, which is still passed to
                // getVideoEditConfig and whose result is set on the config.
                SelectAlbumParams.VideoEditConfigParams editConfigParams = null;
                try {
                    editConfigParams = com.alibaba.fastjson.JSONObject.parseObject(videoEditConfigs.toJSONString(), SelectAlbumParams.VideoEditConfigParams.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                albumConfig.setVideoEditConfig(NativePhotoModule.getVideoEditConfig(editConfigParams));
            }

            com.alibaba.fastjson.JSONObject videoRecordConfigs = jsonParams.getJSONObject("videoRecordConfigs");
            if (videoRecordConfigs != null) {
                // As with the edit config, a parse failure passes null to getVideoRecordConfig.
                SelectAlbumParams.VideoRecordConfigParams recordConfigParams = null;
                try {
                    recordConfigParams = com.alibaba.fastjson.JSONObject.parseObject(videoRecordConfigs.toJSONString(), SelectAlbumParams.VideoRecordConfigParams.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                albumConfig.setVideoRecordConfig(NativePhotoModule.getVideoRecordConfig(recordConfigParams));
            }
            boolean isNeedVideoCoverImage = jsonParams.getBooleanValue("isNeedVideoCoverImage");
            albumConfig.setNeedVideoCoverImage(isNeedVideoCoverImage);
            // Set only when the key is present, so an absent key keeps AlbumConfig's existing
            // limit rather than 0.
            if (jsonParams.containsKey("maxReturnImageFileSize")) {
                long returnImageFileSize = jsonParams.getLongValue("maxReturnImageFileSize");
                albumConfig.setMaxReturnImageFileSize(returnImageFileSize);
            }

            // The callback below captures command, isForceUpload, isCanEditImage and needBase64,
            // so each response uses this request's callback tag and flags.
            AlbumCore albumCore = AlbumCore.create(albumConfig);
            albumCore.start(h5Activity, new AlbumSelectedCallback() {
                @Override
                public void imageSelected(final ArrayList<ImagePickerImageInfo> files) {
                    try {
                        // In force-upload mode only upload results and location go back, with no
                        // Base64 or path lists. A null files list falls through to the
                        // empty-object callback below.
                        if (1 == isForceUpload && files != null) {
                            List<ImageResult> results = new ArrayList<ImageResult>();
                            for (int i = 0; i < files.size(); i++) {
                                ImagePickerImageInfo imageInfo = files.get(i);
                                ImageResult result = new ImageResult();
                                result.success = true;
                                result.remoteUrl = imageInfo.servicePath;
                                result.localPath = imageInfo.nativePath;
                                // getImageLocation is read at index 0 for longitude and index 1
                                // for latitude, with one call per coordinate.
                                result.longitude = AIbumImageUtils.getImageLocation(result.localPath)[0];
                                result.latitude = AIbumImageUtils.getImageLocation(result.localPath)[1];
                                // uploadedFileName is copied only when originImagePath is
                                // non-empty and that file exists on disk; otherwise it stays null
                                // in the result.
                                if (!StringUtil.isEmpty(imageInfo.originImagePath)) {
                                    File originImageFile = new File(imageInfo.originImagePath);
                                    if (originImageFile.exists()) {
                                        result.uploadedFileName = imageInfo.uploadedFileName;
                                    }
                                }
                                results.add(result);
                            }
                            final JSONObject jsonObject = new JSONObject();
                            // The results are serialized with JsonUtils and parsed back into an
                            // org.json JSONArray so they can sit inside the org.json response
                            // object.
                            jsonObject.putOpt("images", new JSONArray(JsonUtils.toJson(results)));
                            // Only the callBackToH5 call is posted through mHandler; the result
                            // list is built on the thread that delivered the selection.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBackToH5(command.getCallbackTagName(), jsonObject);
                                }
                            });

                        } else if (files != null) {
                            // Reading files and Base64-encoding them can be slow, so the response
                            // is built on a background thread and the callback is switched back
                            // with runOnUiThread.
                            ThreadUtils.runOnBackgroundThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A JSONException while building the response is caught below
                                    // and only logged, so in that case H5 gets no callback for
                                    // this selection.
                                    try {
                                        final JSONObject jsonObject = new JSONObject();

                                        // isCanEditImage picks the builder that adds edited-image
                                        // lists; both builders put an imagesInfo key in the object
                                        // they return.
                                        if (isCanEditImage) {
                                            jsonObject.putOpt("images", getEditPicInfoList(needBase64, files));
                                        } else {
                                            jsonObject.putOpt("images", getPicInfoList(needBase64, files));
                                        }
                                        // imagesInfo is copied from inside images to the top
                                        // level, so the page finds it in both places; if the
                                        // lookup throws, the response keeps only images.
                                        try {
                                            JSONObject images = jsonObject.getJSONObject("images");
                                            Object imagesInfo = images.get("imagesInfo");
                                            jsonObject.put("imagesInfo",imagesInfo);
                                        }catch (Exception e){

                                        }

                                        ThreadUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callBackToH5(command.getCallbackTagName(), jsonObject);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            // Reached only when files is null; H5 still
                            // gets a callback, with an empty object.
                            callBackToH5(command.getCallbackTagName(), new JSONObject());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Filter selections are not forwarded to H5.
                @Override
                public void imageFilterSelected(ImagePickerImageInfo info, ImagePickerImageInfo info1) {

                }

                // Cancelling image selection sends nothing back, so the page gets no callback in
                // that case.
                @Override
                public void imageSelectedCancel() {
                }

                // Plain picks and recorded or edited videos both go through callbackVideoSelected,
                // which converts either result type with the same helper.
                @Override
                public void videoSelected(final VideoInfo info) {
                    callbackVideoSelected(info, command.getCallbackTagName());
                }

                @Override
                public void videoRecordOrEditSelected(VideoRecordOrEditInfo recordInfo) {
                    callbackVideoSelected(recordInfo, command.getCallbackTagName());
                }

                // Video cancel and record events likewise send no callback.
                @Override
                public void videoSelectedCancel() {
                }

                @Override
                public void videoSelectedRecord() {
                }
            });
        }
    }

    /**
     * Converts the video result on the calling thread and posts only the callBackToH5 call through
     * mHandler. If the conversion throws, the error is logged and no callback is sent.
     */
    private void callbackVideoSelected(Object result, final String callbackTag) {
        try {
            final JSONObject videoObj = NativePhotoModule.getCallbackVideosJsonObject(result);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBackToH5(callbackTag, videoObj);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the non-edit response: one imagePathList entry and one imagesInfo entry per file,
     * plus a photoList of Base64 strings when needBase64 is true. Files whose Base64 comes back
     * empty or null are skipped in photoList, so it can be shorter: with three files where the
     * second is unreadable, photoList has two entries and its second belongs to the third image.
     */
    public static JSONObject getPicInfoList(final boolean needBase64, final ArrayList<ImagePickerImageInfo> files) {
        JSONArray photoArray = new JSONArray();
        JSONArray imagePathArray = new JSONArray();
        String savePath = FoundationContextHolder.context.getCacheDir().getAbsolutePath() + "/h5ImageCache";
        File saveDir = new File(savePath);
        if (saveDir.exists()) {
            saveDir.delete();
            saveDir.mkdirs();
        }
        final List<Object> mImagesInfo = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            ImagePickerImageInfo fileModel = files.get(i);
            imagePathArray.put(fileModel.imagePath);
            String imageBase64 = "";
            if (needBase64) {
                imageBase64 = imageToBase64(fileModel.imagePath);
            }
            if (!StringUtil.emptyOrNull(imageBase64)) {
                photoArray.put(imageBase64);
            }
            mImagesInfo.add(NativePhotoModule.buildCallbackImageInfoItem(fileModel));
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // With needBase64 false, photoList is left out entirely rather than sent as an empty
            // array.
            if (needBase64) {
                jsonObject.put("photoList", photoArray);
            }
            jsonObject.put("imagePathList", imagePathArray);
            jsonObject.put("imagesInfo", new JSONArray(JsonUtils.toJson(mImagesInfo)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Returns null when the file can't be read or encoding throws; NO_WRAP produces a single
     * string with no line breaks.
     */
    private static String imageToBase64(String path) {
        byte[] data = FileUtil.readBinaryFromFile(path);
        String result = null;
        if (null == data) {
            return null;
        }
        try {
            result = Base64.encodeToString(data, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the edit response. Unlike getPicInfoList, each list gets one entry per file, with ""
     * as a placeholder, so the same index in every list refers to the same image. imagePathList
     * holds the pre-edit path, photoList the Base64 of the compressed pre-edit image,
     * editedImagePathList the originImagePath and editedBase64List the Base64 of imagePath.
     */
    public static JSONObject getEditPicInfoList(final boolean needBase64, final ArrayList<ImagePickerImageInfo> files) {
        JSONArray photoArray = new JSONArray();
        JSONArray imagePathArray = new JSONArray();
        JSONArray editedBase64Array = new JSONArray();
        JSONArray editedImagePathArray = new JSONArray();
        final List<Object> mImagesInfo = new ArrayList<>();

        for (int i = 0; i < files.size(); i++) {
            ImagePickerImageInfo fileModel = files.get(i);
            imagePathArray.put(fileModel.beforeEditImagePath);
            String originImagePath = fileModel.originImagePath;
            String imageBase64 = "";
            // An image whose beforeEditImagePath equals originImagePath counts as unedited, and
            // its edited path and edited Base64 are both "". beforeEditImagePath must be non-null
            // since equals is called on it. Two files where only the second was edited give
            // editedImagePathList ["", second originImagePath].
            if (fileModel.beforeEditImagePath.equals(fileModel.originImagePath)) {
                originImagePath = "";
                imageBase64 = "";
            } else if (needBase64) {
                imageBase64 = imageToBase64(fileModel.imagePath);
            }

            editedImagePathArray.put(originImagePath);

            String photoBase64 = "";
            if (needBase64) {
                photoBase64 = imageToBase64(fileModel.beforeEditImageCompressedPath);
            }

            // Unreadable files become "" rather than being dropped, which keeps the arrays aligned
            // by index.
            if (StringUtil.emptyOrNull(photoBase64)) {
                photoBase64 = "";
            }

            photoArray.put(photoBase64);
            if (StringUtil.emptyOrNull(imageBase64)) {
                imageBase64 = "";
            }
            editedBase64Array.put(imageBase64);

            mImagesInfo.add(NativePhotoModule.buildCallbackImageInfoItem(fileModel));
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Both Base64 lists are left out when needBase64 is false; the path lists and
            // imagesInfo are added either way.
            if (needBase64) {
                jsonObject.put("photoList", photoArray);
            }
            jsonObject.put("imagePathList", imagePathArray);
            if (needBase64) {
                jsonObject.put("editedBase64List", editedBase64Array);
            }
            jsonObject.put("editedImagePathList", editedImagePathArray);
            jsonObject.put("imagesInfo", new JSONArray(JsonUtils.toJson(mImagesInfo)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
