/*
 * Holds the options a caller sets before opening the album picker, together with the running list
 * of images the user has checked, and hands them back through getters. Setters return the same
 * instance so calls can be chained, and most of them store values without checks. Several getters
 * repair their field on read: a null or empty value is replaced by a default and written back, so
 * the first read fixes the stored value for later reads. Selection helpers search the shared
 * checkedImages list, matching entries through ImageInfo equality except removeImage, which
 * compares ids.
 */
package ctrip.business.pic.album.core;

import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditConfig;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.config.VideoRecordConfig;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.album.utils.AlbumThemeUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相册封装功能配置
 */
public class AlbumConfig implements Serializable {
    /**
     * 模板配置
     */
    private CreationTemplateConfig templateConfigs;
    /**
     * 多图编辑配置
     */
    private CTMultipleImagesEditConfig multipleImagesEditConfig;
    /**
     * 图片滤镜配置类
     */
    private AlbumFilterConfig filterConfig;
    /**
     * 图片拍摄前或后的配置类
     */
    private ImageTakePreConfig imageTakePreConfig;
    /**
     * 视频编辑类
     */
    private VideoEditConfig videoEditConfig;
    /**
     * 视频录制类
     */
    private VideoRecordConfig videoRecordConfig;
    /**
     * 剪裁封装类
     */
    private AlbumCutConfig cutConfig;
    /**
     * 是否进入多段视频编辑
     */
    private boolean isToMultipleVideoEditor;
    /**
     * 完成按钮文案
     */
    private String finishText;
    /**
     * 是否关闭麦克风权限
     */
    private boolean closePermissionMicrophone;
    /**
     * 视频最长拍摄时间
     */
    private int longTimeLimit;
    /**
     * 视频拍摄最小时间
     */
    private int lessTimeLimit;
    /**
     * 视频大小
     */
    private double videoLimitSize;
    /**
     * 图片选择时是否使用自定义相机
     */
    private boolean imageSelectUsingCustomerCamera;
    /**
     * 扩展参数
     */
    private String ext = "";
    /**
     * 当前已选图片列表
     */
    public ArrayList<ImageInfo> checkedImages = new ArrayList<ImageInfo>();
    /**
     * 视频是否需要生成封面图
     */
    private boolean isNeedVideoCoverImage;

    /**
     * 已选数量上限，默认9张
     */
    public static final int DEFAULT_SELECTED_COUNT = 9;
    /**
     * Starts at 9, and setMaxCount refuses values below 1, so the stored count stays positive and
     * isAllowSingleSelectAndPreview can read it directly instead of going through getMaxCount.
     */
    private int mMaxCount = DEFAULT_SELECTED_COUNT;
    /**
     * 返回图片的最大文件大小（bytes），0 表示不限制
     * 仅在 10M ~ 15M 范围内生效
     */
    private long maxReturnImageFileSize = 0;

    /**
     * 是否可编辑
     */
    private boolean isCanEdit = false;

    /**
     * 是否可编辑图片
     */
    private boolean canEditImage = false;

    /**
     * 是否显示相机图标，默认不显示
     */
    private boolean isShowCameraIcon = false;
    /**
     * 是否使用白色样式，默认否
     */
    private boolean isShowWhite = false;

    /**
     * 相册模式:默认显示的是图片
     */
    private ViewMode mViewMode = null;

    /**
     * 相册主题样式:默认是蓝色
     */
    private AlbumTheme albumTheme = null;

    /**
     * 相册上传:默认是不强制上传
     */
    private boolean isForceUpload = false;

    /**
     * 相册上传:默认是不公开到网络
     */
    private boolean isPublicNet = false;

    /**
     * 携带图片相册的信息
     */
    private boolean isNeedPicInfo = false;

    /**
     * 是否点击即选中，默认否
     */
    private boolean isClickSelect = false;

    /**
     * 获取当前配置所属的bu或者channel
     */
    private String buChannel = "";

