/*
 * Holds every setting a video player reads: the media and cover addresses, texts and links,
 * controller look, window and screen behaviour, cache, sound, rate and logging extras, plus an
 * optional event listener. The nested Builder creates one private instance, writes each setting
 * straight into it and returns itself for chaining, and build() hands back that same instance.
 * Getters only return the stored values, so a field never set keeps its initializer default or
 * Java's null, false or zero. The listener field is transient, so Java serialization drops it
 * while the other settings travel.
 */
package ctrip.base.ui.videoplayer.player;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import ctrip.base.ui.videoplayer.player.model.VideoMetadata;

/**
 * What a {@link CTVideoPlayer} plays and how: the video and cover, texts and links, controller
 * style, window, cache, sound, speed and log settings. Built with {@link Builder}.
 */
public class CTVideoPlayerModel implements Serializable {

    /** Controller skin: full (with times), full without times, simple, or bare (cover and progress only). */
    public enum PlayerControlStyleEnum { NOMAL_STYLE, NO_VIDEO_TIEM_STYLE, CONTROL_STYLE_SIMPLE, CONTROL_STYLE_BARE }

    /** What the controller shows while embedded (not full screen). */
    public enum PlayerControlStyleInEmbedEnum { NOMAL_STYLE, ONLY_PROGRESS_STYLE }

    /**
     * Cache policy; the field below starts at ONLINE_NO_CACHE, so caching stays off unless
     * setCacheType asks for ONLINE_CACHE.
     */
    public enum CacheTypeEnum { ONLINE_NO_CACHE, ONLINE_CACHE }

    /** Where the function-entry button sits. */
    public enum FuncEntryStyleEnum { CENTER, LEFT }

    /** How the video fits the embedded view: whole video, filled (cropped), or filled when the ratios are close. */
    public enum ScalingModeInEmbedEnum { ASPECT_FIT, ASPECT_FILL, ASPECT_DYNAMIC_FILL }

    /** When the cover image shows: until playing, or after completion too (embedded only). */
    public enum CoverImageModeEnum { SHOW_WHEN_NOT_PLAYING, SHOW_WHEN_COMPLETED_EMED_ONLY }

    /**
     * Screen-on policy; the field starts at KEEP_SCREEN_ON_WHEN_PLAYING, so KEEP_SCREEN_ON_ALWAYS
     * has to be chosen through the builder.
     */
    public enum KeepScreenOnType { KEEP_SCREEN_ON_WHEN_PLAYING, KEEP_SCREEN_ON_ALWAYS }

    /** How the gallery shows a video's description. */
    public enum DescribeStyleEnum { NOMAL, EXPANDABLE }

