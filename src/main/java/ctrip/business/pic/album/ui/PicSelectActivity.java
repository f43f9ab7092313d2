/*
 * Runs the album picker screen and reports each pick, recording, edit, crop or cancel to the
 * AlbumCallback registered under the intent id it was launched with. onCreate reads that id and a
 * serialized AlbumConfig from the intent, and initViews uses the config's view mode to place a
 * video or image list fragment in the container. In MULTI mode a tab widget swaps between the two
 * fragments. Images are compressed and thumbnailed into a temp folder before delivery, and videos
 * may first pass through the video editor or get a first-frame cover fetched asynchronously. Most
 * delivery paths end in finish(), and onDestroy removes the callback and unregisters the
 * close-event listener keyed by a per-instance page identity.
 */
package ctrip.business.pic.album.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.ctrip.apm.uiwatch.UIWatchIgnore;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.ctmediatools.R;
import ctrip.base.ui.imageeditor.multipleedit.CTMultipleImagesEditManager;
import ctrip.base.ui.imageeditor.multipleedit.model.CTImageFilterModel;
import ctrip.base.ui.imageeditor.multipleedit.model.CTImageMetadata;
import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditConfig;
import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditImageModel;
import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditResult;
import ctrip.base.ui.imageeditor.multipleedit.model.Coordinate;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.styleimpl.editor.IImageEditor;
import ctrip.base.ui.mediatools.styleimpl.editor.ImageEditorManager;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsFileStorageManagerUtil;
import ctrip.base.ui.videoeditor.CTVideoEditStartManager;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.config.VideoRecordConfig;
import ctrip.base.ui.videoeditor.interfaces.VideoEditCallBack;
import ctrip.base.ui.videoeditor.interfaces.VideoRecordCallBack;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.base.ui.videoeditor.utils.VideoEditUtil;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumCallback;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.core.ImagePickerCallbackInfo;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.TakePhotoResultInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.pic.album.ui.base.AlbumBaseActivity;
import ctrip.business.pic.album.ui.creationtemplete.PicSelectCreationTemplateSelectedView;
import ctrip.business.pic.album.utils.AIbumImageUtils;
import ctrip.business.pic.album.utils.AIbumInfoUtil;
import ctrip.business.pic.album.utils.AlbumGalleryHelper;
import ctrip.business.pic.album.utils.PicSelectLogUtil;
import ctrip.business.pic.album.widget.PicSelectMulSelectTabWidget;
import ctrip.business.pic.picupload.ImagePickerUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

@UIWatchIgnore
public class PicSelectActivity extends AlbumBaseActivity {
    private static final String TAG = "PicSelectActivity";

    /**
     * Launch timestamp in milliseconds from the CallTimeMillis extra; it is 0 when the extra is
     * absent, and then logCallTime sends nothing.
     */
    private long callTime;
    /**
     * Temp folder for the scaled_ and thumbnail_ copies of picked or captured images, computed
     * once when the class loads; pickertemp is appended directly to the media tools temp path with
     * no separator added here.
     */
    public static final String PICSELECT_TEMPFOLDER_PATH = CTMediaToolsFileStorageManagerUtil.getTempMediaPath() + "pickertemp";
    /**
     * Guards logCallTime so the open-latency metric is sent on the first onResume only, not on
     * each return from the camera, editor or cropper.
     */
    private boolean hasOnResume;

    /**
     * Started and shown only in MULTI mode, but initEvents attaches its listener in every mode.
     */
    private PicSelectMulSelectTabWidget mTabWidget;

    /**
     * The two fragment fields keep the last instance created for each kind; a tab switch does not
     * clear the other one, so privateLogResultPermissionDataInfo can log both.
     */
    private SelectVideoFragment videoFragment;
    private SelectImageFragment imageFragment;

    /**
     * Set from the intent in onCreate; read it through getAlbumConfig, which substitutes a default
     * when the extra was missing.
     */
    private AlbumConfig mAlbumConfig;

    /**
     * Key for looking up and later removing this screen's AlbumCallback in AlbumCore.
     */
    private String intentId;

    /**
     * True while the image fragment is showing; back press uses it to choose between the image and
     * video cancel and the logged mode.
     */
    private boolean isImageFragment = true;

    private PicSelectCreationTemplateSelectedView mCreationTemplateSelectedView;

    /**
     * Unique per instance; it is the event-center key for close requests and is also sent with
     * image results to an AlbumSelectedCallback.
     */
    private String mPageIdentity;

    /**
     * Looked up on every use rather than cached, so it can be null if no callback was registered
     * or after onDestroy has removed it; each caller checks for null.
     */
    private AlbumCallback getAlbumCallback() {
        return AlbumCore.getAlbumCallbackByIntentId(intentId);
    }

