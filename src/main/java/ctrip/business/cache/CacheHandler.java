/*
 * Wraps a CachePolicy to look up, store and remove cached business responses by key. Lookups
 * return a clone of the stored response, flagged as from cache and carrying its cached time. Saves
 * stamp the current time on the response before passing it to the policy, and a null policy makes
 * every method return null or do nothing.
 */
package ctrip.business.cache;

import android.text.TextUtils;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.comm.Task;

public class CacheHandler
{

    private CachePolicy cachePolicy;

    public CacheHandler(CachePolicy cachePolicy)
    {
        this.cachePolicy = cachePolicy;
    }

    public BusinessResponseEntity getCache(Task task, BusinessRequestEntity requestEntity)
    {
        BusinessResponseEntity responseEntity = null;
        // Returns null when the policy, request, request bean, task, cache config or key is
        // missing; the key comes only from the request's cache config.
        if(cachePolicy == null || requestEntity == null || requestEntity.getRequestBean() == null || task == null || requestEntity.getCacheConfig() == null || requestEntity.getCacheConfig().cacheKey == null)
            return responseEntity;
        ctrip.business.cache.CachePolicy.CacheData cacheData = cachePolicy.getCache(requestEntity.getCacheConfig().cacheKey);
        if(cacheData != null)
        {
            responseEntity = cacheData.responseEntity.clone();
            responseEntity.setFromCache(true);
            responseEntity.setCachedTime(cacheData.cachedTime);
            task.setFromCache(true);
            // A hit that came from disk marks the task's cache location as MEM_AND_DISK.
            if(cacheData.cacheFromDisk)
                task.setCacheLocation(CacheConfig.CacheLocation.MEM_AND_DISK);
            // Removal runs after the clone is taken, so this call still returns the entry while
            // the next lookup for the same key misses.
            if(requestEntity.getCacheConfig().removeCacheWhenUsedOnce)
                removeCache(requestEntity.getCacheConfig().cacheKey);
        }
        return responseEntity;
    }

    /**
     * Unlike getCache, this touches no task and ignores removeCacheWhenUsedOnce; a null or empty
     * key goes straight to the policy.
     */
    public BusinessResponseEntity getCacheFromKey(String key)
    {
        if(cachePolicy == null)
            return null;
        ctrip.business.cache.CachePolicy.CacheData cacheData = cachePolicy.getCache(key);
        if(cacheData != null)
        {
            BusinessResponseEntity responseEntity = cacheData.responseEntity.clone();
            responseEntity.setFromCache(true);
            responseEntity.setCachedTime(cacheData.cachedTime);
            return responseEntity;
        } else
        {
            return null;
        }
    }

    public void removeCache(String key)
    {
        if(cachePolicy == null || TextUtils.isEmpty(key))
            return;
        cachePolicy.removeCache(key);
    }

    public void saveCache(Task task, BusinessRequestEntity requestEntity, BusinessResponseEntity responseEntity)
    {
        if(cachePolicy == null || requestEntity == null || responseEntity == null)
        {
            return;
        } else
        {
            // The save time is set before the policy stores the response, so the stored entry
            // carries it.
            responseEntity.setSaveCacheTimestamp(System.currentTimeMillis());
            cachePolicy.cacheResponse(task, requestEntity, responseEntity);
            return;
        }
    }
}
