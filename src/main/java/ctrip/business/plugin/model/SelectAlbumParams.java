/*
 * Plain data holder for the options of an album pick: which media and capture buttons show, how
 * previews slide, cropping, filter, video recording and video editing settings, size and time
 * limits, and UI texts. Nested static classes group those settings, and AlbumFilterParams carries
 * its own SelectAlbumParams, so one config can nest inside another. Fields are public, read and
 * written directly, with no logic of their own.
 */
package ctrip.business.plugin.model;

import ctrip.business.pic.album.core.ImageTakePreConfig;
import ctrip.foundation.ProguardKeep;

import java.util.List;

@ProguardKeep
public class SelectAlbumParams {
    /**
     * An int flag rather than a boolean, so callers must agree on which numbers mean enabled.
     */
    public int isCanEdit;
    /**
     * Boxed Boolean fields here can hold null as well as true and false, so readers must check for
     * null before unboxing.
     */
    public Boolean needMediaLocation;
    public Boolean isShowGif;
    //0:left-right,1:right-left,2:bottom-top,3:top-bottom
    public int imagePreViewModel = 0;
    public Boolean isHideTakePhoto;
    //拍摄视频
    public Boolean isHideTakeVideo;
    public Boolean needBase64;
    public String source;
    //录制视频配置
    public VideoRecordConfigParams videoRecordConfigs;
    //原导航参数
    public Boolean isNeedVideoCoverImage;
    public AlbumCutParams imageCutConfigs;
    public VideoEditConfigParams videoEditConfigs;

    public int isForceUpload;
    public int albumType;
    public boolean isCanEditImage;

    //新导航配置参数
    public AlbumFilterParams imageFilterConfig; //接口导航参数配置
    public ImageTakePreConfig imageTakePreConfigs; //端能力参数导航配置
    public String ext;
    public Double videoLimitSize; //视频选择大小接口传入值
    // 图片库、视频库样式 0-黑（默认），1-白
    public int themeColorType = 0;
    /**
     * Left at 0 unless a caller sets it.
     */
    public int maxSelectableCount;
    //相册选择入口渠道
    public String buChanel = "";
    // 时间太短限制
    public Integer lessTimeLimit;
    // 时间太长限制
    public Integer longTimeLimit;
    //超过阈值，提示语 单位KB
    public int maxImageFileSize;
    //相机蒙板图片地址
    public String cameraMaskImageUrl = "";
    //下一步文案
    public String nextText = "";
    //完成文案
    public String finishText = "";
    //返回的图片最大值
    public Long maxReturnImageFileSize;

    @ProguardKeep
    public static class VideoRecordConfigParams {
        public boolean isSaveVideo;
        public boolean isCountDown;
        /**
         * Boxed so an absent length stays null instead of reading as 0.
         */
        public Integer videoTimeMaxLenth;
        public Integer videoTimeMinLenth;
    }

    @ProguardKeep
    public static class VideoEditConfigParams {
        public boolean isEdit;
        public int editType; //-1 直接返回视频、 99可编辑视频 、6美颜 、2 压缩并且转码、 1表示剪裁
        public int editTimeMaxLenth;
        public int editTimeMinLenth;
        public boolean isCoverSelectImage;
        public int videoQualityType;
    }

    @ProguardKeep
    public static class AlbumCutParams {
        /**
         * Boxed, so null means no ratio was given; fractional ratios such as 2/3 arrive as their
         * decimal value.
         */
        public Double aspectRatio; // 1,2,3,4, 1/2,2/3,3/4
        public String finishText;
        public int scale;

    }

    @ProguardKeep
    public static class AlbumFilterParams {
        public int showFilter;
        public ImageTakePreConfig imageTakePreConfigs;
        /**
         * Points back to the outer type, allowing a full selection config nested inside the filter
         * config.
         */
        public SelectAlbumParams imageSelectedConfigs;
        public List<Integer> ratios;
        public int isOriginImage;
        public String biztype;
        public String cameraMaskImageUrl;
        public String cameraMaskCRNUrl;
    }
}