    /**
     * Fields without an initializer start with Java defaults: strings, maps, lists and objects
     * null, booleans false, topOffsetY 0.
     */
    private String videoUrl;
    private String coverImageUrl;
    private String describeText;
    private String functionEntryText;
    private String entrySchemaUrl;
    private String biztype;
    /**
     * Boxed so that three states are kept apart: never set (null), true and false.
     */
    private Boolean hideLoading;
    private String bgColorString;
    private boolean isShowWifiTipsEveryTime;
    /**
     * An initialized default like this one survives only until a builder setter overwrites it;
     * setters do no null check, so passing null replaces the default with null.
     */
    private PlayerControlStyleEnum playerControlStyle = PlayerControlStyleEnum.NOMAL_STYLE;
    /**
     * Has no initializer, unlike playerControlStyle, so it stays null unless
     * setPlayerControlStyleInEmbed is called.
     */
    private PlayerControlStyleInEmbedEnum playerControlStyleInEmbed;
    private boolean isNotLooping;
    private boolean isFullScreenEmbed;
    private boolean isSupportRotateFullScreenEmbed;
    private boolean isShowOperationMenuFirstIn;
    private int topOffsetY;
    private boolean isOffsetStatusBarInFullScreen;
    private CacheTypeEnum cacheType = CacheTypeEnum.ONLINE_NO_CACHE;
    private boolean hideMuteBtnInEmbed;
    private FuncEntryStyleEnum funcEntryStyle = FuncEntryStyleEnum.CENTER;
    private ScalingModeInEmbedEnum scalingModeInEmbed = ScalingModeInEmbedEnum.ASPECT_FIT;
    private boolean isMute;
    private boolean isLive;
    /**
     * Both maps are kept as the caller's own instances; for the model to serialize, the concrete
     * map passed in and its contents must be serializable, or writing the object throws
     * NotSerializableException.
     */
    private Map<String, String> videoLengthUBTExtra;
    private Map<String, Object> logExtra;
    private CoverImageModeEnum coverImageMode = CoverImageModeEnum.SHOW_WHEN_NOT_PLAYING;
    /**
     * Starts at 3; the setter stores any double unchanged, so 0 or a negative value is not
     * rejected here.
     */
    private double autoHiddenTimeInterval = 3;
    private boolean noUnifiedMute;
    private boolean isCustomMute;
    private KeepScreenOnType keepScreenOnType = KeepScreenOnType.KEEP_SCREEN_ON_WHEN_PLAYING;
    private boolean isHideSwitchScreenBtn;
    private boolean showRateBtn;
    private boolean longTapRate;
    /**
     * Null unless set, and stored as the caller's list, so later changes to that list are seen
     * through getRateList.
     */
    private List<String> rateList;
    private VideoMetadata videoMetadata;
    /**
     * Transient because CTVideoPlayerEvent does not implement Serializable; without it,
     * serializing a model that holds a listener would fail, and with it a model read back from a
     * stream has this field null.
     */
    private transient CTVideoPlayerEvent ctVideoPlayerEvent;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCoverImageUr() {
        return coverImageUrl;
    }

    public String getDescribeText() {
        return describeText;
    }

    public String getFunctionEntryText() {
        return functionEntryText;
    }

    public String getEntrySchemaUrl() {
        return entrySchemaUrl;
    }

    public String getBiztype() {
        return biztype;
    }

    /**
     * Null (not given) hides the loading view as true does.
     */
    public Boolean isHideLoading() {
        // Returns the boxed value as is; a caller that unboxes it directly gets a
        // NullPointerException when it was never set.
        return hideLoading;
    }

    public String getBgColorString() {
        return bgColorString;
    }

    public boolean getIsShowWifiTipsEveryTime() {
        return isShowWifiTipsEveryTime;
    }

    public PlayerControlStyleEnum getPlayerControlStyle() {
        return playerControlStyle;
    }

    public PlayerControlStyleInEmbedEnum getPlayerControlStyleInEmbed() {
        // Can return null, since the field has no default.
        return playerControlStyleInEmbed;
    }

    public boolean getIsNotLooping() {
        return isNotLooping;
    }

    public boolean getIsFullScreenEmbed() {
        return isFullScreenEmbed;
    }

    public boolean getIsSupportRotateFullScreenEmbed() {
        return isSupportRotateFullScreenEmbed;
    }

    public boolean getIsShowOperationMenuFirstIn() {
        return isShowOperationMenuFirstIn;
    }

    public int getTopOffsetY() {
        return topOffsetY;
    }

    public boolean getIsOffsetStatusBarInFullScreen() {
        return isOffsetStatusBarInFullScreen;
    }

    public CacheTypeEnum getCacheType() {
        return cacheType;
    }

    public boolean isHideMuteBtnInEmbed() {
        return hideMuteBtnInEmbed;
    }

    public FuncEntryStyleEnum getFuncEntryStyle() {
        return funcEntryStyle;
    }

    /**
     * Gives ASPECT_FIT when the builder never set a mode, or null if null was set.
     */
    public ScalingModeInEmbedEnum getScalingModeInEmbedEnum() {
        return scalingModeInEmbed;
    }

    public boolean getIsMute() {
        return isMute;
    }

    public boolean getIsLive() {
        return isLive;
    }

