/*
 * Bridges a JSON album-selection request to the native album picker and serializes what the user
 * picks back into org.json objects. selectAlbum parses the JSON into SelectAlbumParams, maps it to
 * an AlbumConfig through transToNativeAlbumConfig, sets the static AlbumCore.invokFromPlatform,
 * and starts the picker. Image picks go through buildCallbackImageInfo, and video picks go through
 * getCallbackVideosJsonObject. Base64 payloads and edited-image paths are produced only for hybrid
 * callers. transToNativeAlbumConfig and transToRatioList are package-visible and are reused by the
 * camera flow in TakePhotoPluginUtil.
 */
package ctrip.business.plugin.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.config.VideoRecordConfig;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumCutConfig;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.pic.album.utils.PicSelectLogUtil;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.model.CallbackImageInfo;
import ctrip.business.plugin.model.CallbackImageMetadata;
import ctrip.business.plugin.model.CallbackSelectAlbumImagesData;
import ctrip.business.plugin.model.CallbackSelectAlbumVideosData;
import ctrip.business.plugin.model.CallbackVideoInfo;
import ctrip.business.plugin.model.CallbackVideoMetadata;
import ctrip.business.plugin.model.SelectAlbumParams;
import ctrip.foundation.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectAlbumPluginUtil {

    /**
     * Reads the CTUnified boolean from the AlbumOrder mobile config. A missing config or a missing
     * key yields false, and so does unparsable content, because the exception is caught.
     */
    public static boolean userCTUnified() {
        boolean isUseCTUnified = false;
        try {
            CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("AlbumOrder");
            if (model != null) {
                isUseCTUnified = JSONObject.parseObject(model.configContent).getBooleanValue("CTUnified");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return isUseCTUnified;
    }

    public interface OnSelectAlbumCallback {
        /**
         * Can receive null when serializing the result fails.
         */
        void selectAlbumCallback(org.json.JSONObject jsonObject);
    }

    public static void selectAlbum(final Activity activity, String jsonString, AlbumConfig.ViewMode viewMode, InvokFromPlatform invokFromPlatform,
                                   final OnSelectAlbumCallback callback) {

        // Logging happens before validation, so requests that are then rejected are still traced.
        PicSelectLogUtil.logAlbumInitParam(activity, jsonString, viewMode,invokFromPlatform);

        SelectAlbumParams params = DataParseUtil.parseObjectFromJsonString(jsonString, SelectAlbumParams.class);
        // Returns silently without any callback when the JSON does not parse or the activity is
        // null.
        if (params == null || activity == null) {
            return;
        }

        boolean needCallbackBase6 = false;
        boolean needCallbackEditImage = false;
        // Only hybrid callers get base64 data and edited-image paths; for every other platform
        // both flags stay false. needBase64 defaults to true when the JSON omits it.
        if (invokFromPlatform == InvokFromPlatform.HYBRID) {
            needCallbackBase6 = params.needBase64 == null ? true : params.needBase64;
            needCallbackEditImage = params.isCanEditImage;
        }
        // This is a static field, so each call that gets this far overwrites it with its own
        // platform before the picker starts.
        AlbumCore.invokFromPlatform = invokFromPlatform;
        // Effectively-final copies so the anonymous callback can capture the flags.
        final boolean finalNeedCallbackBase6 = needCallbackBase6;
        final boolean finalNeedCallbackEditImage = needCallbackEditImage;

        AlbumConfig albumConfig = transToNativeAlbumConfig(params, viewMode);

        AlbumCore.create(albumConfig).start(activity, new AlbumSelectedCallback() {
            @Override
            public void imageSelected(ArrayList<ImagePickerImageInfo> list) {
                if (callback != null) {
                    callback.selectAlbumCallback(buildCallbackImageInfo(list, finalNeedCallbackBase6, finalNeedCallbackEditImage));
                }
            }

            @Override
            public void videoSelected(VideoInfo videoInfo) {
                if (callback != null) {
                    // A single picked video is wrapped in a one-element list, so one serializer
                    // handles both gallery and recorded videos.
                    callback.selectAlbumCallback(getCallbackVideosJsonObject(Collections.singletonList(videoInfo)));
                }
            }

            @Override
            public void videoRecordOrEditSelected(VideoRecordOrEditInfo videoInfo) {
                if (callback != null) {
                    callback.selectAlbumCallback(getCallbackVideosJsonObject(Collections.singletonList(videoInfo)));
                }
            }

            // Filter, cancel and record events produce no callback, so the caller hears nothing
            // when the user cancels.
            @Override
            public void imageFilterSelected(ImagePickerImageInfo imagePickerImageInfo, ImagePickerImageInfo imagePickerImageInfo2) {

            }

            @Override
            public void imageSelectedCancel() {

            }

            @Override
            public void videoSelectedCancel() {

            }

            @Override
            public void videoSelectedRecord() {

            }
        });
    }

    /**
     * Maps request fields onto an AlbumConfig. The integer flags count as on only when they equal
     * 1: for example, isCanEdit=1 enables editing, while 0 or 2 leaves it off. Nullable wrapper
     * fields are applied only when present, so AlbumConfig keeps its own values otherwise. Returns
     * null for null params.
     */
    static AlbumConfig transToNativeAlbumConfig(SelectAlbumParams params, AlbumConfig.ViewMode viewMode) {
        if (params == null) {
            return null;
        }

        int maxSelectableCount = params.maxSelectableCount;
        int isCanEdit = params.isCanEdit;
        int isForceUpload = params.isForceUpload;
        int imagePreViewModel = params.imagePreViewModel;
        int themeColorType = params.themeColorType;
        String buChanel = params.buChanel;
        String source = params.source;
        String ext = params.ext;
        String cameraMaskImageUrl = params.cameraMaskImageUrl;
        String finishText =params.finishText;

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
        // Any themeColorType other than 1, including the default 0, gives the blue theme.
        if (1 == themeColorType) {
            config.setAlbumTheme(AlbumConfig.AlbumTheme.GREEN);
        } else {
            config.setAlbumTheme(AlbumConfig.AlbumTheme.BLUE);
        }

        if (params.imageFilterConfig != null) {
            String biztype = params.imageFilterConfig.biztype;
            int showFilter = params.imageFilterConfig.showFilter;
            int isOriginImage = params.imageFilterConfig.isOriginImage;

            AlbumFilterConfig filterConfig = new AlbumFilterConfig();
            filterConfig.setBizType(biztype);
            if (1 == showFilter) {
                filterConfig.showFilter();
            }
            if (1 == isOriginImage) {
                filterConfig.setReturnOrigin();
            }
            // A ratio list that is empty, or that holds only unknown codes, leaves the filter's
            // ratio state unset.
            if (params.imageFilterConfig.ratios != null) {
                ArrayList<AlbumFilterConfig.RATIO_STATE> list = transToRatioList(params.imageFilterConfig.ratios);
                if (list != null && list.size() > 0) {
                    filterConfig.setRatioState(list);
                }
            }
            filterConfig.setCameraMaskImageUrl(params.imageFilterConfig.cameraMaskImageUrl);
            config.setFilterConfig(filterConfig);
        }

        if (params.isCanEditImage) {
            config.canEditImage();
        }

        if (params.imageCutConfigs != null) {
            String cutFinishText = params.imageCutConfigs.finishText;
            int scale = params.imageCutConfigs.scale;

            AlbumCutConfig cutConfig = new AlbumCutConfig();
            cutConfig.setFinishText(cutFinishText);
            // A scale of 1 selects 4:3; any other value leaves the cut config's own scale type.
            if (1 == scale) {
                cutConfig.setScaleType(AlbumCutConfig.SCALE_TYPE.RATIO_4_3);
            }

            if (params.imageCutConfigs.aspectRatio != null) {
                cutConfig.setAspectRatio(params.imageCutConfigs.aspectRatio);
            }

            config.setCutConfig(cutConfig);
        }

        if (params.imageTakePreConfigs != null) {
            config.setImageTakePreConfig(params.imageTakePreConfigs);
        }

        if (params.isHideTakePhoto != null) {
            config.hideTakePhoto(params.isHideTakePhoto);
        }
        if (params.isHideTakeVideo != null) {
            config.hideTakeVideo(params.isHideTakeVideo);
        }
        if (params.isShowGif != null) {
            config.setIsShowGif(params.isShowGif);
        }

        // These are set unconditionally. The helpers return null when the request omits a section,
        // so null is passed straight to the config.
        config.setVideoRecordConfig(getVideoRecordConfig(params.videoRecordConfigs));
        config.setVideoEditConfig(getVideoEditConfig(params.videoEditConfigs));

        if (params.lessTimeLimit != null) {
            config.setSelectVideoLessTime(params.lessTimeLimit);
        }

        if (params.longTimeLimit != null) {
            config.setSelectVideoLongTime(params.longTimeLimit);
        }
        if (params.videoLimitSize != null) {
            config.setVideoLimitSize(params.videoLimitSize);
        }
        if (params.isNeedVideoCoverImage != null) {
            config.setNeedVideoCoverImage(params.isNeedVideoCoverImage);
        }
        if (params.maxReturnImageFileSize != null) {
            config.setMaxReturnImageFileSize(params.maxReturnImageFileSize);
        }

        AlbumConfig.AlbumType type = AlbumConfig.AlbumType.getAlbumTypeByCode(params.albumType);
        config.setAlbumType(type);

        return config;
    }

    // 视频编辑配置
    private static VideoEditConfig getVideoEditConfig(SelectAlbumParams.VideoEditConfigParams videoEditConfigs) {
        if(videoEditConfigs == null){
            return null;
        }

        VideoEditConfig videoEditConfig = new VideoEditConfig();
        videoEditConfig.setEdit(videoEditConfigs.isEdit);
        // An editType of 1 selects EDIT and 2 selects COVER; any other value leaves the config's
        // own edit type.
        if(videoEditConfigs.editType == 1)
            videoEditConfig.setEditType(VideoEditConfig.EditType.EDIT);
        else if(videoEditConfigs.editType == 2)
            videoEditConfig.setEditType(VideoEditConfig.EditType.COVER);
        videoEditConfig.setEditTimeMaxLenth(videoEditConfigs.editTimeMaxLenth);
        videoEditConfig.setEditTimeMinLenth(videoEditConfigs.editTimeMinLenth);
        videoEditConfig.setCoverSelectImage(videoEditConfigs.isCoverSelectImage);
        // A videoQualityType of 1 means compressed output; every other value, including 0, keeps
        // the original quality.
        videoEditConfig.setVideoQualityType(videoEditConfigs.videoQualityType == 1 ? VideoEditConfig.VideoQualityType.COMPRESS : VideoEditConfig.VideoQualityType.ORIGINAL);
        return videoEditConfig ;
    }

    // 视频录制配置
    private static VideoRecordConfig getVideoRecordConfig(SelectAlbumParams.VideoRecordConfigParams videoRecordConfigs) {
        if(videoRecordConfigs == null){
            return null;
        }
        VideoRecordConfig videoRecordConfig = new VideoRecordConfig();
        // The duration limits are copied only when present, so the config's own values survive
        // otherwise; the countdown and save flags are always copied.
        if(videoRecordConfigs.videoTimeMaxLenth != null)
            videoRecordConfig.setVideoTimeMaxLenth(videoRecordConfigs.videoTimeMaxLenth);
        if(videoRecordConfigs.videoTimeMinLenth != null)
            videoRecordConfig.setVideoTimeMinLenth(videoRecordConfigs.videoTimeMinLenth);
        videoRecordConfig.setCountDown(videoRecordConfigs.isCountDown);
        videoRecordConfig.setSaveVideo(videoRecordConfigs.isSaveVideo);
        return videoRecordConfig;
    }

    /**
     * Maps ratio code 1 to 16:9 and code 2 to 3:4, skipping nulls and any other code. For example,
     * [2, null, 5, 1] becomes [3:4, 16:9]. Returns null only for null input; empty input gives an
     * empty list.
     */
    static ArrayList<AlbumFilterConfig.RATIO_STATE> transToRatioList(List<Integer> ratios) {
        if (ratios == null) {
            return null;
        }

        ArrayList<AlbumFilterConfig.RATIO_STATE> list = new ArrayList<>();
        for (Integer i : ratios) {
            if (i != null && i == 1) {
                list.add(AlbumFilterConfig.RATIO_STATE.RATIO_16_9);
            } else if (i != null && i == 2) {
                list.add(AlbumFilterConfig.RATIO_STATE.RATIO_3_4);
            }
        }
        return list;
    }

    /**
     * Builds path lists in pick order. When edited images are requested, imagePathList holds the
     * pre-edit paths and editedImagePathList holds the edited ones; otherwise imagePathList holds
     * the picker's imagePath. When base64 is requested, each image adds one entry, and an
     * unreadable file adds an empty string, so indexes stay aligned with the path lists.
     */
    private static org.json.JSONObject buildCallbackImageInfo(ArrayList<ImagePickerImageInfo> imagePickerImageInfoArrayList, boolean isNeedBase64, boolean isNeedEditImage) {

        List<String> imagePathList = new ArrayList<>();
        List<String> photoList = new ArrayList<>();
        List<String> editedImagePathList = new ArrayList<>();
        List<String> editedBase64List = new ArrayList<>();
        List<CallbackImageInfo> imagesInfoList = new ArrayList<>();

        // Requires a non-null list; there is no null check before size() is called.
        for (int i = 0; i < imagePickerImageInfoArrayList.size(); i++) {
            ImagePickerImageInfo imagePickerImageInfo = imagePickerImageInfoArrayList.get(i);

            String imagePath;
            if (isNeedEditImage) {
                imagePath = imagePickerImageInfo.beforeEditImagePath;
                String editedImagePath = imagePickerImageInfo.imagePath;
                editedImagePathList.add(editedImagePath);
                if (isNeedBase64) {
                    editedBase64List.add(imageToBase64(editedImagePath));
                }
            } else {
                imagePath = imagePickerImageInfo.imagePath;
            }

            imagePathList.add(imagePath);
            imagesInfoList.add(buildCallbackImageInfoItem(imagePickerImageInfo));

            if (isNeedBase64) {
                photoList.add(imageToBase64(imagePath));
            }
        }

        CallbackSelectAlbumImagesData imagesData = new CallbackSelectAlbumImagesData();

        CallbackSelectAlbumImagesData.ImagesModel imagesModel = new CallbackSelectAlbumImagesData.ImagesModel();
        imagesModel.imagePathList = imagePathList;
        imagesData.images = imagesModel;
        imagesData.imagesInfo = imagesInfoList;

        // Optional lists are attached only when non-empty, so they stay null on the model instead
        // of becoming empty arrays.
        if (photoList.size() > 0) {
            imagesModel.photoList = photoList;
        }
        if (editedImagePathList.size() > 0) {
            imagesModel.editedImagePathList = editedImagePathList;
        }
        if (editedBase64List.size() > 0) {
            imagesModel.editedBase64List = editedBase64List;
        }

        return DataParseUtil.getJSONObjectFromObj(imagesData);
    }

    /**
     * File.length gives 0 for a file that does not exist. A null imagePath makes new File throw
     * before either size is read; the empty catch swallows this, leaving both sizes at their
     * defaults.
     */
    private static CallbackImageInfo buildCallbackImageInfoItem(ImagePickerImageInfo imagePickerImageInfo) {
        CallbackImageInfo info = new CallbackImageInfo();
        info.imagePath = imagePickerImageInfo.imagePath;
        info.originalImagePath = imagePickerImageInfo.originImagePath;

        CallbackImageMetadata metadata = new CallbackImageMetadata();

        try {
            metadata.fileSize = new File(info.imagePath).length();
            metadata.originalFileSize = new File(info.originalImagePath).length();
        } catch (Exception e) {
        }
        metadata.width = imagePickerImageInfo.width;
        metadata.originalWidth = imagePickerImageInfo.originalWidth;
        metadata.height = imagePickerImageInfo.height;
        metadata.originalHeight = imagePickerImageInfo.originalHeight;
        metadata.localIdentifier = imagePickerImageInfo.localIdentifier;
        metadata.creationDate = imagePickerImageInfo.creationDate;
        metadata.modificationDate = imagePickerImageInfo.modificationDate;
        metadata.originFileName = imagePickerImageInfo.originalFileName;

        info.coordinate = imagePickerImageInfo.coordinate;

        info.imageMetadata = metadata;

        return info;
    }

    private static org.json.JSONObject getCallbackVideosJsonObject(List<Object> videos) {
        org.json.JSONObject videoJsonObject = new org.json.JSONObject();
        // Null or empty input returns an empty JSON object rather than null.
        if (videos == null || videos.size() == 0) {
            return videoJsonObject;
        }

        List<CallbackVideoInfo> infoList = new ArrayList<>();
        for (Object object : videos) {
            infoList.add(buildCallbackVideoInfoItem(object));
        }

        CallbackSelectAlbumVideosData videosData = new CallbackSelectAlbumVideosData();

        if (infoList.size() > 0) {
            // The top-level videoPath mirrors the first video's path, and the full list goes in
            // videosInfo.
            videosData.videoPath = infoList.get(0).videoPath;
        }
        videosData.videosInfo = infoList;

        return DataParseUtil.getJSONObjectFromObj(videosData);
    }

    /**
     * Accepts either a VideoRecordOrEditInfo or a VideoInfo. A recorded or edited video gets an
     * empty localIdentifier and the current time as both its creation and modification dates. A
     * gallery video carries its own identifier and dates. Any other object yields null paths with
     * those same defaults.
     */
    private static CallbackVideoInfo buildCallbackVideoInfoItem(Object object) {

        String videoPath = null;
        String videoCoverPath = null;
        String localIdentifier = "";
        long creationDate = System.currentTimeMillis();
        long modificationDate = creationDate;

        if (object instanceof VideoRecordOrEditInfo) {
            VideoRecordOrEditInfo info = (VideoRecordOrEditInfo) object;
            videoPath = info.getVideoPath();
            videoCoverPath = info.getVideoCoverPath();

        } else if (object instanceof VideoInfo) {
            VideoInfo info = (VideoInfo) object;
            videoPath = info.getVideoPath();
            videoCoverPath = info.getVideoCoverPath();
            localIdentifier = info.getLocalIdentifier();
            creationDate = info.creationDate;
            modificationDate = info.modificationDate;
        }

        CallbackVideoInfo info = new CallbackVideoInfo();
        info.videoPath = videoPath;
        info.videoCoverPath = videoCoverPath;

        CallbackVideoMetadata metadata = new CallbackVideoMetadata();
        metadata.localIdentifier = localIdentifier;
        metadata.creationDate = creationDate;
        metadata.modificationDate = modificationDate;
        try {
            // The size is 0 for a missing file; a null path throws into the empty catch and leaves
            // the default size.
            metadata.fileSize = new File(info.videoPath).length();
        } catch (Exception e) {
        }
        info.videoMetadata = metadata;

        return info;
    }

    /**
     * Reads the whole file and encodes it with NO_WRAP, so the output has no line breaks. An empty
     * path, a file that reads as null, or any exception returns an empty string, never null.
     */
    private static String imageToBase64(String imagePath) {
        String encodeResult = null;
        try {
            if (!TextUtils.isEmpty(imagePath)) {
                byte[] imageBytes = FileUtil.readBinaryFromFile(imagePath);
                if (imageBytes != null) {
                    encodeResult = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encodeResult == null ? "" : encodeResult;
    }

}
