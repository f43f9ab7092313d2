/*
 * Holds the state of one SSE request for the on-road reuse logic: its request details, listener,
 * metrics model and load type, the events received so far, and the later requests that joined it
 * when it is the first request for a cache key. Both lists are created on first add, so their
 * getters return null until then.
 */
package ctrip.android.httpv2.sse;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPMetricModel;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CtripHTTPSSETask {
    private boolean isPreload = false;
    private CtripHTTPSSEListener httpSSEListener;
    private CTHTTPClient.RequestDetail requestDetail;
    private CtripHTTPSSELoadType loadType;
    private List<CtripHTTPSSEEvent> allEvents;
    private String taskId = UUID.randomUUID().toString();

    //增加监听者任务封装
    private List<CtripHTTPSSETask> onRoadTasks;

    private CTHTTPMetricModel sseMetricModel;


    /**
     * Load type starts as network; SSEOnLoadHandler switches it to onroad when this task joins an
     * existing one.
     */
    public CtripHTTPSSETask(CTHTTPClient.RequestDetail requestDetail, CtripHTTPSSEListener httpSSEListener, CTHTTPMetricModel sseMetricModel) {
        this.requestDetail = requestDetail;
        this.httpSSEListener = httpSSEListener;
        loadType = CtripHTTPSSELoadType.network;
        this.sseMetricModel = sseMetricModel;
    }

    public void addOnRoadTask(CtripHTTPSSETask task) {
        if (task == null) return;

        if (onRoadTasks == null) {
            // A CopyOnWriteArrayList lets SSEOnLoadHandler iterate the joined tasks while a cancel
            // removes one, without a ConcurrentModificationException.
            onRoadTasks = new CopyOnWriteArrayList<>();
        }
        onRoadTasks.add(task);
    }

    public void addSSEEvents(CtripHTTPSSEEvent event) {
        if (event == null) {
            return;
        }
        if (allEvents == null) {
            allEvents = new CopyOnWriteArrayList<>();
        }
        allEvents.add(event);
    }

    public List<CtripHTTPSSEEvent> getAllEvents() {
        return allEvents;
    }

    public CtripHTTPSSEListener getHttpSSEListener() {
        return httpSSEListener;
    }

    public CtripHTTPSSELoadType getLoadType() {
        return loadType;
    }

    public List<CtripHTTPSSETask> getOnRoadTasks() {
        return onRoadTasks;
    }

    public CTHTTPClient.RequestDetail getRequestDetail() {
        return requestDetail;
    }

    public CTHTTPMetricModel getSseMetricModel() {
        return sseMetricModel;
    }

    /**
     * Replaces the reference rather than copying. SSEOnLoadHandler passes the owner's list, so
     * events added through either task land in the same list.
     */
    public void setAllEvents(List<CtripHTTPSSEEvent> allEvents) {
        this.allEvents = allEvents;
    }

    public void setLoadType(CtripHTTPSSELoadType loadType) {
        this.loadType = loadType;
    }
}
