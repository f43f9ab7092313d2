/*
 * Holds the crnParamData JSON fields that CRNVideoPlayerManager parses and copies into the
 * player's builder. Wrapper types let the manager treat a null field as absent and skip it.
 * followContainerLifecycle is a primitive, so a missing value reads as false. Style, mode and
 * cache fields are string codes that the manager maps to enums.
 */
package ctrip.business.crnviews.videoplayer;

import ctrip.base.ui.videoplayer.player.model.VideoMetadata;
import ctrip.foundation.ProguardKeep;

import java.util.List;
import java.util.Map;

/**
 * CRN传的param_data model
 */
@ProguardKeep
public class CRNVideoPlayerModel {
    public String bizType;
    public String bgColorString;
    public String videoUrl;
    public String describeText;
    public String functionEntryText;
    public String entrySchemaUrl;
    public String coverImageUrl;
    /**
     * Only the value 1 has an effect, keeping the screen on always; any other value is ignored.
     */
    public Integer keepScreenOnType;
    public Double autoHiddenTimeInterval;
    public Boolean isNotLooping;
    public Boolean isLive;
    public boolean followContainerLifecycle;
    public String controlStyle;
    public String controlStyleInEmbed;
    public String funcEntryStyle;
    //视频拉伸模式0,保持比例,填满容器;1,填满屏幕，可能变形;2,动态填满屏幕
    public String scalingModeInEmbed;
    public String coverImageMode;
    public Integer topOffsetY;
    public Boolean isOffsetStatusBarInFullScreenAndroid;
    // "1": 缓存 其他: 不缓存
    public String cacheType;
    //视频属性
    public Boolean isShowWifiTipsEveryTime;
    public Boolean isFullScreenEmbed;
    public Boolean isShowOperationMenuFirstIn;
    public Boolean isHideLoading;
    //哪些地方隐藏
    public Boolean isHideMuteBtnInEmbed;

    public Boolean isShowRateBtn;
    //是否静音
    public Boolean isMute;
    public Boolean noUnifiedMute;
    public Boolean isCustomMute;
    public Boolean isHideSwitchScreenBtn;
    public Boolean isLongTapRate;
    /**
     * 播放器所支持的倍速列表
     */
    public List<String> rateList;
    //视频元数据
    public VideoMetadata videoMetadata;
    //埋点额外参数
    public Map<String, String> videoLengthUBTExtra;
    public Map<String, String> logExtra;
}
