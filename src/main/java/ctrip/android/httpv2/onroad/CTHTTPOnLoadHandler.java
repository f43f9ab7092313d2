package ctrip.android.httpv2.onroad;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.cache.CacheKeyProvider;

/**
 * Joins identical requests while one is on the road: a second request with the same cache key
 * waits for the first one's answer instead of being sent. On by default for cached requests,
 * or as the request's enableRoad says.
 */
public class CTHTTPOnLoadHandler {

    public static class OnLoadData {
        public CTHTTPClient.RequestDetail requestDetail;
        public CTHTTPCallback callback;

        OnLoadData(CTHTTPClient.RequestDetail requestDetail, CTHTTPCallback callback) {
            this.requestDetail = requestDetail;
            this.callback = callback;
        }
    }

    private final Map<String, List<OnLoadData>> onLoadMap = new ConcurrentHashMap<>();

    private boolean enableOnLoad(CTHTTPClient.RequestDetail requestDetail) {
        if (requestDetail == null) {
            return false;
        }
        if (requestDetail.enableRoad == null) {
            return requestDetail.cacheConfig != null && requestDetail.cacheConfig.enableCache;
        }
        return requestDetail.enableRoad && requestDetail.cacheConfig != null;
    }

    private String keyOf(CTHTTPClient.RequestDetail requestDetail) {
        return CacheKeyProvider.cacheKeyWrap(requestDetail.cacheConfig.cacheKey, requestDetail);
    }

    /** returns true when an identical request is on the road and this one was queued behind it */
    public boolean requestOnLoad(CTHTTPClient.RequestDetail requestDetail, CTHTTPCallback callback) {
        if (!enableOnLoad(requestDetail)) {
            return false;
        }
        String key = keyOf(requestDetail);
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        synchronized (onLoadMap) {
            List<OnLoadData> list = onLoadMap.get(key);
            OnLoadData data = new OnLoadData(requestDetail, callback);
            if (list == null) {
                list = new ArrayList<>();
                list.add(data);
                onLoadMap.put(key, list);
                return false;
            }
            list.add(data);
            return true;
        }
    }

    /** takes out the request and all requests waiting on it, once its answer is there */
    public List<OnLoadData> getOnLoadCallbacks(CTHTTPClient.RequestDetail requestDetail) {
        if (!enableOnLoad(requestDetail)) {
            return null;
        }
        String key = keyOf(requestDetail);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (onLoadMap) {
            return onLoadMap.remove(key);
        }
    }

    /** drops the request with this tag, and the whole entry when it was alone */
    public void cancelOnLoad(String requestTag) {
        if (TextUtils.isEmpty(requestTag)) {
            return;
        }
        synchronized (onLoadMap) {
            for (Map.Entry<String, List<OnLoadData>> entry : onLoadMap.entrySet()) {
                List<OnLoadData> list = entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    if (requestTag.equals(list.get(i).requestDetail.requestTag)) {
                        if (i == 0 && list.size() == 1) {
                            onLoadMap.remove(entry.getKey());
                        } else if (i > 0) {
                            list.remove(i);
                        }
                        return;
                    }
                }
            }
        }
    }

    public boolean isOnLoad(String cacheKey) {
        return cacheKey != null && onLoadMap.containsKey(cacheKey);
    }
}
