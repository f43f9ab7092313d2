/*
 * Exposes image, video, take-photo and image-edit features to React Native as the "Photo" module
 * and turns the native results into maps for the JS callback. Each picker and take-photo entry
 * first checks SelectAlbumPluginUtil.userCTUnified(). When it is true, the call goes to the
 * unified plugin utilities. Otherwise the legacy path runs: the ReadableMap is converted to
 * SelectAlbumParams, translated into an AlbumConfig with optional filter, cut, record and edit
 * sub-configs, and started through AlbumCore. Selected images and videos are copied into the
 * Callback* holder classes, serialized into JSON arrays and sent through
 * CRNPluginManager.gotoCallback with a success map. The static conversion helpers keep no state
 * between calls.
 */
package ctrip.business.plugin.crn.module;

import android.app.Activity;

import com.facebook.fbreact.specs.NativePhotoSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.config.VideoRecordConfig;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumCutConfig;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.model.CoordinateInfo;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.model.SelectAlbumParams;
import ctrip.business.plugin.task.TakePhotoTask;
import ctrip.business.plugin.util.ImageEditPluginUtil;
import ctrip.business.plugin.util.SelectAlbumPluginUtil;
import ctrip.business.plugin.util.TakePhotoPluginUtil;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = NativePhotoModule.NAME)
public class NativePhotoModule extends NativePhotoSpec {
    /**
     * The name JS uses for this module. Both getName and the ReactModule annotation read this
     * constant, so they cannot drift apart.
     */
    public static final String NAME = "Photo";
    /**
     * Passed as the calling platform to the unified album, take-photo and image-edit utilities.
     */
    private final InvokFromPlatform mInvokFromPlatform = InvokFromPlatform.CRN;

    public NativePhotoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The unified picker is tried first, and the legacy AlbumCore path runs only when
     * selectAlbumsV2 returns false, so the two paths never both run.
     */
    @Override
    public void selectImage(ReadableMap params, Callback callback) {
        if (selectAlbumsV2(params, AlbumConfig.ViewMode.IMG, callback)) {
            return;
        }
        selectAlbums(params, callback, AlbumConfig.ViewMode.IMG);
    }

    @Override
    public void imageMultiEdit(ReadableMap configs, Callback callback) {
    }

    @Override
    public void videoRecord(ReadableMap params, Callback callback) {
    }