    /**
     * Delivers the list, then closes unless isKeepNotClose is set in the config.
     */
    public void imageSelectedCallbackAndClose(ArrayList<ImagePickerImageInfo> imageSelectedList) {
        imageSelectedCallback(imageSelectedList);
        if (!getAlbumConfig().isKeepNotClose()) {
            finish();
        }
    }

    /**
     * Logs the whole list as JSON, then notifies the callback; an AlbumSelectedCallback is
     * notified twice, once with the plain list and once with an ImagePickerCallbackInfo that also
     * carries mPageIdentity. It does not finish the activity.
     */
    private void imageSelectedCallback(ArrayList<ImagePickerImageInfo> imageSelectedList) {
        itemCallBackLog(imageSelectedList);
        AlbumCallback callback = getAlbumCallback();
        if (callback != null) {
            callback.imageSelected(imageSelectedList);
        }
        // instanceof is false for null, so this branch needs no separate null check.
        if (callback instanceof AlbumSelectedCallback) {
            ImagePickerCallbackInfo imagePickerCallbackInfo = new ImagePickerCallbackInfo();
            imagePickerCallbackInfo.setImageList(imageSelectedList);
            imagePickerCallbackInfo.setPageIdentity(mPageIdentity);
            ((AlbumSelectedCallback) callback).imageSelected(imagePickerCallbackInfo);
        }
    }

    /**
     * Forwards the unfiltered and filtered versions of one camera shot; unlike image selection, it
     * neither logs nor finishes.
     */
    public void imageFilterSelected(ImagePickerImageInfo originImagePickerImageInfo, ImagePickerImageInfo filterImagePickerImageInfo) {
        AlbumCallback callback = getAlbumCallback();
        if (callback != null) {
            callback.imageFilterSelected(originImagePickerImageInfo, filterImagePickerImageInfo);
        }
    }

    /**
     * Only notifies; the code that calls it (back press or an empty crop result) finishes the
     * activity itself.
     */
    public void imageSelectedCancel() {
        AlbumCallback callback = getAlbumCallback();
        if (callback != null) {
            callback.imageSelectedCancel();
        }
    }

    /**
     * With a record config, it fills an empty biztype and source from the album config and opens
     * the recorder, so the picker stays open until the recording returns. Without one, the host
     * callback is told to record on its own and the picker closes at once.
     */
    public void videoSelectedRecord() {
        VideoRecordConfig videoRecordConfig = getAlbumConfig().getVideoRecordConfig();
        VideoEditConfig videoEditConfig = getAlbumConfig().getVideoEditConfig();
        if (videoRecordConfig != null) {
            if (TextUtils.isEmpty(videoRecordConfig.getBiztype())) {
                videoRecordConfig.setBiztype(getAlbumConfig().getBuChannel());
            }
            if (TextUtils.isEmpty(videoRecordConfig.getSource())) {
                videoRecordConfig.setSource(getAlbumConfig().getSource());
            }
            // The anonymous callback forwards to the private onVideoRecordComplete, which may
            // chain into the video editor.
            CTVideoEditStartManager.startVideoRecord(this, videoRecordConfig, new VideoRecordCallBack() {
                @Override
                public void onVideoRecordComplete(VideoRecordOrEditInfo videoRecordInfo) {
                    PicSelectActivity.this.onVideoRecordComplete(videoRecordInfo);
                }
            });
        } else {
            AlbumCallback callback = getAlbumCallback();
            if (callback != null) {
                callback.videoSelectedRecord();
            }
            finish();
        }
    }

    /**
     * Takes one of three routes. With an edit config, the video goes to the editor and the result
     * arrives through videoRecordOrEditSelectedCallback. Otherwise, if a cover image is required,
     * the first frame is extracted asynchronously before delivery. If neither applies, the video
     * is delivered at once.
     */
    public void videoSelected(final VideoInfo videoInfo) {
        logAllSelected(videoInfo);
        final VideoEditConfig videoEditConfig = getAlbumConfig().getVideoEditConfig();

        if (videoEditConfig != null) {
            toEditVideoPager(videoEditConfig, videoInfo.getVideoPath(), false);
        } else if (getAlbumConfig().isNeedVideoCoverImage()) {
            try {
                // Shows a progress view while the frame is extracted; any exception from showing
                // it is swallowed so delivery still goes ahead.
                showProcessView(false, "", false, false, false, "", null);
            } catch (Exception e) {

            }
            // The cover path is set on the same VideoInfo object before it is delivered, so the
            // callback receives it.
            VideoEditUtil.asynFetchVideoFirstFrameFilePath(videoInfo.getVideoPath(), new VideoEditUtil.OnFetchVideoFirstFrameFileCallback() {
                @Override
                public void onComplected(String path) {
                    videoInfo.setVideoCoverPath(path);
                    callbackSelectVideoInfo(videoInfo);
                }
            });
        } else {
            callbackSelectVideoInfo(videoInfo);
        }
    }