    /**
     * 获取当前配置打开的时候所属的action(source)
     */
    private String source = "";

    /**
     * 相册类型
     */
    private AlbumType albumType = AlbumType.DEFAULT;

    /**
     * 允许多选单拍发生切换时候，不强制关闭相册
     */
    private boolean isKeepNotClose;


    /**
     * 相机遮罩图片的Url
     */
    private String cameraMaskImageUrl = "";

    /**
     * 设置是否显示'原图'选项，默认不显示
     */
    private boolean showOriginImageAction;

    /**
     * 查看大图时是否显示原图选项
     *
     * @param showButton
     */
    public AlbumConfig showOriginImageAction(boolean showButton) {
        showOriginImageAction = showButton;
        return this;
    }

    public boolean isShowOriginImageAction() {
        return showOriginImageAction;
    }

    /**
     * 设置相册主题
     *
     * @param albumThemeColor 主题颜色
     */
    public AlbumConfig setAlbumTheme(AlbumTheme albumThemeColor) {
        // Null is accepted here, and getAlbumTheme turns it into BLUE on the next read.
        albumTheme = albumThemeColor;
        return this;

    }

    public boolean isClickSelect() {

        // A one-image limit overrides canClickSelect: with a max count of 1 this returns false
        // even after canClickSelect() has set the flag.
        if (this.getMaxCount() == 1) {
            return false;
        }

        return isClickSelect;
    }

    /**
     * Reads the same stored text as getFinishText, so setNextText and setFinishText overwrite each
     * other and whichever runs last wins.
     */
    public String getNextText() {
        return getFinishText();
    }

