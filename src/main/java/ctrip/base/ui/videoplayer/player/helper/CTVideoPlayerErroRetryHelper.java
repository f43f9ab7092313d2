/*
 * Retries failed playback of a remote video, clearing its cached copies before each attempt.
 * needContinueRetryWhenErro handles each error and either posts a delayed message or, once
 * maxRetryCount retries have run, resets the counter and returns false. The handler does the
 * retry: it increments currRetryCount, calls play and records lastRetryTimeStamp, which spaces the
 * next attempt. A one-time error log is guarded by hasLogErro until resetLogErro.
 */
package ctrip.base.ui.videoplayer.player.helper;

import android.os.Handler;
import android.os.Message;

import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerLogUtil;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;
import ctrip.base.ui.videoplayer.preload.CTVideoPreloadManager;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CTVideoPlayerErroRetryHelper {
    public static final int DEFAULT_MAX_RETRY_COUNT = 4;
    private boolean hasLogErro;
    private long lastRetryTimeStamp;
    private CTVideoPlayer videoPlayer;
    private int maxRetryCount = 4;
    private int currRetryCount = 0;
    /**
     * Uses the looper of the thread that builds the helper. A player that is gone, unusable or
     * force-paused when the delay ends is not retried, and the count is left as it was.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (CTVideoPlayerErroRetryHelper.this.videoPlayer == null || !CTVideoPlayerErroRetryHelper.this.videoPlayer.isPlayerUseable() || CTVideoPlayerErroRetryHelper.this.videoPlayer.isForcePauseStatus()) {
                return;
            }
            String erroCode = msg.obj instanceof String ? (String) msg.obj : null;
            CTVideoPlayerErroRetryHelper.this.retryCountAdd(erroCode);
            CTVideoPlayerErroRetryHelper.this.videoPlayer.play();
            CTVideoPlayerErroRetryHelper.this.lastRetryTimeStamp = System.currentTimeMillis();
            LogUtil.d("RetryHelper onErroRetry: currRetryCount = " + CTVideoPlayerErroRetryHelper.this.currRetryCount + " retryTime=" + CTVideoPlayerErroRetryHelper.stampToTime(CTVideoPlayerErroRetryHelper.this.lastRetryTimeStamp));
        }
    };

    public CTVideoPlayerErroRetryHelper(CTVideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    /**
     * Local files are left alone. For a remote URL the preload task is cancelled and the complete
     * and temp cache files are deleted. Every path returns true, and the caller ignores the
     * result.
     */
    public boolean handleErro(String erroCode, String urlPath) {
        if (CTVideoPlayerUtil.isLocalFile(urlPath)) {
            return true;
        }
        CTVideoPreloadManager.getInstance().cancelOneTask(urlPath);
        File completeFile = CTVideoCacheManager.getInstance().getCompleteFile(urlPath);
        if (completeFile != null && completeFile.exists()) {
            completeFile.delete();
        }
        File tempFile = CTVideoCacheManager.getInstance().getTempCacheFile(urlPath);
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
            return true;
        }
        return true;
    }

    /**
     * Runs once per retry, not once per error. The log fires only on the step to exactly 4, the
     * fourth retry, whatever maxRetryCount is.
     */
    public void retryCountAdd(String erroCode) {
        int retryCount = this.currRetryCount + 1;
        this.currRetryCount = retryCount;
        if (retryCount == 4) {
            logErroWhenErroThreeTime(erroCode);
        }
    }

    private void logErroWhenErroThreeTime(String erroCode) {
        CTVideoPlayer player = this.videoPlayer;
        if (player != null && !this.hasLogErro && player.isPlayerUseable() && this.videoPlayer.isFocusPlayer()) {
            this.hasLogErro = true;
            CTVideoPlayerLogUtil.relErroLog(erroCode, this.videoPlayer.getLogBaseMap());
        }
    }

    /**
     * The count is checked before the handler increments it, so with the default max of 4, errors
     * at counts 0 to 3 schedule retries and the next error gives up. The first retry has no delay.
     * If it fails 500 ms later, the second waits 1500 ms, and if that fails 1 s later, the third
     * waits 3000 ms. A wait already used up gives a delay of 0.
     */
    public boolean needContinueRetryWhenErro(String erroCode, String urlPath) {
        LogUtil.d("RetryHelper onErro: currRetryCount = " + this.currRetryCount + " retryTime=" + stampToTime(System.currentTimeMillis()));
        handleErro(erroCode, urlPath);
        boolean isRetryCountEnough = isRetryCountEnough();
        if (!isRetryCountEnough) {
            Message message = Message.obtain();
            message.obj = erroCode;
            // keep at least 2s after the first retry and 4s after later ones
            long delay = 0;
            if (this.currRetryCount == 1) {
                long nowTime = System.currentTimeMillis();
                long remainTime = 2000 - (nowTime - this.lastRetryTimeStamp);
                if (remainTime > 0) {
                    delay = remainTime;
                }
            } else if (this.currRetryCount >= 2) {
                long nowTime2 = System.currentTimeMillis();
                long remainTime2 = 4000 - (nowTime2 - this.lastRetryTimeStamp);
                if (remainTime2 > 0) {
                    delay = remainTime2;
                }
            }
            this.handler.sendMessageDelayed(message, delay);
            return true;
        }
        resetErroCount();
        return false;
    }

    private static String stampToTime(long stamp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(new Date(stamp));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Without this, a queued message can still call play after the player is released.
     */
    public void onPlayerRelease() {
        this.handler.removeCallbacksAndMessages(null);
    }

    public boolean isRetryCountEnough() {
        return this.currRetryCount >= this.maxRetryCount;
    }

    public void resetErroCount() {
        this.currRetryCount = 0;
    }

    /**
     * Unlike resetErroCount, this also lets the error be logged again.
     */
    public void resetLogErro() {
        this.currRetryCount = 0;
        this.hasLogErro = false;
    }

    public void setMaxRetryCount(int maxCount) {
        this.maxRetryCount = maxCount;
    }
}
