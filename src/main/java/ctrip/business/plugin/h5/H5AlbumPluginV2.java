/*
 * Connects JavaScript calls from a web page to native album picking and photo taking, and sends
 * the picked media back to the page as JSON through callBackToH5, keyed by the command's callback
 * tag. Each entry point first tries the unified utilities when
 * SelectAlbumPluginUtil.userCTUnified() is true, and otherwise falls back to a legacy path. The
 * legacy selectAlbum reads a fastjson argument object and fills an AlbumConfig, adding optional
 * filter, cut, photo preview and video record or edit settings, then starts AlbumCore. Its
 * callback turns picked images into path, Base64 and info lists, or into ImageResult entries when
 * upload is forced, and turns videos into JSON through NativePhotoModule.
 */
package ctrip.business.plugin.h5;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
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

/**
 * 相册插件
 */
public class H5AlbumPluginV2 extends H5Plugin {

    public String TAG = "Photo_a";
    /**
     * Platform marker passed to both unified utilities, so they know the request came from the
     * hybrid web container.
     */
    private final InvokFromPlatform mInvokFromPlatform = InvokFromPlatform.HYBRID;

    /**
     * h5调用相册拍摄 选择图片
     */
    @JavascriptInterface
    public void selectImage(final String params) {

        // A true result means the unified picker took the request and will answer the page itself.
        // On false, the legacy path runs with mode code 0, which selectAlbum maps to ViewMode.IMG.
        if (!selectAlbumsV2(params, AlbumConfig.ViewMode.IMG)) {
            selectAlbum(params, 0);
        }
    }

    /**
     * h5调用相册拍摄 选择图片和视频
     */
    @JavascriptInterface
    public void selectImageAndVideo(final String params) {
        // Same fallback pattern as selectImage, but code 1 makes the legacy picker show images and
        // videos together (ViewMode.MULTI).
        if (!selectAlbumsV2(params, AlbumConfig.ViewMode.MULTI)) {
            selectAlbum(params, 1);
        }
    }

    /**
     * h5调用相册拍摄 选择视频
     */
    @JavascriptInterface
    public void selectVideo(final String params) {
        // Same fallback pattern, with code 2 mapped to ViewMode.VIDEO in the legacy picker.
        if (!selectAlbumsV2(params, AlbumConfig.ViewMode.VIDEO)) {
            selectAlbum(params, 2);
        }
    }

    @JavascriptInterface
    public void performTakePhoto(final String params) {
        // The legacy TakePhotoTask runs only when the unified utilities are off. It also needs a
        // parsed argument object, so a command without one gets no callback at all.
        if(!performTakePhotoV2(params)) {
            final H5URLCommand cmd = new H5URLCommand(params);
            JSONObject argumentsDict = cmd.getArgumentsDict();
            if (argumentsDict != null) {
                TakePhotoTask.takePhoto(
                        h5Activity, argumentsDict.toString(), new TakePhotoTask.OnTakePhotoTaskCallback() {
                            @Override
                            public void onResultCallback(JSONObject result) {
                                callBackToH5(cmd.getCallbackTagName(), result);
                            }
                        });
            }
        }
    }

