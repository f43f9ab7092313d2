/*
 * Supplies the localized texts the video player shows or announces. Each one comes as a fresh
 * CTVideoPlayerLanguageModel that pairs a dotted lookup key with Chinese default text. The getters
 * are static and hold no state, so callers can use them at any time. Toast, button, loading and
 * rate labels come first, then texts for spoken announcements of the player controls.
 */
package ctrip.base.ui.videoplayer.language;

/**
 * Every getter builds a new model on each call, so two calls never return the same instance.
 */
public class CTVideoPlayerLanguageData {

    public static CTVideoPlayerLanguageModel getCheckNetData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.toast.check.net", "网络未连接，请检查网络设置");
    }

    public static CTVideoPlayerLanguageModel getNoWifiData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.toast.use.no.wifi", "非Wi-Fi播放，请注意流量消耗");
    }

    public static CTVideoPlayerLanguageModel getPlayErrorData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.play.erro", "播放出错了");
    }

    public static CTVideoPlayerLanguageModel getButtonReloadData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.button.title.reload", "刷新重试");
    }

    public static CTVideoPlayerLanguageModel getLoadingTipsData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.loading.tips", "视频加载中");
    }

    public static CTVideoPlayerLanguageModel getMuteOpenTipsData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.mute.open.tips", "打开音量体验更佳");
    }

    public static CTVideoPlayerLanguageModel getPlaySpeedTextData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.title.rate", "播放倍数");
    }

    public static CTVideoPlayerLanguageModel getSpeedDisplayTextData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.playing.text", "播放中");
    }

    public static CTVideoPlayerLanguageModel getSaveVideoSuccessTextData() {
        // Both save-result texts take their keys from the gallery namespace rather than the video
        // player one.
        return new CTVideoPlayerLanguageModel("key.platform.gallery.save.image.success", "视频保存成功");
    }

    public static CTVideoPlayerLanguageModel getSaveVideoFailTextData() {
        return new CTVideoPlayerLanguageModel("key.platform.gallery.save.image.fail", "视频保存失败");
    }


    // 视频控制相关语音
    /**
     * 播放--语音播报
     */
    public static CTVideoPlayerLanguageModel getPlayVoiceTextData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.txt.play", "播放");
    }

    /**
     * 暂停--语音播报
     */
    public static CTVideoPlayerLanguageModel getPauseTextData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.txt.pause", "暂停");
    }

    public static CTVideoPlayerLanguageModel getVideoTextData() {
        return new CTVideoPlayerLanguageModel("key.platform.image.select.text.video", "视频");
    }

    /**
     * 下载--语音播报
     */
    public static CTVideoPlayerLanguageModel getDownloadVoiceTextData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.txt.download", "下载");
    }

    /**
     * 音量开启--语音播报
     */
    public static CTVideoPlayerLanguageModel getVolumeOnTextData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.txt.volume.on", "音量开启");
    }

    /**
     * 音量关闭--语音播报
     */
    public static CTVideoPlayerLanguageModel getVolumeOffTextData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.txt.volume.off", "音量关闭");
    }

    /**
     * 全屏--语音播报
     */
    public static CTVideoPlayerLanguageModel getPlayerFullscreenTextData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.txt.videos.fullscreen", "全屏查看视频");
    }

    /**
     * 横屏--语音播报
     */
    public static CTVideoPlayerLanguageModel getPlayerHTextData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.txt.rotate.view", "横屏浏览");
    }

    /**
     * 进度条--语音播报
     */
    public static CTVideoPlayerLanguageModel getPlaySliderTimeVoiceTextData() {
        // Uses positional placeholders: %1$s takes the played time and %2$s the total duration, so
        // callers must pass them in that order.
        return new CTVideoPlayerLanguageModel("key.platform.video.player.txt.slider.time", "视频已播放到%1$s，总时长%2$s");
    }

    public static CTVideoPlayerLanguageModel getPlayTimeVoiceTextData() {
        // Unlike the other getters, this one calls the three-argument constructor, with a
        // non-dotted first argument and the dotted key last. Formatting its default text with "3"
        // and "05" gives "3分 05秒".
        return new CTVideoPlayerLanguageModel("37", "%1$s分 %2$s秒","key.commons.main.label.countdown.ms");
    }

    /**
     * 关闭--语音播报
     */
    public static CTVideoPlayerLanguageModel getCloseVoiceTextData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.txt.close", "关闭");
    }

    /**
     * 返回--语音播报
     */
    public static CTVideoPlayerLanguageModel getBackVoiceTextData() {
        // Uses a top-level shared key rather than one under the video player namespace.
        return new CTVideoPlayerLanguageModel("key.goback", "返回");
    }

    /**
     * 当前页码--语音播报
     */
    public static CTVideoPlayerLanguageModel getPageNumVoiceData() {
        // Takes the current index as %1$s and the total as %2$s; with 2 and 5 the default text
        // reads 当前在第2张，总共5张.
        return new CTVideoPlayerLanguageModel("key.platform.video.player.txt.back", "当前在第%1$s张，总共%2$s张");
    }

    /**
     * 拖动进度条--语音播报
     */
    public static CTVideoPlayerLanguageModel getSeekTextData() {
        return new CTVideoPlayerLanguageModel("key.platform.video.player.txt.seek", "长按前后拖动进度条");
    }

}
