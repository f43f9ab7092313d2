package ctrip.android.httpv2.cache;

import ctrip.android.httpv2.CTHTTPClient;

/** Where answers of cached requests are kept, by cache key. */
public interface ICTHTTPCachePolicy {

    /** the stored answer if present and not expired under the config, else null */
    CTHTTPClient.CacheResponse getCacheResponse(String cacheKey, CTHTTPClient.CacheConfig cacheConfig);

    /** the stored answer whatever its age, or null */
    CTHTTPClient.CacheResponse getCacheResponse(String cacheKey);

    void cacheResponse(String cacheKey, CTHTTPClient.CacheConfig cacheConfig, CTHTTPClient.CacheResponse cacheResponse);

    void removeCache(String cacheKey);
}
