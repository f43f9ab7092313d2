/*
 * Derives MD5 cache keys for HTTP requests and reads the disk-cache switches. cacheKeyWrap and
 * cacheKeyForRequest hash differently formatted strings, so their keys for one request differ.
 * cacheKeyForRequest also stores its key back into the request's cache config. The read-by-params
 * switch is loaded once from mobile config and kept in a static field.
 */
package ctrip.android.httpv2.cache;

import android.text.TextUtils;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.MD5;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * CacheKeyProvider
 * 提供缓存Key（MD5）
 */
public class CacheKeyProvider {
    private static Boolean enableReadDiskCacheByParams;

    /**
     * The request detail and its cacheConfig must both be non-null.
     */
    public static String getCacheKey(CTHTTPClient.RequestDetail mRequestDetail) {
        return CacheKeyProvider.cacheKeyWrap(mRequestDetail.cacheConfig.cacheKey, mRequestDetail);
    }

    /**
     * Returns null only when both inputs are missing. A non-empty explicit key wins; otherwise the
     * hash covers _url_method_body, with the body decoded in the platform default charset.
     */
    public static String cacheKeyWrap(String cacheKey, CTHTTPClient.RequestDetail mRequestDetail) {
        if (TextUtils.isEmpty(cacheKey) && (mRequestDetail == null)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("_");
        if(!TextUtils.isEmpty(cacheKey)||mRequestDetail==null){
            sb.append(cacheKey);
        }else{
            sb.append(mRequestDetail.url);
            sb.append("_");
            sb.append(mRequestDetail.method);
            sb.append("_");
            sb.append(new String(mRequestDetail.bodyBytes));
        }
        return MD5.hex(sb.toString());
    }

    /**
     * When no explicit key is set, GET hashes url-method and POST adds the UTF-8 body, using the
     * trimmed URL. Other methods leave the key unchanged. The result is written back so later
     * calls reuse it.
     */
    public static String cacheKeyForRequest(CTHTTPClient.RequestDetail mRequestDetail) {
        String cacheKey;
        if (mRequestDetail.cacheConfig != null && mRequestDetail.cacheConfig.cacheKey != null) {
            cacheKey = mRequestDetail.cacheConfig.cacheKey;
        } else {
            cacheKey = null;
        }
        if (TextUtils.isEmpty(cacheKey)) {
            if (CTHTTPRequest.HTTPMethod.GET.equals(mRequestDetail.method)) {
                cacheKey = MD5.hex(String.format("%1$s-%2$s", mRequestDetail.url.trim(), mRequestDetail.method));
            } else if (CTHTTPRequest.HTTPMethod.POST.equals(mRequestDetail.method)) {
                cacheKey = MD5.hex(String.format("%1$s-%2$s-%3$s", mRequestDetail.url.trim(), mRequestDetail.method, new String(mRequestDetail.bodyBytes, StandardCharsets.UTF_8)));
            }
            mRequestDetail.cacheConfig.cacheKey = cacheKey;
        }
        return cacheKey;
    }

    public static boolean openDiskCacheLru(){
        return false;
    }

    /**
     * Defaults to true without a provider, config or flag. If loading throws first, the field
     * stays null, true is returned and the next call tries again.
     */
    public static boolean openReadDiskCacheByParams(){
        try {
            if (enableReadDiskCacheByParams == null) {
                boolean readDiskCacheByParams = true;
                if (FoundationLibConfig.getBaseInfoProvider() != null) {
                    JSONObject configJson = FoundationLibConfig.getBaseInfoProvider().getMobileConfigModelByCategory("CTHTTPCacheConfig");
                    if (configJson != null) {
                        readDiskCacheByParams = configJson.optBoolean("readDiskCacheByParams", true);
                    }
                }
                enableReadDiskCacheByParams = readDiskCacheByParams;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return enableReadDiskCacheByParams == null || enableReadDiskCacheByParams;
    }
}
