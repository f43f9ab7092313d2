/*
 * Holds the outcome of one business request: the response bean or JSON text, the state string, and
 * the error code and text. It also records where the data came from, cache times, length, trace
 * and connection ids, and the task. Fields start in a success state with empty strings and no
 * bean, so an entity reads as failed only after a setter changes them. clone gives a copy to keep,
 * such as the one CachePolicy stores. It also copies the log map, so extras added to the copy stay
 * apart from the original's.
 */
package ctrip.business;

import java.util.HashMap;
import java.util.Map;

import ctrip.business.comm.Task;
import ctrip.business.comm.TaskFailEnum;

/**
 * The result of a business request. responseState "0" is success, "1" failure, "2" cancelled;
 * errorCode and errorInfo tell why it failed.
 */
public class BusinessResponseEntity implements Cloneable {
    private CtripBusinessBean responseBean;
    /**
     * Starts as success; setResponseState stores any string without checking it against the three
     * listed values.
     */
    private String responseState = "0";
    private int errorCode;
    private String errorInfo = "";
    private boolean fromCache;
    private boolean fromRoad;
    /**
     * -1 until set, unlike saveCacheTimestamp, which starts at 0.
     */
    private long cachedTime = -1;
    private long saveCacheTimestamp;
    private long responseLength;
    private String traceId = "";
    private String traceIDV2 = "";
    private String tripTraceId = "";
    private String connectionID = "";
    private String gateRegion = "";
    private TaskFailEnum failType;
    private Task task;
    /**
     * Not final, because clone replaces it with its own copy of the map.
     */
    private Map<String, String> extLogInfo = new HashMap<>();
    public ErrorCodeFromServerEnum errorCodeFromServer = ErrorCodeFromServerEnum.NULL;
    /** The response body as JSON text, when it came as JSON. */
    public String responseJsonString;

    public static BusinessResponseEntity getInstance() {
        return new BusinessResponseEntity();
    }

    @Override
    public BusinessResponseEntity clone() {
        try {
            // super.clone copies each field by reference, so the bean, task and failType are
            // shared between the original and the copy.
            BusinessResponseEntity copy = (BusinessResponseEntity) super.clone();
            // Only this map gets a copy of its own; otherwise a put on the copy's extras would
            // change the original's too.
            copy.extLogInfo = new HashMap<>(extLogInfo);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Unreachable, since the class implements Cloneable; the AssertionError marks that.
            throw new AssertionError(e);
        }
    }

    public CtripBusinessBean getResponseBean() {
        return responseBean;
    }

    public void setResponseBean(CtripBusinessBean responseBean) {
        this.responseBean = responseBean;
    }

    public String getResponseState() {
        return responseState;
    }

    public void setResponseState(String responseState) {
        this.responseState = responseState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isFromRoad() {
        return fromRoad;
    }

    public void setFromRoad(boolean fromRoad) {
        this.fromRoad = fromRoad;
    }

    public long getCachedTime() {
        return cachedTime;
    }

    public void setCachedTime(long cachedTime) {
        this.cachedTime = cachedTime;
    }

    public long getSaveCacheTimestamp() {
        return saveCacheTimestamp;
    }

    public void setSaveCacheTimestamp(long saveCacheTimestamp) {
        this.saveCacheTimestamp = saveCacheTimestamp;
    }

    public long getResponseLength() {
        return responseLength;
    }

    public void setResponseLength(long responseLength) {
        this.responseLength = responseLength;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setTraceIDV2(String traceIDV2) {
        this.traceIDV2 = traceIDV2;
    }

    public void setTripTraceId(String tripTraceId) {
        this.tripTraceId = tripTraceId;
    }

    public void setConnectionID(String connectionID) {
        this.connectionID = connectionID;
    }

    public void setGateRegion(String gateRegion) {
        this.gateRegion = gateRegion;
    }

    public TaskFailEnum getFailType() {
        return failType;
    }

    public void setFailType(TaskFailEnum failType) {
        this.failType = failType;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Map<String, String> getExtLogInfo() {
        // The live map; a clone has its own.
        return extLogInfo;
    }
}