    @Override
    public void imageEdit(ReadableMap params, Callback callback) {
        // Null params are sent as an empty string, and the edit result JSON is forwarded unchanged
        // with a success map.
        ImageEditPluginUtil.setupImageEdit(mInvokFromPlatform, getCurrentActivity(), params != null ? params.toString() : "", new ImageEditPluginUtil.IImageEditPluginCallback() {
            @Override
            public void onImageEditResult(JSONObject result) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(result));
            }
        });
    }

    @Override
    public void performTakePhoto(ReadableMap params, Callback callback) {
        // Uses the same unified-first switch as the album entries: performTakePhotoV2 returns true
        // after delegating, and only otherwise does TakePhotoTask run with the params as a JSON
        // string.
        if (performTakePhotoV2(params, callback)) {
            return;
        }
        String paramsJsonString = params != null ? params.toString() : "";
        TakePhotoTask.takePhoto(getCurrentActivity(), paramsJsonString, new TakePhotoTask.OnTakePhotoTaskCallback() {
            @Override
            public void onResultCallback(JSONObject result) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(result));
            }
        });
    }

    @Override
    public void selectVideo(ReadableMap params, Callback callback) {
        // Uses the VIDEO view mode and routes the call the same way as selectImage.
        if (selectAlbumsV2(params, AlbumConfig.ViewMode.VIDEO, callback)) {
            return;
        }
        selectAlbums(params, callback, AlbumConfig.ViewMode.VIDEO);
    }

    @Override
    public void selectImageAndVideo(ReadableMap params, Callback callback) {
        // Uses the MULTI view mode and routes the call the same way as selectImage.
        if (selectAlbumsV2(params, AlbumConfig.ViewMode.MULTI, callback)) {
            return;
        }
        selectAlbums(params, callback, AlbumConfig.ViewMode.MULTI);
    }

    /**
     * Returns true once the request has gone to the unified album utility, which tells the caller
     * to skip the legacy path. Returns false and does nothing when the unified flag is off.
     */
    private boolean selectAlbumsV2(ReadableMap params, AlbumConfig.ViewMode viewMode, Callback callback) {
        if (SelectAlbumPluginUtil.userCTUnified()) {
            SelectAlbumPluginUtil.selectAlbum(getCurrentActivity(), params != null ? params.toString() : "",
                    viewMode, mInvokFromPlatform,
                    new SelectAlbumPluginUtil.OnSelectAlbumCallback() {
                        @Override
                        public void selectAlbumCallback(JSONObject result) {
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(result));
                        }

                    });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true after handing the request to TakePhotoPluginUtil, and false with no side
     * effects when the unified flag is off.
     */
    private boolean performTakePhotoV2(ReadableMap params, Callback callback) {
        if (SelectAlbumPluginUtil.userCTUnified()) {
            TakePhotoPluginUtil.takePhoto(getCurrentActivity(), params != null ? params.toString() : "",
                    mInvokFromPlatform,
                    new TakePhotoPluginUtil.OnTakePhotoTaskCallback() {
                        @Override
                        public void onResultCallback(JSONObject result) {
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(),
                                    ReactNativeJson.convertJsonToMap(result));
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Runs the legacy album flow. Parameters are logged before the null check, so a null request
     * still leaves a trace. A null request, a missing current activity or a null config ends the
     * call without starting the picker.
     */
    private void selectAlbums(ReadableMap options, final Callback callback, AlbumConfig.ViewMode viewMode) {
        logAlbumInitParam(options, InvokFromPlatform.CRN);
        if (options == null) {
            return;
        }
        Activity activity = getCurrentActivity();
        SelectAlbumParams selectAlbumParams = ReactNativeJson.convertToPOJO(options, SelectAlbumParams.class);
        AlbumConfig albumConfig = transToNativeAlbumConfig(selectAlbumParams, viewMode);
        if (activity != null && albumConfig != null) {
            // Image picks go through getCallbackImagesJsonObject. Plain video picks and
            // record/edit results both go through callbackVideoSelected, which accepts either
            // type.
            AlbumCore.create(albumConfig).start(activity, new AlbumSelectedCallback() {
                @Override
                public void imageSelected(ArrayList<ImagePickerImageInfo> images) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(getCallbackImagesJsonObject(images)));
                }

                @Override
                public void imageFilterSelected(ImagePickerImageInfo originImage, ImagePickerImageInfo filterImage) {

                }

                @Override
                public void videoSelected(VideoInfo videoInfo) {
                    callbackVideoSelected(videoInfo, callback);
                }

                @Override
                public void videoSelectedCancel() {

                }

                @Override
                public void videoSelectedRecord() {

                }

                @Override
                public void imageSelectedCancel() {
                }

                @Override
                public void videoRecordOrEditSelected(VideoRecordOrEditInfo videoInfo) {
                    callbackVideoSelected(videoInfo, callback);
                }
            });
        }
    }

    /**
     * Returns null for null params and otherwise a fully built AlbumConfig. Integer flags count as
     * on only when exactly 1, so 0, 2 or -1 all leave the feature off. Boxed fields are applied
     * only when non-null; otherwise AlbumConfig keeps its own defaults.
     */
    public static AlbumConfig transToNativeAlbumConfig(SelectAlbumParams selectAlbumParams,
                                                        AlbumConfig.ViewMode viewMode) {
        if (selectAlbumParams == null) {
            return null;
        }
        final int maxSelectableCount = selectAlbumParams.maxSelectableCount;
        final int isCanEdit = selectAlbumParams.isCanEdit;
        final int isForceUpload = selectAlbumParams.isForceUpload;
        final int imagePreViewModel = selectAlbumParams.imagePreViewModel;
        final int themeColorType = selectAlbumParams.themeColorType;
        final String buChanel = selectAlbumParams.buChanel;
        final String source = selectAlbumParams.source;
        final String ext = selectAlbumParams.ext;
        final String cameraMaskImageUrl = selectAlbumParams.cameraMaskImageUrl;
        final String finishText = selectAlbumParams.finishText;

        // The empty-string and 0 fallbacks for filter and cut values never reach the config. These
        // values are read only inside the blocks below, and those blocks are skipped when the
        // matching sub-config is null.
        final String biztype = selectAlbumParams.imageFilterConfig == null ? "" : selectAlbumParams.imageFilterConfig.biztype;
        final int showFilter = selectAlbumParams.imageFilterConfig == null ? 0 : selectAlbumParams.imageFilterConfig.showFilter;
        final int isOriginImage = selectAlbumParams.imageFilterConfig == null ? 0 : selectAlbumParams.imageFilterConfig.isOriginImage;

        final String cutFinishText = selectAlbumParams.imageCutConfigs == null ? "" : selectAlbumParams.imageCutConfigs.finishText;
        final int scale = selectAlbumParams.imageCutConfigs == null ? 0 : selectAlbumParams.imageCutConfigs.scale;

        // Ratio codes are translated up front. A missing list yields null, and an empty result is
        // later skipped by the size check before setRatioState.
        ArrayList<AlbumFilterConfig.RATIO_STATE> ratioList = selectAlbumParams.imageFilterConfig == null || selectAlbumParams.imageFilterConfig.ratios == null ? null : transToRatioList(selectAlbumParams.imageFilterConfig.ratios);

        AlbumConfig config = new AlbumConfig();
        config.setMaxCount(maxSelectableCount);
        config.setBUChannel(buChanel);
        config.setSource(source);
        config.setExt(ext);
        config.setMaskImageUrl(cameraMaskImageUrl);
        config.setFinishText(finishText);
        config.showViewMode(viewMode);
        if (1 == isCanEdit) {
            config.canEdit();
        }
        if (1 == isForceUpload) {
            config.forceUpload();
        }
        if (1 == imagePreViewModel) {
            config.canClickSelect();
        }
        // Any value other than 1, including 0, selects the BLUE theme.
        if (1 == themeColorType) {
            config.setAlbumTheme(AlbumConfig.AlbumTheme.GREEN);
        } else {
            config.setAlbumTheme(AlbumConfig.AlbumTheme.BLUE);
        }
        // A filter config is attached only when imageFilterConfig was sent. Its mask URL is
        // separate from the top-level cameraMaskImageUrl set on the album config above.
        if (selectAlbumParams.imageFilterConfig != null) {
            AlbumFilterConfig filterConfig = new AlbumFilterConfig();
            filterConfig.setBizType(biztype);
            if (1 == showFilter) {
                filterConfig.showFilter();
            }
            if (1 == isOriginImage) {
                filterConfig.setReturnOrigin();
            }
            if (ratioList != null && ratioList.size() > 0) {
                filterConfig.setRatioState(ratioList);
            }
            filterConfig.setCameraMaskImageUrl(selectAlbumParams.imageFilterConfig.cameraMaskImageUrl);
            config.setFilterConfig(filterConfig);
        }
        if (selectAlbumParams.isCanEditImage) {
            config.canEditImage();
        }
        if (selectAlbumParams.imageCutConfigs != null) {
            AlbumCutConfig cutConfig = new AlbumCutConfig();
            cutConfig.setFinishText(cutFinishText);
            // A scale of 1 selects the 4:3 scale type, and any other value keeps AlbumCutConfig's
            // default. An explicit aspectRatio is set on its own whenever it is present.
            if (1 == scale) {
                cutConfig.setScaleType(AlbumCutConfig.SCALE_TYPE.RATIO_4_3);
            }
            if (selectAlbumParams.imageCutConfigs.aspectRatio != null) {
                cutConfig.setAspectRatio(selectAlbumParams.imageCutConfigs.aspectRatio);
            }
            config.setCutConfig(cutConfig);
        }
        if (selectAlbumParams.imageTakePreConfigs != null) {
            config.setImageTakePreConfig(selectAlbumParams.imageTakePreConfigs);
        }

        if (selectAlbumParams.isHideTakePhoto != null) {
            config.hideTakePhoto(selectAlbumParams.isHideTakePhoto);
        }
        if (selectAlbumParams.isHideTakeVideo != null) {
            config.hideTakeVideo(selectAlbumParams.isHideTakeVideo);
        }
        if (selectAlbumParams.isShowGif != null) {
            config.setIsShowGif(selectAlbumParams.isShowGif);
        }

        // Both setters are always called. When the sub-params are absent, the getters return null
        // and null is set.
        config.setVideoRecordConfig(getVideoRecordConfig(selectAlbumParams.videoRecordConfigs));
        config.setVideoEditConfig(getVideoEditConfig(selectAlbumParams.videoEditConfigs));

        if (selectAlbumParams.lessTimeLimit != null) {
            config.setSelectVideoLessTime(selectAlbumParams.lessTimeLimit);
        }
        if (selectAlbumParams.longTimeLimit != null) {
            config.setSelectVideoLongTime(selectAlbumParams.longTimeLimit);
        }
        if (selectAlbumParams.videoLimitSize != null) {
            config.setVideoLimitSize(selectAlbumParams.videoLimitSize);
        }
        if (selectAlbumParams.isNeedVideoCoverImage != null) {
            config.setNeedVideoCoverImage(selectAlbumParams.isNeedVideoCoverImage);
        }

        if (selectAlbumParams.maxReturnImageFileSize != null) {
            config.setMaxReturnImageFileSize(selectAlbumParams.maxReturnImageFileSize);
        }
        if (selectAlbumParams.needMediaLocation != null) {
            config.setNeedMediaLocation(selectAlbumParams.needMediaLocation);
        }
        return config;
    }
    /**
     * 获取录制页面配置项
     */
    public static VideoRecordConfig getVideoRecordConfig(SelectAlbumParams.VideoRecordConfigParams videoRecordConfigParams)
    {
        // Null params give null. The minimum and maximum lengths are copied only when non-null,
        // while the count-down and save-video flags are copied every time. The dev trace is logged
        // only when a config is actually built.
        if (videoRecordConfigParams == null)
        {
            return null;
        }

        VideoRecordConfig videoRecordConfig = new VideoRecordConfig();
        if (videoRecordConfigParams.videoTimeMaxLenth != null)
        {
            videoRecordConfig.setVideoTimeMaxLenth(videoRecordConfigParams.videoTimeMaxLenth);
        }
        if (videoRecordConfigParams.videoTimeMinLenth != null)
        {
            videoRecordConfig.setVideoTimeMinLenth(videoRecordConfigParams.videoTimeMinLenth);
        }
        videoRecordConfig.setCountDown(videoRecordConfigParams.isCountDown);
        videoRecordConfig.setSaveVideo(videoRecordConfigParams.isSaveVideo);
        logVideoRecordOrEditParam();
        return videoRecordConfig;
    }
    /**
     * 获取编辑页面配置项
     */
    public static VideoEditConfig getVideoEditConfig(SelectAlbumParams.VideoEditConfigParams videoEditConfigParams)
    {
        // editType 1 maps to EDIT and 2 to COVER; any other value leaves the edit type unset.
        // videoQualityType 1 selects COMPRESS and anything else selects ORIGINAL, so 0 keeps the
        // original quality.
        if (videoEditConfigParams == null)
        {
            return null;
        }

        VideoEditConfig videoEditConfig = new VideoEditConfig();
        videoEditConfig.setEdit(videoEditConfigParams.isEdit);
        if (videoEditConfigParams.editType == 1)
        {
            videoEditConfig.setEditType(VideoEditConfig.EditType.EDIT);
        }
        else if (videoEditConfigParams.editType == 2)
        {
            videoEditConfig.setEditType(VideoEditConfig.EditType.COVER);
        }
        videoEditConfig.setEditTimeMaxLenth(videoEditConfigParams.editTimeMaxLenth);
        videoEditConfig.setEditTimeMinLenth(videoEditConfigParams.editTimeMinLenth);
        videoEditConfig.setCoverSelectImage(videoEditConfigParams.isCoverSelectImage);

        if (videoEditConfigParams.videoQualityType == 1)
        {
            videoEditConfig.setVideoQualityType(VideoEditConfig.VideoQualityType.COMPRESS);
        }
        else
        {
            videoEditConfig.setVideoQualityType(VideoEditConfig.VideoQualityType.ORIGINAL);
        }
        logVideoRecordOrEditParam();
        return videoEditConfig;
    }
    /**
     * Records the video record/edit dev trace with a null parameter map. Each video config getter
     * calls it once per config it builds, so a request with both configs logs two traces.
     */
    private static void logVideoRecordOrEditParam(){
        Map<String, String> map = null;
        UBTLogUtil.logDevTrace("o_bbz_album_video_record_edit", map);
    }
    /**
     * Converts the options to text for the trace. ReadableMap and JSONObject go through toString
     * and a String is used as is. Any other type, including null, is logged as a null "params"
     * value. A failing ReadableMap.toString is caught and leaves params null. The platform name is
     * added only when a platform is given.
     */
    public static void logAlbumInitParam(Object options, InvokFromPlatform platform) {
        Map<String, String> map = new HashMap<>();
        String param = null;
        if (options instanceof ReadableMap) {
            try {
                param = ((ReadableMap) options).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (options instanceof String) {
            param = (String) options;
        } else if (options instanceof JSONObject) {
            param = ((JSONObject) options).toString();
        }
        map.put("params", param);
        if (platform != null) {
            map.put("platform", platform.getName());
        }
        UBTLogUtil.logDevTrace("o_bbz_album_init_param", map);
    }
    /**
     * Maps code 1 to 16:9 and code 2 to 3:4, keeping order and duplicates and dropping nulls and
     * other codes. For example, [1, 3, 2, null, 1] becomes [16:9, 3:4, 16:9]. Returns null only
     * for a null list.
     */
    public static ArrayList<AlbumFilterConfig.RATIO_STATE> transToRatioList(List<Integer> ratios) {
        if (ratios == null) {
            return null;
        }
        ArrayList<AlbumFilterConfig.RATIO_STATE> ratioList = new ArrayList<>();
        for (Integer integer : ratios) {
            if (integer != null && integer == 1) {
                ratioList.add(AlbumFilterConfig.RATIO_STATE.RATIO_16_9);
            } else if (integer != null && integer == 2) {
                ratioList.add(AlbumFilterConfig.RATIO_STATE.RATIO_3_4);
            }
        }
        return ratioList;
    }

    /**
     * Builds the video result and sends it to the JS callback. Any exception while building or
     * sending is caught and printed, not passed to the picker that called it.
     */
    private static void callbackVideoSelected(Object videoInfoObj,final Callback callback) {
        try {
            JSONObject result = getCallbackVideosJsonObject(videoInfoObj);
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a single result in a list. A null result gives an empty list and so an empty JSON
     * object.
     */
    public static JSONObject getCallbackVideosJsonObject(Object videoInfo) {
        List<Object> videoInfoList = new ArrayList<>();
        if (videoInfo != null) {
            videoInfoList.add(videoInfo);
        }
        return getCallbackVideosJsonObject(videoInfoList);
    }

    /**
     * Accepts VideoRecordOrEditInfo and VideoInfo items. Record/edit items carry no dates or
     * identifier, so both dates default to the current time in milliseconds and the identifier to
     * an empty string. VideoInfo items copy all of these values. Any other type gets a null path.
     */
    private static JSONObject getCallbackVideosJsonObject(List<Object> videoInfoList) {
        JSONObject result = new JSONObject();
        if (videoInfoList == null || videoInfoList.size() == 0) {
            return result;
        }
        List<CallbackVideoInfo> videosInfoList = new ArrayList<>();
        // Declared outside the loop, so the top-level "videoPath" key ends up holding the last
        // item's path.
        String videoPath = null;
        for (Object videoObj : videoInfoList) {
            double creationDate = System.currentTimeMillis();
            double modificationDate = creationDate;
            String localIdentifier = "";
            String videoCoverPath = null;
            if (videoObj instanceof VideoRecordOrEditInfo) {
                VideoRecordOrEditInfo selectVideo = (VideoRecordOrEditInfo) videoObj;
                videoPath = selectVideo.getVideoPath();
                videoCoverPath = selectVideo.getVideoCoverPath();
            } else if (videoObj instanceof VideoInfo) {
                VideoInfo selectVideo = (VideoInfo) videoObj;
                videoPath = selectVideo.getVideoPath();
                videoCoverPath = selectVideo.getVideoCoverPath();
                creationDate = selectVideo.creationDate;
                modificationDate = selectVideo.modificationDate;
                localIdentifier = selectVideo.getLocalIdentifier();
            } else {
                videoPath = null;
            }
            CallbackVideoInfo currentVideoInfo = new CallbackVideoInfo();
            currentVideoInfo.videoPath = videoPath;
            currentVideoInfo.videoCoverPath = videoCoverPath;
            CallbackVideoMetadata metadata = new CallbackVideoMetadata();
            metadata.localIdentifier = localIdentifier;
            metadata.creationDate = creationDate;
            metadata.modificationDate = modificationDate;
            try {
                // A null path makes the File constructor throw, and that exception is swallowed,
                // leaving fileSize at 0. A path to a missing file also gives 0 from File.length().
                File videoFile = new File(currentVideoInfo.videoPath);
                metadata.fileSize = videoFile.length();
            } catch (Exception ignored) {
            }
            currentVideoInfo.videoMetadata = metadata;
            videosInfoList.add(currentVideoInfo);
        }
        try {
            // org.json removes the key when the value is null, so a null path leaves no
            // "videoPath" entry. The holder list is serialized with JsonUtils and parsed again so
            // it nests as a JSON array rather than a string.
            result.put("videoPath", videoPath);
            result.put("videosInfo", new JSONArray(JsonUtils.toJson(videosInfoList)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Produces {"images": {"imagePathList": [...]}, "imagesInfo": [...]}, with both arrays in
     * selection order. A null list gives an empty object. An empty list still sets "images" with
     * an empty path list.
     */
    public static JSONObject getCallbackImagesJsonObject(ArrayList<ImagePickerImageInfo> imageInfos) {
        JSONObject result = new JSONObject();
        if (imageInfos == null) {
            return result;
        }
        JSONArray imagePaths = new JSONArray();
        List<CallbackImageInfo> imageInfoItems = new ArrayList<>();
        for (int i = 0; i < imageInfos.size(); i++) {
            ImagePickerImageInfo imageInfo = imageInfos.get(i);
            imagePaths.put(imageInfo.imagePath);
            CallbackImageInfo imageInfoItem = buildCallbackImageInfoItem(imageInfo);
            imageInfoItems.add(imageInfoItem);
        }
        JSONObject imagesJSONObject = new JSONObject();
        try {
            imagesJSONObject.put("imagePathList", imagePaths);
            result.put("images", imagesJSONObject);
            result.put("imagesInfo", new JSONArray(JsonUtils.toJson(imageInfoItems)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * imageInfo must be non-null. Both file sizes are read in one try block: a null or unreadable
     * edited path skips the original size too, leaving both at 0. A null original path leaves only
     * originalFileSize at 0. The two dates are cast to double to match the metadata fields.
     */
    public static CallbackImageInfo buildCallbackImageInfoItem(ImagePickerImageInfo imageInfo) {
        CallbackImageInfo imageInfoItem = new CallbackImageInfo();
        imageInfoItem.imagePath = imageInfo.imagePath;
        imageInfoItem.originalImagePath = imageInfo.originImagePath;
        CallbackImageMetadata imageMetadata = new CallbackImageMetadata();
        try {
            File file = new File(imageInfoItem.imagePath);
            imageMetadata.fileSize = file.length();
            file = new File(imageInfoItem.originalImagePath);
            imageMetadata.originalFileSize = file.length();
        } catch (Exception e) {
        }
        imageMetadata.width = imageInfo.width;
        imageMetadata.originalWidth = imageInfo.originalWidth;
        imageMetadata.height = imageInfo.height;
        imageMetadata.originalHeight = imageInfo.originalHeight;
        imageMetadata.localIdentifier = imageInfo.localIdentifier;
        imageMetadata.creationDate = (double) imageInfo.creationDate;
        imageMetadata.modificationDate = (double) imageInfo.modificationDate;
        imageMetadata.originFileName = imageInfo.originalFileName;
        imageInfoItem.coordinate = (imageInfo.coordinate != null) ? imageInfo.coordinate : null;
        imageInfoItem.imageMetadata = imageMetadata;
        return imageInfoItem;
    }

    /**
     * Holds one image entry; JsonUtils.toJson serializes its public fields into the imagesInfo
     * array sent to JS.
     */
    @ProguardKeep
    public static class CallbackImageInfo {
        public String imagePath;
        public String originalImagePath;
        public CallbackImageMetadata imageMetadata;
        public CoordinateInfo coordinate;
    }

    /**
     * The sizes are byte counts from File.length() stored as double, and they stay 0 when the file
     * could not be read.
     */
    @ProguardKeep
    public static class CallbackImageMetadata {
        public double fileSize;
        public double originalFileSize;
        public int width;
        public int originalWidth;
        public int height;
        public int originalHeight;
        public String localIdentifier;
        public double creationDate;
        public double modificationDate;
        public String originFileName;
    }

    /**
     * Holds one video entry; JsonUtils.toJson serializes its public fields into the videosInfo
     * array sent to JS.
     */
    @ProguardKeep
    public static class CallbackVideoInfo {
        public String videoPath;
        public String videoCoverPath;
        public CallbackVideoMetadata videoMetadata;
    }

    /**
     * The dates are the picker's own values for VideoInfo and the current time for record/edit
     * results. fileSize stays 0 when the path is null.
     */
    @ProguardKeep
    public static class CallbackVideoMetadata {
        public double fileSize;
        public double creationDate;
        public double modificationDate;
        public String localIdentifier;

    }
}