    public String getFinishText() {

        // Null and "" both count as unset; the localized completion text is then fetched once and
        // cached in the field, so later reads skip the language lookup unless a setter clears the
        // field again.
        if (finishText == null || "".equals(finishText)) {
            finishText = MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCompleteData());
        }
        return finishText;
    }

    public AlbumTheme getAlbumTheme() {

        if (albumTheme == null)
            albumTheme = AlbumTheme.BLUE;

        return albumTheme;
    }

    public enum AlbumTheme {
        BLUE,//蓝色
        GREEN//绿色
    }

    public enum ViewMode {
        IMG, VIDEO, MULTI
    }

    public ViewMode getViewMode() {

        // A null mode, including one passed to showViewMode, reads back as IMG and is stored that
        // way.
        if (mViewMode == null) {
            mViewMode = ViewMode.IMG;
        }

        return mViewMode;
    }

    public AlbumConfig setFilterConfig(AlbumFilterConfig filterConfig) {
        // The supplied filter config has setImageTakePreConfig(null) called on it before it is
        // kept, so the caller's own object is changed; a null argument simply clears this field.
        if (filterConfig != null) {
            filterConfig.setImageTakePreConfig(null);
        }
        this.filterConfig = filterConfig;

        return this;
    }

    public int getThemecolor() {
        // Ignores albumTheme and returns the fixed default color from AlbumThemeUtils, whichever
        // theme is set.
        return AlbumThemeUtils.DEFAULT_THEME_COLOR;

    }

    /**
     * 获取图片在已选列表中的序号（从1开始）
     */
    public String getSelectorNumber(ImageInfo imageInfo) {
        int number;
        // indexOf relies on ImageInfo.equals; the first checked entry gives "1", and an image not
        // in the list gives -1 + 1 = 0, so the result is "0".
        number = checkedImages.indexOf(imageInfo) + 1;
        return String.valueOf(number);
    }

    public String getMaxTip() {
        return "最多可上传" + getMaxCount() + "张照片";
    }

    public boolean hasContains(ImageInfo imageModel) {

        // Uses the same equals-based lookup as getSelectorNumber, so the two agree on which images
        // count as checked.
        int i = checkedImages.indexOf(imageModel);

        return i >= 0;
    }

    /**
     * 从已选列表中同步编辑后的图片路径
     *
     * @param checkedImageInfoCopy
     */
    public void transCheckedImageInfo(ImageInfo checkedImageInfoCopy) {
        final int i;
        // Finds the checked entry equal to the passed copy and carries its editPath over, so the
        // copy picks up an edit stored on the list entry; if no entry matches, the copy is left
        // unchanged.
        i = checkedImages.indexOf(checkedImageInfoCopy);
        if (i >= 0) {
            checkedImageInfoCopy.editPath = checkedImages.get(i).editPath;
        }
    }

    public void removeImage(ImageInfo imageModel) {
        // Unlike the lookups above, entries here are matched by comparing the id fields with ==.
        for (int i = 0; i < checkedImages.size(); i++) {
            if (imageModel.id == checkedImages.get(i).id) {
                checkedImages.remove(checkedImages.get(i));
            }
        }
    }

    public AlbumConfig canClickSelect() {

        isClickSelect = true;

        return this;
    }

    /**
     * 此API方法已经被废弃
     */
    @Deprecated
    public AlbumConfig canEdit() {

        isCanEdit = true;

        return this;
    }

    public AlbumConfig canEditImage() {

        canEditImage = true;

        return this;
    }

    /**
     * 此API方法已经被废弃
     */
    @Deprecated
    public AlbumConfig forceUpload() {

        isForceUpload = true;

        return this;
    }

    public AlbumType getAlbumType() {
        return albumType;
    }

    public String getBuChannel() {

        // Null is turned into "" and stored, so this getter never returns null; getSource and
        // getExt have no such guard.
        if (buChannel == null) {
            buChannel = "";
        }

        return buChannel;
    }

    public CreationTemplateConfig getCreationTemplateConfig() {
        return templateConfigs;
    }

    public AlbumCutConfig getCutConfig() {
        return cutConfig;
    }

    public String getExt() {
        return ext;
    }

    public AlbumFilterConfig getFilterConfig() {
        return filterConfig;
    }

    public boolean getImageSelectUsingCustomerCamera() {
        return imageSelectUsingCustomerCamera;
    }

    public ImageTakePreConfig getImageTakePreConfig() {
        return imageTakePreConfig;
    }

    public String getMaskImageUrl() {
        if (cameraMaskImageUrl == null) {
            cameraMaskImageUrl = "";
        }
        return cameraMaskImageUrl;
    }

    public int getMaxCount() {

        // Any positive stored count wins, otherwise the default of 9 is returned.
        if (mMaxCount > 0) {
            return mMaxCount;
        }

        return DEFAULT_SELECTED_COUNT;
    }

    public long getMaxReturnImageFileSize() {
        long resultSize = 0;

        // Only limits from 10 MiB (10485760 bytes) to 15 MiB (15728640 bytes) inclusive pass
        // through, and anything else reads as 0, meaning no limit; for example 12582912 comes back
        // as is, while 5242880 or 20971520 give 0.
        if (maxReturnImageFileSize >= 10 * 1024 * 1024 && maxReturnImageFileSize <= 15 * 1024 * 1024) {
            resultSize = maxReturnImageFileSize;
        }
        return resultSize;
    }

    public CTMultipleImagesEditConfig getMultipleImagesEditConfig() {
        return multipleImagesEditConfig;
    }

    public int getSelectVideoLessTime() {
        return lessTimeLimit;
    }

    public int getSelectVideoLongTime() {
        return longTimeLimit;
    }

    public String getSource() {
        return source;
    }

    public VideoEditConfig getVideoEditConfig() {
        return videoEditConfig;
    }

    public double getVideoLimitSize() {
        return videoLimitSize;
    }

    public VideoRecordConfig getVideoRecordConfig() {
        return videoRecordConfig;
    }

    public AlbumConfig hideTakePhoto(boolean hide) {

        isHideTakePhoto = hide;

        return this;
    }

    public AlbumConfig hideTakeVideo(boolean hide) {
        isHideTakeVideo = hide;
        return this;
    }

    private boolean isHideTakePhoto;
    private boolean isHideTakeVideo;

    public boolean isAllowSingleSelect() {

        return allowSingleSelect;
    }

    public boolean isAllowSingleSelectAndPreview() {

        // True only when the max count is 1 and allowSingleSelect is false; for example
        // setMaxCount(1) alone gives true, and adding setAllowSingleSelect(true) makes it false.
        return mMaxCount == 1 && !allowSingleSelect;
    }

    public boolean isCanEdit() {
        return isCanEdit;
    }

    public boolean isCanEditImage() {
        return canEditImage;
    }

    public boolean isClosePermissionMicrophone() {
        return closePermissionMicrophone;
    }

    public int isForceUpload() {
        // Reports the flag as the int 1 or 0 rather than as a boolean.
        return isForceUpload ? 1 : 0;
    }

    public boolean isHideTakePhoto() {
        return isHideTakePhoto;
    }

    public boolean isHideTakeVideo() {
        return isHideTakeVideo;
    }

    public boolean isKeepNotClose() {
        return isKeepNotClose;
    }

    public boolean isNeedMediaLocation() {
        return needMediaLocation;
    }

    public boolean isNeedPicInfo() {
        return isNeedPicInfo;
    }

    public boolean isNeedVideoCoverImage() {
        return isNeedVideoCoverImage;
    }

    public boolean isPublic() {
        return isPublicNet;
    }

    public boolean isShowCameraIcon() {
        return isShowCameraIcon;
    }

    public boolean isShowGif() {
        return isShowGif;
    }

    public boolean isShowWhite() {
        return isShowWhite;
    }

    public boolean isToMultipleVideoEditor() {
        return isToMultipleVideoEditor;
    }

    public AlbumConfig needPicInfo() {

        isNeedPicInfo = true;

        return this;
    }

    public AlbumConfig setAlbumType(AlbumType albumType) {
        this.albumType = albumType;

        return this;
    }

    /**
     * 设置是否单选后直接进行下一步
     *
     * @param allowSingleSelect
     */
    public AlbumConfig setAllowSingleSelect(boolean allowSingleSelect) {
        this.allowSingleSelect = allowSingleSelect;
        return this;
    }

    public AlbumConfig setBUChannel(String bu_Channel) {
        buChannel = bu_Channel;

        return this;
    }

    public AlbumConfig setClosePermissionMicrophone(boolean closePermissionMicrophone) {
        this.closePermissionMicrophone = closePermissionMicrophone;
        return this;
    }

    public AlbumConfig setCreationTemplateConfig(CreationTemplateConfig markConfigs) {

        this.templateConfigs = markConfigs;

        return this;
    }

    public AlbumConfig setCutConfig(AlbumCutConfig albumCutConfig) {
        cutConfig = albumCutConfig;
        return this;
    }

    public AlbumConfig setExt(String ext) {
        this.ext = ext;

        return this;
    }

    public AlbumConfig setFinishText(String finishText) {
        this.finishText = finishText;
        return this;
    }

    public AlbumConfig setImageSelectUsingCustomerCamera(
            boolean imageSelectUsingCustomerCamera) {
        this.imageSelectUsingCustomerCamera = imageSelectUsingCustomerCamera;

        return this;
    }

    public AlbumConfig setImageTakePreConfig(ImageTakePreConfig imageTakePreConfig) {

        this.imageTakePreConfig = imageTakePreConfig;

        return this;
    }

    /**
     * 设置是否显示 Gif 图片
     *
     * @param isShowGif
     */
    public AlbumConfig setIsShowGif(boolean isShowGif) {

        this.isShowGif = isShowGif;

        return this;
    }

    public AlbumConfig setKeepNotClose(boolean keepNotClose) {
        isKeepNotClose = keepNotClose;
        return this;
    }

    public AlbumConfig setMaskImageUrl(String cameraMaskImageUrl) {
        this.cameraMaskImageUrl = cameraMaskImageUrl;

        return this;
    }

    public AlbumConfig setMaxCount(int maxCount) {

        // Counts of 0 or less are ignored and the previous count is kept, so setMaxCount(0) after
        // setMaxCount(3) leaves 3.
        if (maxCount < 1) {

            return this;
        }

        mMaxCount = maxCount;

        return this;
    }

    /**
     * 设置返回图片的最大文件大小（bytes）
     *
     * @param maxSelectImageReturnFileSize
     */
    public AlbumConfig setMaxReturnImageFileSize(long maxSelectImageReturnFileSize) {
        // Stored without checks; the 10 to 15 MiB window is applied only when read through
        // getMaxReturnImageFileSize.
        maxReturnImageFileSize = maxSelectImageReturnFileSize;
        return this;
    }

    public AlbumConfig setMultipleImagesEditConfig(
            CTMultipleImagesEditConfig multipleImagesEditConfig) {

        this.multipleImagesEditConfig = multipleImagesEditConfig;

        return this;
    }

    private boolean needMediaLocation;

    public AlbumConfig setNeedMediaLocation(boolean needMediaLocation) {
        this.needMediaLocation = needMediaLocation;
        return this;
    }

    public AlbumConfig setNeedVideoCoverImage(boolean isNeedVideoCoverImage) {
        this.isNeedVideoCoverImage = isNeedVideoCoverImage;
        return this;
    }

    /**
     * 此API方法已经被废弃
     *
     * @param nextText
     */
    @Deprecated
    public AlbumConfig setNextText(String nextText) {

        finishText = nextText;

        return this;
    }

    /**
     * 此API方法已经被废弃
     */
    @Deprecated
    public AlbumConfig setPublicNet() {
        isPublicNet = true;
        return this;
    }

    public AlbumConfig setSelectVideoLessTime(int minVideoLength) {
        lessTimeLimit = minVideoLength;
        return this;
    }

    public AlbumConfig setSelectVideoLongTime(int maxVideoLength) {
        longTimeLimit = maxVideoLength;
        return this;
    }

    public AlbumConfig setSource(String source) {
        this.source = source;

        return this;
    }

    public AlbumConfig setToMultipleVideoEditor(boolean isToMultipleVideoEditor) {
        this.isToMultipleVideoEditor = isToMultipleVideoEditor;
        return this;
    }

    public AlbumConfig setVideoEditConfig(VideoEditConfig videoEditConfig) {

        this.videoEditConfig = videoEditConfig;

        return this;
    }

    public AlbumConfig setVideoLimitSize(double videoLimitSize) {
        this.videoLimitSize = videoLimitSize;
        return this;
    }

    public AlbumConfig setVideoRecordConfig(VideoRecordConfig videoRecordConfig) {

        this.videoRecordConfig = videoRecordConfig;

        return this;
    }

    public AlbumConfig showCameraIcon() {

        isShowCameraIcon = true;

        return this;
    }

    public AlbumConfig showViewMode(ViewMode viewMode) {

        // Null is allowed here, and getViewMode reads it back as IMG.
        mViewMode = viewMode;

        return this;
    }

    public AlbumConfig showWhite() {

        isShowWhite = true;

        return this;
    }

    public enum AlbumType {
        // 相册编辑
        DEFAULT(0),
        // 系统相册
        SYSTEM(1);
        public final int code;

        AlbumType(final int code) {
            this.code = code;
        }

        public static AlbumType getAlbumTypeByCode(int code) {
            // Scans every constant: code 0 gives DEFAULT and 1 gives SYSTEM, while any other code,
            // such as 5, also falls back to DEFAULT instead of returning null.
            for (AlbumType albumType : AlbumType.values()) {
                if (albumType.code == code) {
                    return albumType;
                }
            }
            return DEFAULT;
        }
    }

    /**
     * Read directly by isAllowSingleSelect and inverted in isAllowSingleSelectAndPreview.
     */
    private boolean allowSingleSelect;// 是否单选后就可以进行下一步
    /**
     * 显示 Gif 图片
     */
    private boolean isShowGif;
}
