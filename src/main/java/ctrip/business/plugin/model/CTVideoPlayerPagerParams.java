/*
 * Carries a full-screen video request as a serializable model and turns it into a player model
 * builder. buildBuilder copies the strings and the loading flag straight across with online
 * caching. It then applies each boxed switch, list, metadata and map only when the request set it,
 * so an unset field keeps the builder's own default. A null request gives an empty builder.
 */
package ctrip.business.plugin.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.base.ui.videoplayer.player.model.VideoMetadata;
import ctrip.foundation.ProguardKeep;

/**
 * The request of the full-screen video page (H5 "VideoPlayer_a", CRN "VideoPlayer", gallery
 * videos): the video, cover, texts and switches, under the names the embedded CRN player uses.
 */
@ProguardKeep
public class CTVideoPlayerPagerParams implements Serializable {
    public String videoUrl;
    public String coverImageUrl;
    public String describeText;
    public String functionEntryText;
    public String entrySchemaUrl;
    public String bizType;
    /**
     * Boxed so that null means the key was not sent. The Boolean fields below work the same way.
     */
    public Boolean isMute;
    public Boolean isLive;
    public Boolean isNotLooping;
    public Boolean isHideLoading;
    public Boolean isShowWifiTipsEveryTime;
    public Boolean isShowRateBtn;
    public Boolean isLongTapRate;
    public List<String> rateList;
    public VideoMetadata videoMetadata;
    public Map<String, String> videoLengthUBTExtra;

    /**
     * A builder holding the request's video and settings; the caller adds the page's own window
     * settings and events.
     */
    public static CTVideoPlayerModel.Builder buildBuilder(CTVideoPlayerPagerParams params) {
        CTVideoPlayerModel.Builder builder = new CTVideoPlayerModel.Builder();
        if (params == null) {
            return builder;
        }
        // Strings and the loading flag are copied even when null, and the cache type is fixed to
        // online for every request.
        builder.setVideoUrl(params.videoUrl)
                .setCoverImageUrl(params.coverImageUrl)
                .setDescribeText(params.describeText)
                .setFunctionEntryText(params.functionEntryText)
                .setEntrySchemaUrl(params.entrySchemaUrl)
                .setBizType(params.bizType)
                .setHideLoading(params.isHideLoading)
                .setCacheType(CTVideoPlayerModel.CacheTypeEnum.ONLINE_CACHE);
        // Each switch below is applied only when sent, so a missing key leaves whatever the
        // builder starts with.
        if (params.isMute != null) {
            builder.setIsMute(params.isMute);
        }
        if (params.isLive != null) {
            builder.setIsLive(params.isLive);
        }
        if (params.isNotLooping != null) {
            builder.setIsNotLooping(params.isNotLooping);
        }
        if (params.isShowWifiTipsEveryTime != null) {
            builder.setIsShowWifiTipsEveryTime(params.isShowWifiTipsEveryTime);
        }
        if (params.isShowRateBtn != null) {
            builder.setShowRateBtn(params.isShowRateBtn);
        }
        if (params.isLongTapRate != null) {
            builder.setLongTapRate(params.isLongTapRate);
        }
        if (params.rateList != null) {
            builder.setRateList(params.rateList);
        }
        if (params.videoMetadata != null) {
            builder.setVideoMetadata(params.videoMetadata);
        }
        if (params.videoLengthUBTExtra != null) {
            builder.setVideoLengthUBTExtra(params.videoLengthUBTExtra);
        }
        return builder;
    }
}