    /**
     * Logs only when a callback exists, but finishes either way.
     */
    private void callbackSelectVideoInfo(VideoInfo videoInfo) {
        AlbumCallback callback = getAlbumCallback();
        if (callback != null) {
            callback.videoSelected(videoInfo);
            itemCallBackLog(false, videoInfo.getVideoPath(), "");
        }
        finish();
    }

    public void videoSelectedCancel() {
        AlbumCallback callback = getAlbumCallback();
        if (callback != null) {
            callback.videoSelectedCancel();
        }
    }

    /**
     * Mirrors videoSelected for a freshly recorded clip; here the recorder's info object carries
     * the cover path and is delivered through videoRecordOrEditSelectedCallback instead of
     * videoSelected.
     */
    private void onVideoRecordComplete(final VideoRecordOrEditInfo videoRecordOrEditInfo) {
        VideoEditConfig videoEditConfig = getAlbumConfig().getVideoEditConfig();
        if (videoEditConfig != null) {
            toEditVideoPager(videoEditConfig, videoRecordOrEditInfo.getVideoPath(), true);
        } else if (getAlbumConfig().isNeedVideoCoverImage()) {
            try {
                showProcessView(false, "", false, false, false, "", null);
            } catch (Exception e) {

            }
            VideoEditUtil.asynFetchVideoFirstFrameFilePath(videoRecordOrEditInfo.getVideoPath(), new VideoEditUtil.OnFetchVideoFirstFrameFileCallback() {
                @Override
                public void onComplected(String path) {
                    videoRecordOrEditInfo.setVideoCoverPath(path);
                    videoRecordOrEditSelectedCallback(videoRecordOrEditInfo);
                }
            });
        } else {
            videoRecordOrEditSelectedCallback(videoRecordOrEditInfo);
        }
    }

    /**
     * Fills biztype, source and ext from the album config only when they are empty, so values the
     * caller set on the edit config take priority; the video path is always overwritten. The edit
     * config object is changed in place.
     */
    private void toEditVideoPager(VideoEditConfig videoEditConfig, String path, boolean isFromRecord){
        if (TextUtils.isEmpty(videoEditConfig.getBiztype())) {
            videoEditConfig.setBiztype(getAlbumConfig().getBuChannel());
        }
        if (TextUtils.isEmpty(videoEditConfig.getSource())) {
            videoEditConfig.setSource(getAlbumConfig().getSource());
        }
        if (TextUtils.isEmpty(videoEditConfig.getExt())) {
            videoEditConfig.setExt(getAlbumConfig().getExt());
        }
        videoEditConfig.setVideoPath(path);
        CTVideoEditStartManager.startVideoEdit(this, videoEditConfig, new VideoEditCallBack() {
            @Override
            public void onVideoEditComplete(VideoRecordOrEditInfo videoEditInfo) {
                videoRecordOrEditSelectedCallback(videoEditInfo);
            }
        });
    }

    /**
     * Only an AlbumSelectedCallback receives recorded or edited videos; a plain AlbumCallback gets
     * nothing, but the picker still logs (when info is non-null) and finishes.
     */
    private void videoRecordOrEditSelectedCallback(VideoRecordOrEditInfo videoRecordOrEditInfo) {
        AlbumCallback callback = getAlbumCallback();
        if (callback != null && callback instanceof AlbumSelectedCallback) {
            ((AlbumSelectedCallback) callback).videoRecordOrEditSelected(videoRecordOrEditInfo);
        }
        if (videoRecordOrEditInfo != null) itemCallBackLog(false, videoRecordOrEditInfo.getVideoPath(), "");
        finish();
    }

