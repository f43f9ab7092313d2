package ctrip.business.cache;

/** Whether and how a request's response is cached. */
public class CacheConfig {

    public enum CacheLocation {
        MEM, MEM_AND_DISK
    }

    public boolean enableCache;
    public boolean readCache;
    public boolean removeCacheWhenUsedOnce;
    public String cacheKey;
    /** Milliseconds the cached response stays valid; 0 or less means no limit. */
    public long expireTime;
    public CacheLocation cacheLocation = CacheLocation.MEM;
}
