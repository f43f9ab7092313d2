package ctrip.base.ui.videoplayer.cache;

import java.io.File;

/**
 * Told how much of a video has been cached, and where.
 */
public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
