/*
 * enqueue validates the url, then either answers at once from the proxy cache or waits for a
 * download to finish. In the second case it registers a cache listener and restarts the proxy
 * client for the url, and success is reported when the listener sees 100 percent.
 */
package ctrip.base.ui.videoplayer.preload.download;

import android.text.TextUtils;

import java.io.File;

import ctrip.base.ui.videoplayer.cache.CacheListener;
import ctrip.base.ui.videoplayer.cache.HttpProxyCacheServer;
import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;

/**
 * Downloads videos whole into the player's cache and says when one is there.
 */
public class CTVideoCacheDownloadManager {
    private static final CTVideoCacheDownloadManager INSTANCE = new CTVideoCacheDownloadManager();

    public interface OnVideoCacheDownloadCallback {
        void onSuccess(String filePath);

        void onError();
    }

    public static CTVideoCacheDownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Answers at once for a cached video; otherwise when its download completes. A local file or
     * an empty url is an error.
     */
    public void enqueue(CTVideoCacheDownloadConfig config, final OnVideoCacheDownloadCallback callback) {
        final String url = config == null ? null : config.getUrl();
        HttpProxyCacheServer server = CTVideoCacheManager.getInstance().getCacheServerProxy();
        // A null config, an empty url, a url not starting with http, or no cache server all call
        // onError, and nothing is registered.
        if (TextUtils.isEmpty(url) || server == null || !url.startsWith("http")) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        if (server.isCached(url)) {
            if (callback != null) {
                // Answers synchronously with the path of the file already in the cache.
                callback.onSuccess(server.getCacheFile(url).getAbsolutePath());
            }
            return;
        }
        server.registerCacheListener(new CacheListener() {
            @Override
            public void onCacheAvailable(File cacheFile, String cachedUrl, int percentsAvailable) {
                // Partial progress is ignored. At 100 percent the listener unregisters itself
                // through CTVideoCacheManager before it reports the file path.
                if (percentsAvailable >= 100) {
                    CTVideoCacheManager.getInstance().unregisterCacheListener(this, url);
                    if (callback != null) {
                        callback.onSuccess(cacheFile.getAbsolutePath());
                    }
                }
            }
        }, url);
        // Started only after the listener is registered, so no progress event can arrive before
        // there is a listener to catch it.
        server.restartClient(url);
    }
}
