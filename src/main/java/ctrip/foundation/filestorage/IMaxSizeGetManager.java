package ctrip.foundation.filestorage;

/** Gives the cache size limits, in megabytes (0 or less keeps the default). */
public interface IMaxSizeGetManager {
    long getNormalCacheMaxSize();

    long getPictureCacheMaxSize();

    long getVideoCacheMaxSize();

    long getAdCacheMaxSize();

    long getHttpCacheMaxSize();

    long getVideoTemplateCacheMaxSize();
}