    /**
     * Returns whether the unified picker handled the call, which tells the public entry points
     * whether to skip the legacy path. A missing argument object is sent as an empty string rather
     * than stopping the call.
     */
    private boolean selectAlbumsV2(String params, AlbumConfig.ViewMode viewMode) {
        if (SelectAlbumPluginUtil.userCTUnified()) {
            final H5URLCommand cmd = new H5URLCommand(params);
            final JSONObject argumentsDict = cmd.getArgumentsDict();
            SelectAlbumPluginUtil.selectAlbum(h5Activity,
                    argumentsDict != null ? argumentsDict.toString() : "",
                    viewMode,
                    mInvokFromPlatform,
                    new SelectAlbumPluginUtil.OnSelectAlbumCallback() {
                        @Override
                        public void selectAlbumCallback(JSONObject result) {
                            // The command is captured as final so the asynchronous result can
                            // still be routed to the tag the page registered.
                            callBackToH5(cmd.getCallbackTagName(), result);
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Mirrors selectAlbumsV2 for the camera, using the same userCTUnified switch and the same
     * empty-string fallback for missing arguments.
     */
    private boolean performTakePhotoV2(final String params) {
        if (SelectAlbumPluginUtil.userCTUnified()) {
            final H5URLCommand cmd = new H5URLCommand(params);
            JSONObject argumentsDict = cmd.getArgumentsDict();
            TakePhotoPluginUtil.takePhoto(h5Activity, argumentsDict != null ? argumentsDict.toString() : "",
                    mInvokFromPlatform, new TakePhotoPluginUtil.OnTakePhotoTaskCallback() {
                        @Override
                        public void onResultCallback(JSONObject result) {
                            callBackToH5(cmd.getCallbackTagName(), result);
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Legacy picker. ModelInt picks the view mode: 1 gives MULTI, 2 gives VIDEO, and any other
     * value, including 0, gives IMG. Keys missing from the arguments fall back to fastjson
     * defaults: 0 for int reads, false for boolean reads, and null for strings and objects, so
     * most features stay off unless the page turns them on.
     */
    public void selectAlbum(final String params, final int ModelInt) {

        // 记录参数埋点
        NativePhotoModule.logAlbumInitParam(params, InvokFromPlatform.HYBRID);

        // The "fast" form of the command is what lets getArgumentsDict2 return a fastjson object,
        // which the typed getters below depend on.
        final H5URLCommand cmd = new H5URLCommand(params, "fast");
        com.alibaba.fastjson.JSONObject argumentsDict = cmd.getArgumentsDict2();

        // With no argument object nothing is configured or started, and the page receives no
        // callback.
        if (argumentsDict != null) {
            // 选择图片最大数量
            int maxSelectableCount = argumentsDict.getIntValue("maxSelectableCount");
            // buChannel
            String buChannel = argumentsDict.getString("buChanel");
            //source
            String source = argumentsDict.getString("source");

            //ext
            String ext = argumentsDict.getString("ext");
            // 相机水印
            String cameraMaskImageUrl = argumentsDict.getString("cameraMaskImageUrl");
            // 完成按钮文字描述
            String finishText = argumentsDict.getString("finishText");
            // 是否可编辑
            final int canEdit = argumentsDict.getIntValue("isCanEdit");
            // 是否可编辑图片
            final boolean isCanEditImage = argumentsDict.getBooleanValue("isCanEditImage");
            // 是否需要用Base64返回给H5，未传时默认为true
            final boolean needBase64 = argumentsDict.containsKey("needBase64") ? argumentsDict.getBooleanValue("needBase64") : true;
            // 是否需要读取MediaLocation信息
            boolean needMediaLocation = argumentsDict.getBooleanValue("needMediaLocation");
            //是否强制上传
            final int isForceUpload = argumentsDict.getIntValue("isForceUpload");
            // 选前大图预览模式，1为点击大图直接选中
            final int imagePreViewModel = argumentsDict.getIntValue("imagePreViewModel");
            // 主题色新旧控制
            final int themeColorType = argumentsDict.getIntValue("themeColorType");
            // Sub-objects are read up front; each null one simply leaves its matching AlbumConfig
            // part unset further down.
            com.alibaba.fastjson.JSONObject imageFilterConfig = argumentsDict.getJSONObject("imageFilterConfig");
            //拍照预览配置
            com.alibaba.fastjson.JSONObject imageTakePreConfig = argumentsDict.getJSONObject("imageTakePreConfigs");
            //拍摄视频控制配置
            com.alibaba.fastjson.JSONObject videoRecordConfig = argumentsDict.getJSONObject("videoRecordConfigs");
            //视频编辑控制配置
            com.alibaba.fastjson.JSONObject videoEditConfig = argumentsDict.getJSONObject("videoEditConfigs");
            // 过滤业务类型
            String bizType = "";
            // 是否显示过滤，1为显示
            int showFilter = 0;
            // 是否原图返回，1为原图返回
            int isOriginImage = 0;
            // 裁切比例列表
            ArrayList<AlbumFilterConfig.RATIO_STATE> ratioState = null;
            //过滤配置参数
            if (imageFilterConfig != null) {
                bizType = imageFilterConfig.getString("biztype");
                showFilter = imageFilterConfig.getIntValue("showFilter");
                isOriginImage = imageFilterConfig.getIntValue("isOriginImage");
                try {
                    // "ratios" is expected to be a JSON array of integers. If parsing or mapping
                    // throws, ratioState stays null and the filter config is built without ratios.
                    ratioState = NativePhotoModule.transToRatioList(com.alibaba.fastjson.JSONObject.parseArray(
                            imageFilterConfig.getString("ratios"), Integer.class));
                } catch (Exception e) {
                    // 比例解析失败时不设置比例
                }
            }
            //裁切配置
            com.alibaba.fastjson.JSONObject imageCutConfig = argumentsDict.getJSONObject("imageCutConfigs");
            // The defaults keep the cut config neutral when "imageCutConfigs" is absent: an empty
            // finish text and scale 0, which means no 4:3 setting.
            String cutConfigFinish = "";
            int scale = 0;
            if (imageCutConfig != null) {
                cutConfigFinish = imageCutConfig.getString("finishText");
                scale = imageCutConfig.getIntValue("scale");
            }
            final AlbumConfig config = new AlbumConfig();
            config.setMaxCount(maxSelectableCount);
            config.setBUChannel(buChannel);
            config.setSource(source);
            config.setExt(ext);
            config.setMaskImageUrl(cameraMaskImageUrl);
            config.setFinishText(finishText);
            config.setNeedMediaLocation(needMediaLocation);

            //图片还是视频
            if (1 == ModelInt) {
                config.showViewMode(AlbumConfig.ViewMode.MULTI);
            } else if (2 == ModelInt) {
                config.showViewMode(AlbumConfig.ViewMode.VIDEO);
            } else {
                config.showViewMode(AlbumConfig.ViewMode.IMG);
            }

            // 是否可编辑
            if (1 == canEdit) {
                // Only the exact value 1 turns editing on. Because a missing key reads as 0,
                // editing is off by default.
                config.canEdit();
            }

            if (isCanEditImage) {
                config.canEditImage();
            }

            //裁切对应的参数
            if(imageCutConfig != null) {
                AlbumCutConfig cutConfig = new AlbumCutConfig();
                cutConfig.setFinishText(cutConfigFinish);

                // Only scale 1 selects RATIO_4_3. Other values keep the cut config's default scale
                // type.
                if (1 == scale) {
                    cutConfig.setScaleType(AlbumCutConfig.SCALE_TYPE.RATIO_4_3);
                }

                // getDouble returns null when the key is absent, so the aspect ratio is set only
                // when the page supplied one.
                if(imageCutConfig.getDouble("aspectRatio") != null){
                    cutConfig.setAspectRatio(imageCutConfig.getDouble("aspectRatio"));
                }

                config.setCutConfig(cutConfig);
            }
            //是否强制上传
            if (1 == isForceUpload) {
                config.forceUpload();
            }
            //大图预览模式的处理，imagePreViewModel,点击图片选择
            if(imagePreViewModel == 1){
                // Preview mode 1 means tapping the large preview selects the image directly.
                config.canClickSelect();
            }
            //主题色的处理
            if (1 == themeColorType) {
                // Value 1 selects the GREEN theme. Anything else, including a missing key, falls
                // back to BLUE.
                config.setAlbumTheme(AlbumConfig.AlbumTheme.GREEN);
            } else {
                config.setAlbumTheme(AlbumConfig.AlbumTheme.BLUE);
            }
            // 组装过滤配置对象
            if (imageFilterConfig != null) {
                AlbumFilterConfig filterConfig = new AlbumFilterConfig();
                filterConfig.setBizType(bizType);

                if (1 == showFilter) {
                    filterConfig.showFilter();
                }

                if (1 == isOriginImage) {
                    filterConfig.setReturnOrigin();
                }

                // An empty ratio list is treated like a missing one, so the filter keeps its own
                // default ratios.
                if (ratioState != null && ratioState.size() > 0) {
                    filterConfig.setRatioState(ratioState);
                }

                // The filter has its own "cameraMaskImageUrl", read from imageFilterConfig and
                // kept apart from the top-level one given to config.setMaskImageUrl.
                filterConfig.setCameraMaskImageUrl(imageFilterConfig.getString("cameraMaskImageUrl"));
                config.setFilterConfig(filterConfig);
            }
            // 拍照预览配置
            if(imageTakePreConfig != null){
                ImageTakePreConfig imageTakePre = new ImageTakePreConfig();
                imageTakePre.setFinishText(imageTakePreConfig.getString("finishText"));
                config.setImageTakePreConfig(imageTakePre);
            }
            //是否隐藏拍照按钮
            if (argumentsDict.containsKey("isHideTakePhoto")) {
                config.hideTakePhoto(argumentsDict.getBooleanValue("isHideTakePhoto"));
            }

            //是否隐藏拍摄视频按钮
            if (argumentsDict.containsKey("isHideTakeVideo")) {
                config.hideTakeVideo(argumentsDict.getBooleanValue("isHideTakeVideo"));
            }
            //是否显示Gif
            if(argumentsDict.containsKey("isShowGif")){
                config.setIsShowGif(argumentsDict.getBooleanValue("isShowGif"));
            }
            //视频时长控制以及视频限制大小
            try{
                // The three video limits share one try block, so a failing read skips every limit
                // after it. For example, a bad "longTimeLimit" means "videoLimitSize" is never
                // applied.
                if (argumentsDict.containsKey("lessTimeLimit")) {
                    config.setSelectVideoLessTime(argumentsDict.getIntValue("lessTimeLimit"));
                }
                if (argumentsDict.containsKey("longTimeLimit")) {
                    config.setSelectVideoLongTime(argumentsDict.getIntValue("longTimeLimit"));
                }
                if (argumentsDict.containsKey("videoLimitSize")) {
                    config.setVideoLimitSize(argumentsDict.getDouble("videoLimitSize"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            //视频编辑控制字段
            if(videoEditConfig != null) {
                SelectAlbumParams.VideoEditConfigParams configParams = null;
                try {
                    // The sub-object is turned back into a JSON string and bound to the typed
                    // parameter class. If binding fails, configParams stays null and is still
                    // passed to getVideoEditConfig.
                    configParams = com.alibaba.fastjson.JSONObject.parseObject(videoEditConfig.toJSONString(), SelectAlbumParams.VideoEditConfigParams.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                config.setVideoEditConfig(NativePhotoModule.getVideoEditConfig(configParams));
            }

            // 视频录制控制字段
            if(videoRecordConfig != null) {
                SelectAlbumParams.VideoRecordConfigParams configParams = null;
                try {
                    // Same binding as the edit config; a failure again leaves null for
                    // getVideoRecordConfig.
                    configParams = com.alibaba.fastjson.JSONObject.parseObject(videoRecordConfig.toJSONString(), SelectAlbumParams.VideoRecordConfigParams.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                config.setVideoRecordConfig(NativePhotoModule.getVideoRecordConfig(configParams));
            }

            // 是否需要视频封面
            boolean isNeedVideoCoverImage = argumentsDict.getBooleanValue("isNeedVideoCoverImage");
            config.setNeedVideoCoverImage(isNeedVideoCoverImage);
            // 最大返回图片文件大小
            if (argumentsDict.containsKey("maxReturnImageFileSize")) {
                // The limit is set only when the key is present, so AlbumConfig keeps its own
                // default otherwise.
                long maxReturnImageFileSize = argumentsDict.getLongValue("maxReturnImageFileSize");
                config.setMaxReturnImageFileSize(maxReturnImageFileSize);
            }
            // The anonymous callback captures cmd, isForceUpload, isCanEditImage and needBase64,
            // so every result goes to the original callback tag with the options of this call.
            AlbumCore.create(config).start(h5Activity, new AlbumSelectedCallback() {
                @Override
                public void imageFilterSelected(final ImagePickerImageInfo imagePickerImageInfo, ImagePickerImageInfo filterImageInfo) {


                }
                @Override
                public void imageSelected(final ArrayList<ImagePickerImageInfo> selectedResults) {

                    try {
                        // Forced upload with results returns one ImageResult per image, with
                        // remote URL, local path and location, and posts it through mHandler. A
                        // null result list skips this branch, even when upload is forced.
                        if (1 == isForceUpload && selectedResults != null) {
                            List<ImageResult> imgList = new ArrayList<>();
                            for (ImagePickerImageInfo imageInfo : selectedResults) {
                                ImageResult imageResult = new ImageResult();
                                imageResult.success = true;
                                imageResult.remoteUrl = imageInfo.servicePath;
                                imageResult.localPath = imageInfo.nativePath;
                                // getImageLocation is read as longitude at index 0 and latitude at
                                // index 1.
                                imageResult.longitude = AIbumImageUtils.getImageLocation(imageResult.localPath)[0];
                                imageResult.latitude = AIbumImageUtils.getImageLocation(imageResult.localPath)[1];
                                // uploadedFileName is copied only when an original image path is
                                // given and that file still exists on disk. Otherwise the field
                                // stays null in the JSON.
                                if (!StringUtil.isEmpty(imageInfo.originImagePath) && new File(imageInfo.originImagePath).exists()) {
                                    imageResult.uploadedFileName = imageInfo.uploadedFileName;
                                }
                                imgList.add(imageResult);
                            }
                            final JSONObject jsonImages = new JSONObject();
                            // JsonUtils serializes the public fields of ImageResult, and the
                            // resulting string is parsed again into an org.json array so it can
                            // sit under "images".
                            jsonImages.putOpt("images", new JSONArray(JsonUtils.toJson(imgList)));
                            mHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            callBackToH5(cmd.getCallbackTagName(), jsonImages);
                                        }
                                    });
                        } else {
                            if (selectedResults != null) {
                                // The Base64 reads load whole files, so the list is built on a
                                // background thread and only the final callBackToH5 goes back to
                                // the UI thread.
                                ThreadUtils.runOnBackgroundThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            final JSONObject imageObj = new JSONObject();
                                            if( isCanEditImage ){
                                                // Images that may have been edited use the layout
                                                // with edited paths and edited Base64 lists; the
                                                // others use the plain layout.
                                                imageObj.putOpt("images", getEditPicInfoList(needBase64, selectedResults));
                                            }else {
                                                imageObj.putOpt("images", getPicInfoList(needBase64, selectedResults));
                                            }
                                            // 同时在顶层返回imagesInfo
                                            try {
                                                // Copies "imagesInfo" up to the top level as well,
                                                // so the page can read it without going into
                                                // "images". If the lookup throws, the exception is
                                                // ignored and the response is sent without the
                                                // top-level copy.
                                                imageObj.put("imagesInfo", imageObj.getJSONObject("images").get("imagesInfo"));
                                            } catch (Exception e) {}

                                            ThreadUtils.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callBackToH5(cmd.getCallbackTagName(), imageObj);
                                                }
                                            });

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // A null result list still gets an answer: an empty JSON object
                                // sent to the same callback tag.
                                callBackToH5(cmd.getCallbackTagName(), new JSONObject());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void videoSelected(final VideoInfo videoInfo) {
                    // Picked videos and recorded or edited videos both go through
                    // callbackVideoSelected, which accepts either type as an Object.
                    callbackVideoSelected(videoInfo,cmd.getCallbackTagName());
                }

                @Override
                public void videoRecordOrEditSelected(VideoRecordOrEditInfo videoInfo) {
                    callbackVideoSelected(videoInfo,cmd.getCallbackTagName());
                }

                // The record and cancel hooks are empty, so these events send nothing back to the
                // page through this path.
                @Override
                public void videoSelectedRecord() {

                }

                @Override
                public void videoSelectedCancel() {

                }

                @Override
                public void imageSelectedCancel() {

                }
            });
        }
    }

    /**
     * Builds the video JSON on the calling thread and sends it through mHandler. If building
     * throws, the exception is printed and no callback is sent.
     */
    private void callbackVideoSelected(Object videoInfo, final String callbackTagName) {

        try{
            final JSONObject videoObj = NativePhotoModule.getCallbackVideosJsonObject(videoInfo);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBackToH5(callbackTagName, videoObj);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Item shape for forced-upload results. The public fields are serialized by name into the
     * "images" array.
     */
    public static class ImageResult {
        public String remoteUrl;
        public String localPath;
        public String uploadedFileName;
        public boolean success;
        public double latitude;
        public double longitude;
    }

    /**
     * Builds the result for unedited images. "imagePathList" has one entry per image. "photoList"
     * appears only when needBase64 is true, and it skips entries whose Base64 is null or empty.
     * Example: with two images and an unreadable second file, photoList has 1 entry and
     * imagePathList has 2.
     */
    public static JSONObject getPicInfoList(boolean needBase64, ArrayList<ImagePickerImageInfo> selectedResults) {

        JSONArray savePaths = new JSONArray();
        JSONArray base64Paths = new JSONArray();

        // The h5ImageCache folder under the app cache directory is reset only if it already
        // exists; nothing in this method writes to it.
        String tempFilePath = FoundationContextHolder.context.getCacheDir().getAbsolutePath() + "/h5ImageCache";
        File tempDir = new File(tempFilePath);
        if (tempDir.exists()) {
            tempDir.delete();
            tempDir.mkdirs();
        }

        List<Object> imagesInfoList = new ArrayList<>();

        for (int i = 0; i < selectedResults.size(); i++) {

            ImagePickerImageInfo selectedResult = selectedResults.get(i);

            savePaths.put(selectedResult.imagePath);

            // When Base64 is not wanted, the empty string makes the check below skip the entry, so
            // the photoList array stays empty.
            String base64 = needBase64 ? imageToBase64(selectedResult.imagePath) : "";

            if(!StringUtil.emptyOrNull(base64)){
                base64Paths.put(base64);
            }

            // imagesInfo is filled for every image, whatever happens with Base64, so it stays
            // aligned with imagePathList.
            imagesInfoList.add(NativePhotoModule.buildCallbackImageInfoItem(selectedResult) );
        }

        JSONObject imageObj = new JSONObject();
        try {
            if( needBase64 ){
                imageObj.put("photoList", base64Paths);
            }
            imageObj.put("imagePathList", savePaths);
            imageObj.put("imagesInfo", new JSONArray(JsonUtils.toJson(imagesInfoList)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return imageObj;
    }

    /**
     * Returns null when the file cannot be read or encoding throws. NO_WRAP keeps the Base64 on a
     * single line with no line breaks.
     */
    private static String imageToBase64(String path) {

        byte[] data = FileUtil.readBinaryFromFile(path);
        String result = null;

        if (data != null) {
            try {
                //转换
                result = Base64.encodeToString(data, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Builds the result for images that may have been edited. Unlike getPicInfoList, every list is
     * padded with "" so that each array has exactly one entry per image and the same index refers
     * to the same image in all of them.
     */
    public static JSONObject getEditPicInfoList(boolean needBase64, ArrayList<ImagePickerImageInfo> selectedResults) {

        JSONArray savePaths = new JSONArray();
        JSONArray base64Paths = new JSONArray();
        JSONArray editedBase64Paths = new JSONArray();
        JSONArray editedSavePaths = new JSONArray();

        List<Object> imagesInfoList = new ArrayList<>();

        for (int i = 0; i < selectedResults.size(); i++) {

            ImagePickerImageInfo selectedResult = selectedResults.get(i);

            // "imagePathList" here carries the pre-edit path, not imagePath as in the unedited
            // layout.
            savePaths.put(selectedResult.beforeEditImagePath);

            String originImagePath = selectedResult.originImagePath;

            String editedBase64 = "";
            // When the pre-edit path equals originImagePath, the image is treated as unedited: the
            // edited path and edited Base64 are both sent as "". Otherwise the edited Base64 is
            // read from imagePath.
            if (selectedResult.beforeEditImagePath.equals(selectedResult.originImagePath)) {
                editedBase64 = "";
                originImagePath = "";
            } else {
                if (needBase64) {
                    editedBase64 = imageToBase64(selectedResult.imagePath);
                }
            }
            editedSavePaths.put(originImagePath);

            //编辑前压缩的图片
            String base64 = needBase64 ? imageToBase64(selectedResult.beforeEditImageCompressedPath) : "";

            if(!StringUtil.emptyOrNull(base64)){
                base64Paths.put(base64);
            }else{
                base64Paths.put("");
            }

            if (!StringUtil.emptyOrNull(editedBase64)) {
                editedBase64Paths.put(editedBase64);
            } else {
                editedBase64Paths.put("");
            }

            imagesInfoList.add(NativePhotoModule.buildCallbackImageInfoItem(selectedResult) );
        }

        JSONObject imageObj = new JSONObject();
        try {
            if( needBase64 ){
                imageObj.put("photoList", base64Paths);
            }
            imageObj.put("imagePathList", savePaths);
            //编辑后图片的Base64
            if (needBase64) {
                // Both Base64 lists are added only when needBase64 is true. The path lists and
                // imagesInfo are always present.
                imageObj.put("editedBase64List", editedBase64Paths);
            }
            imageObj.put("editedImagePathList", editedSavePaths);
            imageObj.put("imagesInfo", new JSONArray(JsonUtils.toJson(imagesInfoList)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return imageObj;
    }

}
