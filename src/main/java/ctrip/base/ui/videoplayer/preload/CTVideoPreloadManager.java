package ctrip.base.ui.videoplayer.preload;

import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;

/**
 * Video preloading into the cache; a failing video's preload is cancelled before a retry.
 */
public class CTVideoPreloadManager {
    private static final CTVideoPreloadManager INSTANCE = new CTVideoPreloadManager();

    public static CTVideoPreloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stops the url's running download into the cache.
     */
    public void cancelOneTask(String url) {
        if (url != null && CTVideoCacheManager.getInstance().getCacheServerProxy() != null) {
            CTVideoCacheManager.getInstance().getCacheServerProxy().pauseClient(url);
        }
    }
}