    /**
     * Hands photo capture over to the host's own camera through AlbumSelectedCallback and closes
     * the picker.
     */
    public void imageSelectCustomeCamera() {
        AlbumCallback callback = getAlbumCallback();
        if (callback != null && callback instanceof AlbumSelectedCallback) {
            ((AlbumSelectedCallback) callback).imageSelectedCustomerCamera();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: intentId and mAlbumConfig must be read before initViews, which chooses
        // the fragment from the view mode, and before any callback lookup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_pic_select_layout);
        PicSelectStatusBarManager.setStatusBarTextColorMode(this, !CTMediaToolsExternalApiProvider.isDarkMode());

        intentId = getIntent().getStringExtra("intent_id_key");

        mAlbumConfig = (AlbumConfig) getIntent().getSerializableExtra("AlbumConfig");
        // Defaults to 0 when absent, and then no call-time metric is logged.
        callTime = getIntent().getLongExtra("CallTimeMillis", 0);
        initViews();
        initEvents();
        initRegisterCtripEvent();
        CTFilterResourcesLoader.preload();
        CTMediaToolsExternalApiProvider.setTXSDKLicence();
        // On recreation from saved state, the callback may no longer be registered under intentId;
        // with nothing to report to, the restored screen closes itself.
        if (savedInstanceState != null) {
            if (getAlbumCallback() == null) {
                finish();
            }
        }
    }

    @Override
    protected Integer getBarColor() {
        return MediaToolsResourceManager.getInstance().getPicSelectTitleBarColor(this);
    }

    private void initRegisterCtripEvent() {
        // Combining the current millis with a random UUID keeps the key distinct even for two
        // pickers opened in the same millisecond.
        mPageIdentity = System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
        CtripEventCenter.getInstance().register(this,
                mPageIdentity,
                new CtripEventCenter.OnInvokeResponseCallback() {
                    @Override
                    public void invokeResponseCallback(String key, JSONObject param) {
                        // Only a close event addressed to this page's identity finishes the
                        // screen; other keys and other event names are ignored.
                        if (key != null && key.equals(mPageIdentity)) {
                            String event = param.optString("event");
                            if ("close".equals(event)) {
                                finish();
                            }
                        }
                    }
                });
    }

    @Override
    public String getPageCode() {
        // Maps the view mode to an analytics page code; any other mode, or none, yields null.
        return getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.MULTI ? "widget_all_select"
                : getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.IMG ? "widget_img_select"
                : getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.VIDEO ? "widget_video_select"
                : null;
    }

    @Override
    public Map<String, Object> getPageCodeData() {
        return getLogBaseMap();
    }

    /**
     * Builds a new map on each call, so callers can add keys such as mode without affecting other
     * logs.
     */
    public Map<String, Object> getLogBaseMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("biztype", getAlbumConfig().getBuChannel());
        map.put("source", getAlbumConfig().getSource());
        map.put("ext", getAlbumConfig().getExt());
        map.put("CTUnified", true);
        return map;
    }

    private int getBGColor() {
        return MediaToolsResourceManager.getInstance().getPicSelectBgColor(this);
    }

