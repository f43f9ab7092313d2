package ctrip.business.comm;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;

/**
 * Joins identical SOTP requests (same service and cache key) while one is on the road: the later
 * ones get the first one's answer.
 */
public class SOTPOnLoadHandler {
    private final Map<String, List<SOTPClient.WrapSOTPCallback>> waiting = new ConcurrentHashMap<>();

    private static String keyOf(Task task, BusinessRequestEntity entity) {
        if (entity == null || entity.getRequestBean() == null) return null;
        String cacheKey = entity.getRequestBean().cacheKey();
        if (TextUtils.isEmpty(cacheKey)) return null;
        return task.getBusinessCode() + "_" + cacheKey;
    }

    /** true when an identical request is on the road and this one will share its answer */
    public synchronized boolean requestOnLoad(Task task, BusinessRequestEntity entity, SOTPClient.WrapSOTPCallback callback) {
        String key = keyOf(task, entity);
        if (key == null) return false;
        List<SOTPClient.WrapSOTPCallback> list = waiting.get(key);
        if (list == null) {
            waiting.put(key, new ArrayList<SOTPClient.WrapSOTPCallback>());
            return false;
        }
        task.setOnLoad(true);
        list.add(callback);
        return true;
    }

    /** hands the answer to the requests that waited on this one */
    public void invokeOnLoadCallbacks(BusinessRequestEntity entity, BusinessResponseEntity response, Task task) {
        String key = keyOf(task, entity);
        if (key == null) return;
        List<SOTPClient.WrapSOTPCallback> list;
        synchronized (this) {
            list = waiting.remove(key);
        }
        if (list == null) return;
        for (SOTPClient.WrapSOTPCallback cb : list) {
            cb.invokeCallback(task, response, entity);
        }
    }
}
