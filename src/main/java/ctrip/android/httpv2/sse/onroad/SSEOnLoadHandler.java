/*
 * Lets SSE requests with the same cache key share one connection. The first request for a key is
 * stored as the owner task in sseOnLoadMap, and its caller is told to go to the network. Later
 * requests are attached to the owner as onroad tasks; if the owner already has events, they are
 * replayed at once and the joiner shares the owner's event list. Registration and lookup both lock
 * the map, so joins and detaches happen in a single order. cancelOnLoad drops a request by its
 * tag.
 */
package ctrip.android.httpv2.sse.onroad;

import android.text.TextUtils;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPMetricModel;
import ctrip.android.httpv2.cache.CacheKeyProvider;
import ctrip.android.httpv2.sse.CtripHTTPSSEEvent;
import ctrip.android.httpv2.sse.CtripHTTPSSEListener;
import ctrip.android.httpv2.sse.CtripHTTPSSELoadType;
import ctrip.android.httpv2.sse.CtripHTTPSSEResponse;
import ctrip.android.httpv2.sse.CtripHTTPSSETask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * sse 链接在路上的链接复用管理
 */
public class SSEOnLoadHandler {

    private Map<String, CtripHTTPSSETask> sseOnLoadMap = new ConcurrentHashMap<>();

    /**
     * When enableRoad is unset, reuse follows cacheConfig.enableCache; when it is set, reuse needs
     * only enableRoad true and a cacheConfig present. For example, enableRoad true with a
     * cacheConfig whose enableCache is false still enables reuse.
     */
    private boolean enableOnLoad(CTHTTPClient.RequestDetail requestDetail) {
        if (requestDetail == null) {
            return false;
        }
        if (requestDetail.enableRoad == null) {
            return requestDetail.cacheConfig != null && requestDetail.cacheConfig.enableCache;
        } else {
            return requestDetail.enableRoad && requestDetail.cacheConfig != null;
        }
    }

    /**
     * Returns false when the caller must run the request itself: reuse is off, the key is empty,
     * or this is the first request for the key and was just registered as owner. Returns true when
     * it joined an existing owner.
     */
    public boolean requestOnLoad(CTHTTPClient.RequestDetail requestDetail, CtripHTTPSSEListener requestSSEListener, CTHTTPMetricModel sseMetricModel) {
        //是否开启
        if (!enableOnLoad(requestDetail)) {
            return false;
        }
        String cacheKey = CacheKeyProvider.cacheKeyWrap(requestDetail.cacheConfig.cacheKey, requestDetail);
        if (TextUtils.isEmpty(cacheKey)) {
            return false;
        }

        synchronized (sseOnLoadMap) {
            CtripHTTPSSETask currentSSETask = sseOnLoadMap.get(cacheKey);
            // Built before the check so one task serves as either owner or joiner. On the joining
            // path sseMetricModel must be non-null, because its load type is set.
            CtripHTTPSSETask requestSSETask = new CtripHTTPSSETask(requestDetail, requestSSEListener, sseMetricModel);
            if (currentSSETask == null) {
                sseOnLoadMap.put(cacheKey, requestSSETask);
                return false;
            } else {
                requestSSETask.setLoadType(CtripHTTPSSELoadType.onroad);
                requestSSETask.getSseMetricModel().sseLoadType = CtripHTTPSSELoadType.onroad;
                currentSSETask.addOnRoadTask(requestSSETask);
                handleOnRoadEvent(currentSSETask, requestSSETask, requestSSEListener);
                return true;
            }
        }

    }