    /**
     * Returns the stored reference, not a copy, so edits through it change the map the model holds
     * and the caller's original.
     */
    public Map<String, String> getVideoLengthUBTExtra() {
        return videoLengthUBTExtra;
    }

    public Map<String, Object> getLogExtra() {
        return logExtra;
    }

    public CoverImageModeEnum getCoverImageMode() {
        return coverImageMode;
    }

    public double getAutoHiddenTimeInterval() {
        return autoHiddenTimeInterval;
    }

    public boolean getNoUnifiedMute() {
        return noUnifiedMute;
    }

    public boolean getIsCustomMute() {
        return isCustomMute;
    }

    public KeepScreenOnType getKeepScreenOnType() {
        return keepScreenOnType;
    }

    public boolean isHideSwitchScreenBtn() {
        return isHideSwitchScreenBtn;
    }

    public boolean isShowRateBtn() {
        return showRateBtn;
    }

    public boolean isLongTapRate() {
        return longTapRate;
    }

    public List<String> getRateList() {
        return rateList;
    }

    public VideoMetadata getVideoMetadata() {
        return videoMetadata;
    }

    /**
     * Null when the builder got no listener, and null on any copy made by deserialization, because
     * the field is transient.
     */
    public CTVideoPlayerEvent getCtVideoPlayerEvent() {
        return ctVideoPlayerEvent;
    }

    /**
     * Creates its single model when the builder is constructed; every setter writes into that one
     * instance and returns this, so calls chain in any order and a later call to the same setter
     * wins.
     */
    public static class Builder {
        /**
         * Final and shared by all setters; no copy of the model is ever made.
         */
        private final CTVideoPlayerModel model = new CTVideoPlayerModel();

        /**
         * Stored as given; no format check is made, so null or empty strings pass through.
         */
        public Builder setVideoUrl(String videoUrl) {
            model.videoUrl = videoUrl;
            return this;
        }

        public Builder setCoverImageUrl(String coverImageUrl) {
            model.coverImageUrl = coverImageUrl;
            return this;
        }

        public Builder setDescribeText(String describeText) {
            model.describeText = describeText;
            return this;
        }

        public Builder setFunctionEntryText(String functionEntryText) {
            model.functionEntryText = functionEntryText;
            return this;
        }

        public Builder setEntrySchemaUrl(String entrySchemaUrl) {
            model.entrySchemaUrl = entrySchemaUrl;
            return this;
        }

        public Builder setBizType(String biztype) {
            model.biztype = biztype;
            return this;
        }

        /**
         * Passing null leaves the tri-state field unset, which is not the same as passing false.
         */
        public Builder setHideLoading(Boolean hideLoading) {
            model.hideLoading = hideLoading;
            return this;
        }

        public Builder setBgColorString(String bgColorString) {
            model.bgColorString = bgColorString;
            return this;
        }

        public Builder setIsShowWifiTipsEveryTime(boolean isShowWifiTipsEveryTime) {
            model.isShowWifiTipsEveryTime = isShowWifiTipsEveryTime;
            return this;
        }

        /**
         * Null is accepted here and overwrites the NOMAL_STYLE default.
         */
        public Builder setPlayerControlStyle(PlayerControlStyleEnum playerControlStyle) {
            model.playerControlStyle = playerControlStyle;
            return this;
        }

        public Builder setPlayerControlStyleInEmbed(PlayerControlStyleInEmbedEnum playerControlStyleInEmbed) {
            model.playerControlStyleInEmbed = playerControlStyleInEmbed;
            return this;
        }

        public Builder setIsNotLooping(boolean isNotLooping) {
            model.isNotLooping = isNotLooping;
            return this;
        }

        public Builder setIsFullScreenEmbed(boolean isFullScreenEmbed) {
            model.isFullScreenEmbed = isFullScreenEmbed;
            return this;
        }

        public Builder setIsSupportRotateFullScreenEmbed(boolean isSupportRotateFullScreenEmbed) {
            model.isSupportRotateFullScreenEmbed = isSupportRotateFullScreenEmbed;
            return this;
        }