    /**
     * VIDEO mode starts on the video fragment; every other mode, MULTI included, starts on images.
     * The creation-template view always starts hidden.
     */
    private void initViews() {
        mTabWidget = (PicSelectMulSelectTabWidget) findViewById(R.id.pic_select_mul_select_tab_widget);
        findViewById(R.id.pic_select_root_layout).setBackgroundColor(getBGColor());
        if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.VIDEO) {
            isImageFragment = false;
            videoFragment = new SelectVideoFragment();
            CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), videoFragment, "VIDEO_PICKER_FRAGMENT", R.id.pic_select_list_fragment_container);
        } else {
            imageFragment = new SelectImageFragment();
            CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), imageFragment, "IMAGE_PICKER_FRAGMENT", R.id.pic_select_list_fragment_container);
        }
        if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.MULTI) {
            mTabWidget.startUp(getAlbumConfig().getAlbumTheme());
            mTabWidget.setVisibility(View.VISIBLE);
        } else {
            mTabWidget.setVisibility(View.GONE);
        }
        mCreationTemplateSelectedView = findViewById(R.id.pic_select_creation_selected_view);
        mCreationTemplateSelectedView.setVisibility(View.GONE);
    }

    private void initEvents() {
        // Each tab switch builds a new fragment and replaces the container, so the previous tab's
        // list state is not carried over here.
        mTabWidget.setOnTabEventListener(new PicSelectMulSelectTabWidget.OnTabEventListener() {
            @Override
            public void onOnTabChanged(boolean isVideo) {
                if (isVideo) {
                    isImageFragment = false;
                    videoFragment = new SelectVideoFragment();
                    CtripFragmentExchangeController.replaceFragment(getSupportFragmentManager(), videoFragment, "VIDEO_PICKER_FRAGMENT", R.id.pic_select_list_fragment_container);
                } else {
                    isImageFragment = true;
                    imageFragment = new SelectImageFragment();
                    CtripFragmentExchangeController.replaceFragment(getSupportFragmentManager(), imageFragment, "IMAGE_PICKER_FRAGMENT", R.id.pic_select_list_fragment_container);
                }
            }

            @Override
            public void onBackClick() {
                Map<String, Object> map = getLogBaseMap();
                if (isImageFragment) {
                    map.put("mode", "picture");
                    imageSelectedCancel();
                } else {
                    map.put("mode", "video");
                    videoSelectedCancel();
                }
                UBTLogUtil.logAction("c_album_back", map);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the activity is finishing, onDestroy logs the same data, so the log is skipped
        // here.
        if (isFinishing()) {
            return;
        }
        privateLogResultPermissionDataInfo();
    }

    /**
     * Logs the item count and permission state of each fragment created so far; after tab
     * switches, both may be non-null and both are logged.
     */
    private void privateLogResultPermissionDataInfo() {
        if (videoFragment != null) {
            PicSelectLogUtil.logResultPermissionDataInfo(getLogBaseMap(), videoFragment.getVideoCount(), videoFragment.getPickerPermission());
        }
        if (imageFragment != null) {
            PicSelectLogUtil.logResultPermissionDataInfo(getLogBaseMap(), imageFragment.getImageCount(), imageFragment.getPickerPermission());
        }
    }

    @Override
    protected void onDestroy() {
        privateLogResultPermissionDataInfo();
        super.onDestroy();
        // Removes this screen's callback registration and close-event listener, both keyed by
        // values set in onCreate.
        AlbumCore.removeAlbumCallbackByIntentId(intentId);
        CtripEventCenter.getInstance().unregister(this, mPageIdentity);
    }

    /**
     * Prepares one image for delivery. originImagePath falls back to imagePath, then compressed
     * and thumbnail copies are written into the temp folder. For example, a.jpg leads to
     * PICSELECT_TEMPFOLDER_PATH/scaled_a.jpg and .../thumbnail_a.jpg, and the fields take whatever
     * paths those helpers return. The image is delivered without closing the picker.
     */
    void onImagePickerSelected(final ImagePickerImageInfo imagePickerImageInfo) {
        if (TextUtils.isEmpty(imagePickerImageInfo.originImagePath)) {
            imagePickerImageInfo.originImagePath = imagePickerImageInfo.imagePath;
        }
        ArrayList<ImagePickerImageInfo> list = new ArrayList<>();
        String originImagePath = imagePickerImageInfo.originImagePath;
        String fileName = AlbumGalleryHelper.getFileName(originImagePath);
        String pickerTempFolderPath = PICSELECT_TEMPFOLDER_PATH;
        String thumbnailPath = pickerTempFolderPath + "/thumbnail_" + fileName;
        String imagePath = pickerTempFolderPath + "/scaled_" + fileName;
        try {
            // The size limit for the returned file comes from getMaxReturnImageFileSize in the
            // config.
            String originImagePathCmpress = AIbumImageUtils.compressImageIfFailReturnOriginImage(originImagePath, imagePath, getAlbumConfig().getMaxReturnImageFileSize());
            imagePickerImageInfo.imagePath = originImagePathCmpress;
            // The thumbnail is made from the compressed result, not from the original file.
            String thumbnailImagePathCmpress = ImagePickerUtil.createThumbnail(originImagePathCmpress, thumbnailPath, 100);
            imagePickerImageInfo.thumbnailPath = thumbnailImagePathCmpress;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        list.add(imagePickerImageInfo);
        imageSelectedCallback(list);
    }

    /**
     * Completes the capture metadata asynchronously, then delivers the single image and closes;
     * finish runs here even when isKeepNotClose is set.
     */
    void onNoFilterCameraCallbackAndClose(TakePhotoResultInfo takePhotoResultInfo) {
        logAllSelected(takePhotoResultInfo);
        PicSelectTrans.getPhotoMoreInfo(takePhotoResultInfo, new PicSelectTrans.OnInfoCompleteCallback() {
            @Override
            public void onInfoComplete(ImagePickerImageInfo imagePickerImageInfo) {
                onImagePickerSelected(imagePickerImageInfo);
                finish();
            }
        });
    }

    /**
     * Builds two results from one filtered camera shot: the filtered camera image and the
     * unfiltered original. Each gets its own scaled_ and thumbnail_ copy in the temp folder, along
     * with the same capture dates, file name and coordinate. Unlike onImagePickerSelected, the
     * thumbnails here are made from the uncompressed images.
     */
    void onImageFilterSelected(TakePhotoResultInfo takePhotoResultInfo) {
        ImagePickerImageInfo filterimagePickerImageInfo = new ImagePickerImageInfo();
        ImagePickerImageInfo originimagePickerImageInfo = new ImagePickerImageInfo();
        String pickerTempFolderPath = PICSELECT_TEMPFOLDER_PATH;
        try {
            //camera return
            String cameraImagePath = takePhotoResultInfo.getCameraImagePath();
            String originalImagePath = takePhotoResultInfo.getOriginalImagePath();
            String filterName = takePhotoResultInfo.getFilterName();
            String filterCategory = takePhotoResultInfo.getFilterCategory();
            String filterModelName = takePhotoResultInfo.getFilterModelName();
            int strength = takePhotoResultInfo.getFilterStrength();

            filterimagePickerImageInfo.originImagePath = cameraImagePath;
            String fileName = AlbumGalleryHelper.getFileName(cameraImagePath);
            String thumbnailPath = pickerTempFolderPath + "/thumbnail_" + fileName;
            String imagePath = pickerTempFolderPath + "/scaled_" + fileName;

            String thumbnailImagePath = ImagePickerUtil.createThumbnail(filterimagePickerImageInfo.originImagePath, thumbnailPath, 100);
            String originImagePathCmpress = AIbumImageUtils.compressImageIfFailReturnOriginImage(filterimagePickerImageInfo.originImagePath, imagePath, getAlbumConfig().getMaxReturnImageFileSize());

            filterimagePickerImageInfo.imagePath = originImagePathCmpress;
            filterimagePickerImageInfo.thumbnailPath = thumbnailImagePath;
            filterimagePickerImageInfo.filterName = filterName;
            filterimagePickerImageInfo.filterCategory = filterCategory;
            filterimagePickerImageInfo.filterModelName = filterModelName;
            // Strength is stored as text; for example, 80 becomes "80".
            filterimagePickerImageInfo.filterStrength = String.valueOf(strength);
            filterimagePickerImageInfo.isFromCamera = true;

            if (takePhotoResultInfo != null) {
                filterimagePickerImageInfo.creationDate = takePhotoResultInfo.getCreationDate();
                filterimagePickerImageInfo.modificationDate = takePhotoResultInfo.getModificationDate();
                filterimagePickerImageInfo.originalFileName = takePhotoResultInfo.getOriginalFileName();
                filterimagePickerImageInfo.coordinate = takePhotoResultInfo.getCoordinate();
            }

            originimagePickerImageInfo.originImagePath = originalImagePath;
            String originalFileName = AlbumGalleryHelper.getFileName(originalImagePath);
            String originalThumbnailPath = pickerTempFolderPath + "/thumbnail_" + originalFileName;
            String originalImagePathResult = pickerTempFolderPath + "/scaled_" + originalFileName;

            String originalImagePathThumbnailImagePath = ImagePickerUtil.createThumbnail(originimagePickerImageInfo.originImagePath, originalThumbnailPath, 100);
            String originalImagePathOriginImagePathCmpress = AIbumImageUtils.compressImageIfFailReturnOriginImage(originimagePickerImageInfo.originImagePath, originalImagePathResult, getAlbumConfig().getMaxReturnImageFileSize());

            originimagePickerImageInfo.imagePath = originalImagePathOriginImagePathCmpress;
            originimagePickerImageInfo.thumbnailPath = originalImagePathThumbnailImagePath;
            originimagePickerImageInfo.isFromCamera = true;

            if (takePhotoResultInfo != null) {
                originimagePickerImageInfo.creationDate = takePhotoResultInfo.getCreationDate();
                originimagePickerImageInfo.modificationDate = takePhotoResultInfo.getModificationDate();
                originimagePickerImageInfo.originalFileName = takePhotoResultInfo.getOriginalFileName();
                originimagePickerImageInfo.coordinate = takePhotoResultInfo.getCoordinate();
            }

            itemCallBackLog(true, cameraImagePath, filterName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Runs even after an exception, so the callback may receive partly filled infos; the
        // unfiltered original is passed first and the filtered image second.
        imageFilterSelected(originimagePickerImageInfo, filterimagePickerImageInfo);
    }

    /**
     * Substitutes a default config when the intent carried none, so callers never get null.
     */
    public AlbumConfig getAlbumConfig() {
        if (mAlbumConfig == null) {
            mAlbumConfig = new AlbumConfig();
        }
        return mAlbumConfig;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again after returning from the camera, editor or cropper; only the first
        // call measures open latency.
        if (!hasOnResume) {
            hasOnResume = true;
            logCallTime();
        }
    }

    private void logCallTime() {
        if (callTime > 0) {
            Map<String, Object> map = getLogBaseMap();
            // Seconds from the caller's launch to the first resume; for example, callTime 1000 and
            // a current time of 2500 log 1.5.
            UBTLogUtil.logMetric("o_bbz_imageselected_call_time", (System.currentTimeMillis() - callTime) / 1000.0, map);
        }
    }

    private void imageListCallBackLog(ArrayList<ImagePickerImageInfo> imageSelectedList) {
        if (imageSelectedList != null) {
            for (ImagePickerImageInfo pickerImageInfo : imageSelectedList) {
                if (pickerImageInfo != null) {
                    itemCallBackLog(true, pickerImageInfo.imagePath, pickerImageInfo.filterName);
                }
            }
        }
    }

    /**
     * Logs one delivered item as o_img_callback with its file suffix as mediaType, the view mode,
     * and the filter name (video callers pass an empty string).
     */
    private void itemCallBackLog(boolean isImage, String imagePath, String filterName) {
        Map<String, Object> map = getLogBaseMap();
        map.put("mediaType", AIbumInfoUtil.getFileSuffix(imagePath));
        map.put("mode", getMode());
        map.put("filtername", filterName);
        UBTLogUtil.logTrace("o_img_callback", map);
    }

    /**
     * Logs the whole list as one JSON string under imagesInfo; if serialization throws, the trace
     * is still sent without that key.
     */
    private void itemCallBackLog(ArrayList<ImagePickerImageInfo> imageSelectedList) {
        Map<String, Object> map = getLogBaseMap();
        try {
            map.put("imagesInfo", JSON.toJSONString(imageSelectedList));
        } catch (Exception e) {

        }
        UBTLogUtil.logTrace("o_img_callback", map);
    }

    /**
     * Exceptions from the log helper are swallowed so that logging cannot abort a selection.
     */
    public void logAllSelected(Object object) {
        try {
            PicSelectLogUtil.allSelectedCallBackLog(object, getLogBaseMap());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Traces list load time and item count, tagged with the current mode.
     */
    public void logCall(double time, int picCount) {
        Map<String, Object> map = getLogBaseMap();
        map.put("mode", getMode());
        map.put("loadingtime", time);
        map.put("picCount", picCount);
        UBTLogUtil.logTrace("o_img_call", map);
    }

    /**
     * Uses the same names as the back-press log: MULTI gives all, IMG gives picture, VIDEO gives
     * video, and anything else gives null.
     */
    private String getMode() {
        if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.MULTI) {
            return "all";
        } else if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.IMG) {
            return "picture";
        } else if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.VIDEO) {
            return "video";
        }
        return null;
    }

    /**
     * Returns false when there is no multi-edit config, so the caller can take another path.
     * Otherwise it returns true even for null info, in which case nothing opens. The camera image
     * becomes the edit path and the unfiltered original the image path. A filter strength is
     * divided by 100 (80 gives 0.8), while 0 or less leaves it unset.
     */
    boolean filterCameraForImagesEdit(TakePhotoResultInfo info) {
        CTMultipleImagesEditConfig config = getAlbumConfig().getMultipleImagesEditConfig();
        if (config == null) {
            return false;
        }
        if (info != null) {
            ArrayList<CTMultipleImagesEditImageModel> imageList = new ArrayList<>();
            CTMultipleImagesEditImageModel imageModel = new CTMultipleImagesEditImageModel();
            imageModel.setImagePath(info.getOriginalImagePath());
            imageModel.setEditPath(info.getCameraImagePath());
            CTImageMetadata metadata = new CTImageMetadata();
            metadata.creationDate = info.getCreationDate();
            metadata.modificationDate = info.getModificationDate();
            imageModel.setImageMetadata(metadata);
            imageModel.setOriginalFileName(info.getOriginalFileName());
            if (info.getCoordinate() != null) {
                // The coordinate is copied into the editor's own type, with longitude first.
                imageModel.setCoordinate(new Coordinate(info.getCoordinate().getLongitude(), info.getCoordinate().getLatitude()));
            }

            if (!TextUtils.isEmpty(info.getFilterName())) {
                CTImageFilterModel filterModel = new CTImageFilterModel();
                filterModel.setFilterName(info.getFilterName());
                int strength = info.getFilterStrength();
                if (strength > 0) {
                    filterModel.setStrength((float) strength / 100);
                }
                imageModel.setFilter(filterModel);
            }
            imageList.add(imageModel);
            openMultipleImagesEditPage(imageList);
        }
        return true;
    }

    /**
     * Does nothing when the config is missing or the list is empty. Otherwise it stores the list
     * on the config object, replacing any earlier list, and sends the editor's result to
     * onImagesMultiEditCallback, which closes the picker.
     */
    void openMultipleImagesEditPage(ArrayList<CTMultipleImagesEditImageModel> imageList) {
        CTMultipleImagesEditConfig config = getAlbumConfig().getMultipleImagesEditConfig();
        if (config == null || imageList == null || imageList.size() <= 0) {
            return;
        }
        config.setImages(imageList);
        CTMultipleImagesEditManager.setupImagesMultiEdit(this, config, new CTMultipleImagesEditManager.CTMultipleImagesEditCallback() {

            @Override
            public void onResultCallback(CTMultipleImagesEditResult result) {
                super.onResultCallback(result);
                onImagesMultiEditCallback(result);
            }
        });
    }

    /**
     * Converts album items for the editor: an edited copy is used as the image path when present,
     * otherwise allPath; the numeric id becomes a string image id, and the creation and
     * modification times become metadata.
     */
    void openMultipleImagesEditPage(List<ImageInfo> imageInfos) {
        CTMultipleImagesEditConfig config = getAlbumConfig().getMultipleImagesEditConfig();
        if (config == null || imageInfos == null || imageInfos.size() <= 0) {
            return;
        }
        ArrayList<CTMultipleImagesEditImageModel> imageList = new ArrayList<>();
        for (ImageInfo imageInfo : imageInfos) {
            CTMultipleImagesEditImageModel imageModel = new CTMultipleImagesEditImageModel();
            CTImageMetadata metadata = new CTImageMetadata();
            metadata.creationDate = imageInfo.createTime;
            metadata.modificationDate = imageInfo.modifiedTime;
            imageModel.setImageMetadata(metadata);
            imageModel.setImageID(String.valueOf(imageInfo.id));
            String path = StringUtil.emptyOrNull(imageInfo.editPath) ? imageInfo.allPath : imageInfo.editPath;
            imageModel.setImagePath(path);
            imageModel.setOriginalFileName(imageInfo.displayName);
            imageList.add(imageModel);
        }
        openMultipleImagesEditPage(imageList);
    }

    /**
     * Only an AlbumSelectedCallback receives multi-edit results; the picker finishes either way.
     */
    void onImagesMultiEditCallback(CTMultipleImagesEditResult result) {
        AlbumCallback callback = getAlbumCallback();
        if (callback != null && callback instanceof AlbumSelectedCallback) {
            ((AlbumSelectedCallback) callback).imagesMultiEditCallback(result);
        }
        finish();
    }

    /**
     * Accepts either an album ImageInfo, whose edited path is preferred and whose name, identifier
     * and EXIF coordinate are copied into a new result, or an existing ImagePickerImageInfo, which
     * is reused with imagePath preferred over originImagePath. Any other type leaves the path
     * empty and returns without opening the cropper.
     */
    void cropImageFromAlbum(Object object) {
        if (object == null) {
            return;
        }

        ImagePickerImageInfo resultPickerImageInfo = new ImagePickerImageInfo();
        String imagePath = "";
        if (object instanceof ImageInfo) {
            ImageInfo info = (ImageInfo) object;
            String path = StringUtil.emptyOrNull(info.editPath) ? info.allPath : info.editPath;
            imagePath = path;
            resultPickerImageInfo.originalFileName = info.displayName;
            resultPickerImageInfo.localIdentifier = info.getLocalIdentifier();
            resultPickerImageInfo.coordinate = AIbumImageUtils.getCoordinateFromExif(info.allPath);
        }
        if (object instanceof ImagePickerImageInfo) {
            resultPickerImageInfo = (ImagePickerImageInfo) object;
            String pathTemp = StringUtil.emptyOrNull(resultPickerImageInfo.imagePath) ? resultPickerImageInfo.originImagePath : resultPickerImageInfo.imagePath;
            imagePath = pathTemp;
        }
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        final ImagePickerImageInfo finalResultPickerImageInfo = resultPickerImageInfo;
        // A non-empty crop result overwrites both paths and goes through onImagePickerSelected to
        // be compressed and thumbnailed; an empty result counts as a cancel. The picker closes in
        // both cases, but onCancel from the cropper leaves it open.
        ImageEditorManager.getInstance().openCropImage(this, imagePath, false, getAlbumConfig(), new IImageEditor.OpenCropImageCallback() {
            @Override
            public void onImageEditorCallback(String result) {
                if (TextUtils.isEmpty(result)) {
                    imageSelectedCancel();
                } else {
                    finalResultPickerImageInfo.originImagePath = result;
                    finalResultPickerImageInfo.imagePath = result;
                    onImagePickerSelected(finalResultPickerImageInfo);
                }
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Returns the view found in initViews, which is hidden there; it is null before onCreate has
     * run.
     */
    PicSelectCreationTemplateSelectedView getCreationTemplateSelectedView() {
        return mCreationTemplateSelectedView;
    }

}