    /**
     * Nothing is replayed while the owner has no events yet. Otherwise the listener gets one
     * onOpen with status 200, then one onEvent per stored event marked onroad_cache, skipping null
     * events.
     */
    private void handleOnRoadEvent(CtripHTTPSSETask currentTask, CtripHTTPSSETask requestSSETask, CtripHTTPSSEListener requestSSEListener) {
        if (currentTask == null) {
            return;
        }
        List<CtripHTTPSSEEvent> allTaskEvent = currentTask.getAllEvents();
        if (allTaskEvent == null || allTaskEvent.isEmpty()) {
            return;
        }
        if (requestSSEListener != null) {
            requestSSEListener.onOpen(new CtripHTTPSSEResponse.Builder()
                    .statusCode(200)
                    .loadType(CtripHTTPSSELoadType.onroad)
                    .build());
            for (CtripHTTPSSEEvent event : allTaskEvent) {
                if (event == null) {
                    continue;
                }
                requestSSEListener.onEvent(new CtripHTTPSSEResponse.Builder()
                        .responseId(event.id)
                        .responseType(event.type)
                        .responseData(event.data)
                        .loadType(CtripHTTPSSELoadType.onroad_cache)
                        .build());
            }
        }

        if (requestSSETask != null) {
            // Shares the owner's list so the joiner holds the same events, not a copy.
            requestSSETask.setAllEvents(allTaskEvent);
        }
    }


    /**
     * Stops at the first match. A matching owner is removed only when nobody has joined it. With
     * joiners, its entry stays and the search moves on to the joined tasks' tags, removing the
     * first joiner that matches. Removing during iteration is allowed because the map is a
     * ConcurrentHashMap.
     */
    public void cancelOnLoad(String requestTag) {
        if (sseOnLoadMap == null || TextUtils.isEmpty(requestTag)) {
            return;
        }
        try {
            for (Map.Entry<String, CtripHTTPSSETask> entry : sseOnLoadMap.entrySet()) {
                if (entry == null) {
                    continue;
                }
                CtripHTTPSSETask currentTask = entry.getValue();
                if (currentTask == null) {
                    continue;
                }
                List<CtripHTTPSSETask> onLoadTasks = currentTask.getOnRoadTasks();
                CTHTTPClient.RequestDetail task = currentTask.getRequestDetail();

                if (task != null && requestTag.equals(task.requestTag) && (onLoadTasks == null || onLoadTasks.isEmpty())) {
                    sseOnLoadMap.remove(entry.getKey());
                    return;
                }
                if (onLoadTasks != null && !onLoadTasks.isEmpty()) {
                    CtripHTTPSSETask returnValue = null;
                    for (CtripHTTPSSETask roadTask : onLoadTasks) {
                        if (roadTask != null && roadTask.getRequestDetail()!=null && requestTag.equals(roadTask.getRequestDetail().requestTag)) {
                            returnValue = roadTask;
                            break;
                        }
                    }
                    if (returnValue != null) {
                        onLoadTasks.remove(returnValue);
                        return;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With remove true, the owner and its joiners are detached from the map, so the next request
     * for that key becomes a new owner.
     */
    public CtripHTTPSSETask getOnRoadTasks(CTHTTPClient.RequestDetail requestDetail, boolean remove) {
        if (!enableOnLoad(requestDetail)) {
            return null;
        }
        String cacheKey = CacheKeyProvider.cacheKeyWrap(requestDetail.cacheConfig.cacheKey, requestDetail);
        if (sseOnLoadMap != null) {
            // Same lock as requestOnLoad, so a joining request is either attached before the
            // owner is detached or becomes the new owner.
            synchronized (sseOnLoadMap) {
                if (sseOnLoadMap.containsKey(cacheKey)) {
                    if (remove) {
                        return sseOnLoadMap.remove(cacheKey);
                    } else {
                        return sseOnLoadMap.get(cacheKey);
                    }
                }
            }
        }
        return null;

    }

    /**
     * Reads the map without the lock, so the answer can change right after it returns.
     */
    public boolean isOnLoad(String cacheKey) {
        if (sseOnLoadMap != null) {
            return sseOnLoadMap.containsKey(cacheKey);
        }
        return false;
    }
}