        public Builder setIsShowOperationMenuFirstIn(boolean isShowOperationMenuFirstIn) {
            model.isShowOperationMenuFirstIn = isShowOperationMenuFirstIn;
            return this;
        }

        /**
         * Any int is stored; the default is 0 when this is never called.
         */
        public Builder setTopOffsetY(int topOffsetY) {
            model.topOffsetY = topOffsetY;
            return this;
        }

        public Builder setIsOffsetStatusBarInFullScreen(boolean isOffsetStatusBarInFullScreen) {
            model.isOffsetStatusBarInFullScreen = isOffsetStatusBarInFullScreen;
            return this;
        }

        public Builder setCacheType(CacheTypeEnum cacheType) {
            model.cacheType = cacheType;
            return this;
        }

        public Builder setHideMuteBtnInEmbed(boolean hideMuteBtnInEmbed) {
            model.hideMuteBtnInEmbed = hideMuteBtnInEmbed;
            return this;
        }

        public Builder setFuncEntryStyle(FuncEntryStyleEnum funcEntryStyle) {
            model.funcEntryStyle = funcEntryStyle;
            return this;
        }

        public Builder setScalingModeInEmbedEnum(ScalingModeInEmbedEnum scalingModeInEmbed) {
            model.scalingModeInEmbed = scalingModeInEmbed;
            return this;
        }

        public Builder setIsMute(boolean isMute) {
            model.isMute = isMute;
            return this;
        }

        public Builder setIsLive(boolean isLive) {
            model.isLive = isLive;
            return this;
        }

        public Builder setVideoLengthUBTExtra(Map<String, String> videoLengthUBTExtra) {
            model.videoLengthUBTExtra = videoLengthUBTExtra;
            return this;
        }

        public Builder setLogExtra(Map<String, Object> logExtra) {
            model.logExtra = logExtra;
            return this;
        }

        public Builder setCoverImageMode(CoverImageModeEnum coverImageMode) {
            model.coverImageMode = coverImageMode;
            return this;
        }

        /**
         * Example: setAutoHiddenTimeInterval(5.5) stores 5.5, while never calling it leaves 3.
         */
        public Builder setAutoHiddenTimeInterval(double autoHiddenTimeInterval) {
            model.autoHiddenTimeInterval = autoHiddenTimeInterval;
            return this;
        }

        public Builder setNoUnifiedMute(boolean noUnifiedMute) {
            model.noUnifiedMute = noUnifiedMute;
            return this;
        }

        public Builder setIsCustomMute(boolean isCustomMute) {
            model.isCustomMute = isCustomMute;
            return this;
        }

        public Builder setKeepScreenOnType(KeepScreenOnType keepScreenOnType) {
            model.keepScreenOnType = keepScreenOnType;
            return this;
        }

        public Builder setIsHideSwitchScreenBtn(boolean isHideSwitchScreenBtn) {
            model.isHideSwitchScreenBtn = isHideSwitchScreenBtn;
            return this;
        }

        public Builder setShowRateBtn(boolean showRateBtn) {
            model.showRateBtn = showRateBtn;
            return this;
        }

        public Builder setLongTapRate(boolean longTapRate) {
            model.longTapRate = longTapRate;
            return this;
        }

        /**
         * Keeps the caller's list object, so building two models from one list makes them share
         * it.
         */
        public Builder setRateList(List<String> rateList) {
            model.rateList = rateList;
            return this;
        }

        public Builder setVideoMetadata(VideoMetadata videoMetadata) {
            model.videoMetadata = videoMetadata;
            return this;
        }

        /**
         * The builder is the only way to give a model its listener, since the model itself has no
         * setter for it.
         */
        public Builder setCtVideoPlayerEvent(CTVideoPlayerEvent ctVideoPlayerEvent) {
            model.ctVideoPlayerEvent = ctVideoPlayerEvent;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a new object: calling build twice yields
         * the same model, and setters called after build still change the model already handed
         * out.
         */
        public CTVideoPlayerModel build() {
            return model;
        }
    }
}
