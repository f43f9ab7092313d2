/*
 * Keeps clones of responses in an access-ordered LinkedHashMap of at most 64 entries, with each
 * method synchronized on the instance. cacheResponse stores a copy when the request's cache config
 * enables caching and names a key. getCache returns an entry, but drops it and returns null once
 * its expire time has passed. removeCache deletes by key, and a null key is ignored by all three
 * methods.
 */
package ctrip.business.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.comm.Task;

/**
 * In-memory response cache by key, least recently used entries dropped first; entries past the
 * config's expire time are misses.
 */
public class CachePolicy {
    private static final int MAX_ENTRIES = 64;

    public static class CacheData {
        public BusinessResponseEntity responseEntity;
        public long cachedTime;
        public long expireTime;
        public boolean cacheFromDisk;
    }

    /**
     * The true flag orders entries by access, so each read moves its entry to the end and
     * removeEldestEntry drops the least recently used one. Example: putting a 65th key evicts one
     * entry.
     */
    private final Map<String, CacheData> cache = new LinkedHashMap<String, CacheData>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheData> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public synchronized CacheData getCache(String key) {
        if (key == null) {
            return null;
        }
        CacheData data = cache.get(key);
        // Example: cached at 1000 with expireTime 500 and read at 1600: 600 > 500, so the entry is
        // removed and null returned. An expireTime of 0 never expires.
        if (data != null && data.expireTime > 0 && System.currentTimeMillis() - data.cachedTime > data.expireTime) {
            cache.remove(key);
            return null;
        }
        return data;
    }

    public synchronized void removeCache(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    /** Stores a copy of the response when the request asks for caching and names a key. */
    public synchronized void cacheResponse(Task task, BusinessRequestEntity requestEntity, BusinessResponseEntity responseEntity) {
        CacheConfig config = requestEntity.getCacheConfig();
        if (config == null || !config.enableCache || config.cacheKey == null) {
            return;
        }
        CacheData data = new CacheData();
        // The clone copies the top-level fields and the log map, so later setter calls or log
        // extras on the caller's entity leave the stored one unchanged; the bean itself is shared.
        data.responseEntity = responseEntity.clone();
        data.cachedTime = System.currentTimeMillis();
        data.expireTime = config.expireTime;
        // A repeated key replaces the earlier entry and its cached time.
        cache.put(config.cacheKey, data);
    }
}
