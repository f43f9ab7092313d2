/*
 * For simple-style players that are force-paused and not focused, downloads the video only until
 * enough is cached, then pauses the cache client. In any other state such a player has its
 * listener removed and its client restarted. stopLoadCache is the entry point and keeps at most
 * one CacheListener in the cacheListener field, which the listener clears through
 * unregisterCacheListener once the threshold is met. Other control styles are ignored.
 */
package ctrip.base.ui.videoplayer.player.helper;

import ctrip.base.ui.videoplayer.cache.CacheListener;
import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerMCDConfig;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;

public class CTVideoPlayerPreRenderHelper {
    private CacheListener cacheListener = null;
    private CTVideoPlayer mCTVideoPlayer;

    public CTVideoPlayerPreRenderHelper(CTVideoPlayer videoPlayer) {
        this.mCTVideoPlayer = videoPlayer;
    }

    public void stopLoadCache(CTVideoPlayerModel.PlayerControlStyleEnum controlStyleEnum, final String videoUrl) {
        if (controlStyleEnum != null && controlStyleEnum == CTVideoPlayerModel.PlayerControlStyleEnum.CONTROL_STYLE_SIMPLE) {
            // The cacheListener null check keeps this to one listener per helper. If the player is
            // not force-paused and unfocused, the listener is dropped and the download restarts.
            if (this.mCTVideoPlayer.isForcePauseStatus() && !this.mCTVideoPlayer.isFocusPlayer() && this.cacheListener != null) {
                return;
            }
            if (this.mCTVideoPlayer.isForcePauseStatus() && !this.mCTVideoPlayer.isFocusPlayer() && this.cacheListener == null) {
                // pause the download once enough has been cached for a paused, unfocused player
                this.cacheListener = new CacheListener() {
                    @Override
                    public void onCacheAvailable(final File file, final String url, int percentsAvailable) {
                        // Cache progress is handed to the UI thread and every condition is checked
                        // again there. Since the callback was queued, the player may have been
                        // focused, resumed or released, or the listener removed.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (CTVideoPlayerPreRenderHelper.this.cacheListener != null && videoUrl != null && videoUrl.equals(url) && CTVideoPlayerPreRenderHelper.this.mCTVideoPlayer.isPlayerUseable() && CTVideoPlayerPreRenderHelper.this.mCTVideoPlayer.isForcePauseStatus() && !CTVideoPlayerPreRenderHelper.this.mCTVideoPlayer.isFocusPlayer()) {
                                    boolean loadSuc = CTVideoPlayerPreRenderHelper.this.isLoadSizeEnough(file);
                                    if (loadSuc) {
                                        // Unregisters before pausing, so later progress callbacks
                                        // for this URL do nothing.
                                        CTVideoPlayerPreRenderHelper.this.unregisterCacheListener(videoUrl);
                                        CTVideoCacheManager.getInstance().pauseClient(videoUrl);
                                    }
                                }
                            }
                        });
                    }
                };
                CTVideoCacheManager.getInstance().registerCacheListener(this.cacheListener, videoUrl);
                return;
            }
            resetContinueCache(videoUrl);
        }
    }

    /**
     * Under the default load-error setting, enough means a file of at least 1,638,400 bytes.
     * Otherwise the player's buffered position must exceed 3000. For example, a 1,000,000-byte
     * file under the default setting is not enough, so caching continues.
     */
    private boolean isLoadSizeEnough(File file) {
        boolean isEnough;
        boolean enough = false;
        if (CTVideoPlayerMCDConfig.isLoadErrorHandDefault()) {
            if (file != null && file.length() >= 1638400) {
                enough = true;
            }
            isEnough = enough;
        } else {
            if (this.mCTVideoPlayer.getBufferedPosition() > 3000) {
                enough = true;
            }
            isEnough = enough;
        }
        return isEnough;
    }

    public void unregisterCacheListener(String videoUrl) {
        if (this.cacheListener != null) {
            CTVideoCacheManager.getInstance().unregisterCacheListener(this.cacheListener, videoUrl);
            this.cacheListener = null;
        }
    }

    /**
     * Used when the player is not in the paused, unfocused state. Unregistering first nulls the
     * field, so a callback already queued does nothing.
     */
    public void resetContinueCache(String videoUrl) {
        unregisterCacheListener(videoUrl);
        CTVideoCacheManager.getInstance().restartClient(videoUrl);
    }
}
