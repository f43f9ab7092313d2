/*
 * Holds the state of one request as it moves through send attempts. The constructor takes a
 * business request entity and derives a token, a serial number and an encoding type from it.
 * buildRequest then turns a serialized body into the bytes to send. Transport code records
 * timings, addresses and a TaskFailEnum through the setters, and buildResponse keeps the parsed
 * reply only when no failure was recorded. The should* predicates classify the outcome,
 * resetResult archives one attempt into the trace list before a retry, and setFinish marks
 * completion and fires the finish callback.
 */
package ctrip.business.comm;

import android.text.TextUtils;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.ThreadStateManager;
import ctrip.business.cache.CacheConfig;
import ctrip.business.util.CommEncodingType;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The model to carry the request information,such as request data,response
 * data,request failure exception,record the times of the connection attempt,
 * etc.
 */
public class Task implements Comparable {

    private String apiVersion;
    private CacheConfig.CacheLocation cacheLocation;
    private AsyncConnection.ConnectionType connectionType;
    private boolean forceUseCellular;
    /**
     * true if callback directly from local
     */
    private boolean fromCache;
    private String httpOperation;
    private String httpServiceCode;
    private boolean isOnLoad;
    /**
     * mark whether the task is finished.
     */
    public boolean isTaskFinished;
    private OnTaskFinishCallback onTaskFinishCallback;
    private RequestDataBean requestDataBean;
    private byte[] serializedRequestBodyData;
    private String serverIpFrom;
    private String specificIP;
    private List<String> usedAddress;
    /**
     * Gains one entry for each resetResult call, so after a retry it holds one entry per archived
     * attempt. It is never cleared here.
     */
    private ArrayList<TaskExpTraceModel> taskTraceList = new ArrayList();
    private String startTime = "";
    private long startTimeMills = 0;
    private long inQueueTimeMills = 0;
    private String endTime = "";
    private long connectionTime = 0;
    private long serializationTime = 0;
    private long serviceTime = 0;
    private long sendTime = 0;
    private long sendStartTime = 0;
    private long sendEndTime = 0;
    private long receiveTime = 0;
    private long connectionWaitTime = 0;
    private long requestWaitTime = 0;
    private long responseWaitTime = 0;
    private long responseHandleTime = 0;
    private long responseCallbackQueueTime = 0;
    private long deserializationTime = 0;
    private String ipForLog = "";
    private String realIpForLog = "";
    private int portForLog = 0;
    private String businessCode = "";
    private String token = "";
    private byte[] requestData = null;
    private long responseLength = 0;
    private byte[] responseData = null;
    private ResponseDataBean responseDataBean = null;
    private Exception exception = null;
    private AbstractConnection connection = null;
    private long serialNumber = 0;
    private String traceIDV2 = "";
    private String tripTraceId = "";
    private int requestCount = 0;
    private TaskFailEnum failType = TaskFailEnum.NO_FAIL;
    private boolean retried = false;
    private String log = "";
    private boolean isUseAsyncSocket = false;
    private boolean socketException = false;
    /**
     * Starts at -1, so a reading of -1 means setConnectAliveTime has not run yet.
     */
    private float connectAliveTime = -1.0F;
    private String connectionID = "";
    public List<String> testSteps = new ArrayList();
    /**
     * Starts at -1, so a reading of -1 means setEncodeTime has not run yet.
     */
    private long encodeTime = -1L;
    private boolean hasCallbackResponse = false;

    /**
     * The model containing request information.
     */
    private BusinessRequestEntity requestEntity;

    /**
     * Constructs {@code Task} through {@code BusinessRequestEntity}.
     *
     * @param requestEntity the model containing the original request parameters and some additional information.
     */
    public Task(BusinessRequestEntity requestEntity) {
        // The entity must be assigned first, because rebuildCommEncodingType writes through
        // this.requestEntity rather than through its parameter. The entity and its request bean
        // must be non-null, since both are dereferenced here.
        this.requestEntity = requestEntity;
        rebuildCommEncodingType(requestEntity);
        this.businessCode = requestEntity.getRequestBean().getRealServiceCode();
        this.token = requestEntity.getToken();
        if (TextUtils.isEmpty(this.token)) {
            // A missing or empty token is replaced with a prefixed value built from wall-clock
            // milliseconds and nanoTime. isCanceled looks up cancellation by this token, so every
            // task needs a non-empty one.
            this.token = ("SOTP_" + System.currentTimeMillis() + "_" + System.nanoTime());
        }
        // Each construction takes a fresh serial number, so a copy made by copy() gets a different
        // one from its source.
        this.serialNumber = ProcoltolHandle.getSerialNumber();
        this.traceIDV2 = requestEntity.getTraceIDV2();
        this.tripTraceId = requestEntity.getTripTraceId();
    }

    /**
     * Mark the request is finished.
     */
    public void setFinish() {
        // Makes the call idempotent, so the callback fires at most once until resetFinishFlag
        // clears the flag. The check and the set are not synchronized.
        if (this.isTaskFinished) {
            return;
        }
        this.isTaskFinished = true;
        if (onTaskFinishCallback != null) {
            onTaskFinishCallback.onFinish();
        }
    }

    /**
     * Gives the entity a concrete encoding type, never None. An explicit type is kept as it is.
     * Otherwise the UTF-8 flag is first derived from the configured charset, and the type is
     * chosen in the order Json, then PB, then UTF8, with Normal as the fallback.
     */
    private void rebuildCommEncodingType(BusinessRequestEntity entity) {
        CommEncodingType commEncodingType = entity.getCommEncodingType();
        if (commEncodingType != CommEncodingType.None) {
            this.requestEntity.setCommEncodingType(commEncodingType);
            return;
        }
        // The charset is compared without regard to case, so "utf-8" also sets the flag. The
        // returned charset must be non-null, because equalsIgnoreCase is called on it.
        if (CommConfig.getCharsetByRequestEntity(entity).equalsIgnoreCase("UTF-8")) {
            entity.setUTF8Encoded(true);
        } else {
            entity.setUTF8Encoded(false);
        }
        if (entity.isJsonFormatEncode()) {
            // Example: an entity with no explicit type, a "UTF-8" charset and neither the JSON nor
            // the protocol-buffer flag set goes to the else-if branch below and ends as UTF8. If
            // the charset is anything else, it falls through to Normal.
            this.requestEntity.setCommEncodingType(CommEncodingType.Json);
        } else if (entity.isProtocolBuffer()) {
            this.requestEntity.setCommEncodingType(CommEncodingType.PB);
        } else if (entity.isUTF8Encoded()) {
            this.requestEntity.setCommEncodingType(CommEncodingType.UTF8);
        }
        // Catches the case where no branch above applied, so that later code never sees None.
        if (this.requestEntity.getCommEncodingType() == CommEncodingType.None) {
            this.requestEntity.setCommEncodingType(CommEncodingType.Normal);
        }
    }

    /**
     * Return a copy task of the instance.
     */
    public Task copy() {
        // The constructor runs again, so the copy reuses the entity's token when it has one, draws
        // a new serial number and shares the same entity. Only the requestData array reference is
        // carried over. The fail type, exception, trace list and timings all start fresh.
        Task task = new Task(requestEntity);
        task.setRequestData(requestData);
        return task;
    }

    /**
     * True if the business request is canceled.
     */
    public boolean isCanceled() {
        // Cancellation is looked up by this task's token, so two tasks sharing a token (for
        // example a copy) report the same state.
        return ThreadStateManager.isThreadStateCancel(token);
    }

    public synchronized void cancel() {
    }

    /**
     * True if data error occurs during the process of the request.
     */
    public boolean isDataError() {
        // Groups the failures caused by building or serializing data, as opposed to connection or
        // transport failures.
        return (this.getFailType() == TaskFailEnum.BUILD_REQUEST_DATA_FAIL) || (this.getFailType() == TaskFailEnum.BUILD_RESPONSE_DATA_FAIL) || (this.getFailType() == TaskFailEnum.SERIALIZE_REQUEST_FAIL) || (this.getFailType() == TaskFailEnum.SERIALIZE_RESPONSE_FAIL);
    }

    /**
     * Build the Task according to a buffer data.
     *
     * @param buffer The serialized request data.
     */
    public void buildRequest(byte[] buffer) throws Exception {
        try {
            // The current ipForLog is passed in, so setIpForLog must run before this call for the
            // address to be included. On success, requestData becomes the built total bytes.
            this.requestDataBean = ProcoltolHandle.buileRequest(this.traceIDV2, this.serialNumber, this.ipForLog, buffer, this.requestEntity);
            this.requestData = this.requestDataBean.totelData;
            return;
        } catch (Exception e) {
            // The failure is recorded before rethrowing, so callers catching the exception can
            // still read getFailType and getException. requestDataBean and requestData keep their
            // earlier values.
            setFailType(TaskFailEnum.BUILD_REQUEST_DATA_FAIL);
            this.exception = e;
            throw e;
        }
    }

    /**
     * Store the response if the task succeeded and was not canceled.
     *
     * @param responseDataBean The parsed response data.
     */
    public void buildResponse(ResponseDataBean responseDataBean) {
        // A failed or cancelled task leaves the previous value in place, which is null after
        // resetResult. The should* predicates below therefore only return true for a successful,
        // uncancelled reply.
        if (isSuccess() && !isCanceled()) {
            this.responseDataBean = responseDataBean;
        }
    }

    /**
     * Reset the task holder by adding the last processing result to the task trace.
     */
    public void resetResult() {
        // Snapshots the fail code, exception, IP and port before they are cleared, so each
        // attempt's outcome survives in taskTraceList. getIpForLog turns null into "", so the
        // snapshot never holds a null IP.
        TaskExpTraceModel traceModel = new TaskExpTraceModel();
        traceModel.failTypeCode = getFailTypeCode();
        traceModel.exception = getException();
        traceModel.ipForLog = getIpForLog();
        traceModel.portForLog = getPortString();
        taskTraceList.add(traceModel);

        // Clears only the outcome fields. requestData, the connection, usedAddress, the retried
        // flag and the timings are left as they were.
        this.failType = TaskFailEnum.NO_FAIL;
        this.exception = null;
        this.responseLength = 0;
        this.responseData = null;
        this.responseDataBean = null;
    }

    public String getPortString() {
        return String.valueOf(this.portForLog);
    }

    public String getSerialNumberString() {
        return String.valueOf(this.serialNumber);
    }

    public boolean isSuccess() {
        // Success means only that no failure type has been recorded, so a fresh task counts as
        // successful before it is sent.
        return this.failType == TaskFailEnum.NO_FAIL;
    }

    /**
     * True if the task should be retried.
     */
    public boolean shouldRetry() {
        // Covers failures that happen before or during sending, plus request building and
        // serialization. Receive, response-build, disconnect and timeout failures return false,
        // unless the entity's isNeedRetry flag is set. That flag makes the result true for any
        // failType, NO_FAIL included.
        if ((this.failType == TaskFailEnum.GET_CONNECTION_FAIL) || (this.failType == TaskFailEnum.GET_IP_FAIL) || (this.failType == TaskFailEnum.CONNECTION_FAIL) || (this.failType == TaskFailEnum.SEND_DATA_FAIL) || (this.failType == TaskFailEnum.BUILD_REQUEST_DATA_FAIL) || (this.failType == TaskFailEnum.SERIALIZE_REQUEST_FAIL) || (this.requestEntity.isNeedRetry())) {
            return true;
        }
        return false;
    }

    public long getSerializedRequestBodyDataTime() {
        // A missing request bean yields 0 instead of failing.
        if (this.requestEntity.getRequestBean() == null) {
            return 0L;
        }
        return this.requestEntity.getRequestBean().getProcessingDataBodyTime();
    }

    /**
     * True if the task should be retried for getting responseCode 2 from the server.
     */
    public boolean shouldRepeat() {
        // Every response predicate is false while responseDataBean is null, which happens before a
        // successful buildResponse or after resetResult.
        return (getResponseDataBean() != null) && (getResponseDataBean().getResponseCode() == 2);
    }

    /**
     * True if the task should be antiBot for getting responseCode 1 and errorCode 90005 from the server.
     */
    public boolean shouldAntiBot() {
        return (getResponseDataBean() != null) && (getResponseDataBean().getResponseCode() == 1) && (getResponseDataBean().getErrorCode() == 90005);
    }

    public boolean shouldLimit() {
        // Same shape as the other predicates: responseCode 1 together with errorCode 429.
        return (getResponseDataBean() != null) && (getResponseDataBean().getResponseCode() == 1) && (getResponseDataBean().getErrorCode() == 429);
    }

    /**
     * True if the app should be forced to update for getting responseCode 1 and errorCode 886886 from the server.
     */
    public boolean shouldForceUpdate() {
        return (getResponseDataBean() != null) && (getResponseDataBean().getResponseCode() == 1) && (getResponseDataBean().getErrorCode() == 886886);
    }

    /**
     * True if the app should request authFailed for getting responseCode 1 and errorCode 13 from the server.
     */
    public boolean shouldAuthFailed() {
        return (getResponseDataBean() != null) && (getResponseDataBean().getResponseCode() == 1) && (getResponseDataBean().getErrorCode() == 13);
    }

    public void addUsedAddress(String usedAddress) {
        // The list is created lazily, so getUsedAddress returns null until the first call.
        // Duplicates are kept.
        if (this.usedAddress == null) {
            this.usedAddress = new ArrayList();
        }
        this.usedAddress.add(usedAddress);
    }

    public static String getFailCodeDesc(TaskFailEnum failType) {
        String code = "";
        // A null failType throws NullPointerException at this switch. An enum value with no case
        // leaves code empty.
        switch (failType) {
            case NO_FAIL:
                code = "200";
                break;
            case GET_CONNECTION_FAIL:
                code = "201";
                break;
            case GET_IP_FAIL:
                code = "202";
                break;
            case CONNECTION_FAIL:
                code = "203";
                break;
            case SEND_DATA_FAIL:
                code = "204";
                break;
            case RECEIVE_LENGTH_FAIL:
                code = "205";
                break;
            case RECEIVE_BODY_FAIL:
                code = "206";
                break;
            case BUILD_REQUEST_DATA_FAIL:
                code = "207";
                break;
            case BUILD_RESPONSE_DATA_FAIL:
                code = "208";
                break;
            case SERIALIZE_REQUEST_FAIL:
                code = "209";
                break;
            case SERIALIZE_RESPONSE_FAIL:
                code = "210";
                break;
            case EXCEPTION_DISCONNECT:
                code = "211";
                break;
            case DISCONNECT_FAIL:
                code = "212";
                break;
            case TIMEOUT_FAIL:
                code = "213";
        }
        if (!StringUtil.emptyOrNull(code)) {
            // Example: CONNECTION_FAIL maps to "203", which becomes "-203" here. An unmapped value
            // stays "", and getFailCode then returns "" as well.
            code = '-' + code;
        }
        return code;
    }

    public static String getFailCode(TaskFailEnum failType) {
        String code = getFailCodeDesc(failType);
        if (!StringUtil.emptyOrNull(code)) {
            // Wraps the code, so "-203" becomes "(-203)". An empty code is returned unchanged.
            code = "(" + code + ")";
        }
        return code;
    }

    public String getFailTypeCode() {
        String code = getFailCode(this.failType);
        return code;
    }

    public String getServiceCodeDesc() {
        // Concatenation turns a null httpServiceCode into the text "null". For example, a business
        // code "X" with no HTTP service code set gives "X_null".
        return businessCode + "_" + httpServiceCode;
    }

    @Override
    public int compareTo(Object another) {
        return 0;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }

    public String getBusinessCode() {
        return this.businessCode;
    }

    public CacheConfig.CacheLocation getCacheLocation() {
        return this.cacheLocation;
    }

    public float getConnectAliveTime() {
        return this.connectAliveTime;
    }

    public AbstractConnection getConnection() {
        return this.connection;
    }

    public String getConnectionID() {
        return this.connectionID;
    }

    public long getConnectionTime() {
        return this.connectionTime;
    }

    public AsyncConnection.ConnectionType getConnectionType() {
        return this.connectionType;
    }

    public long getConnectionWaitTime() {
        return this.connectionWaitTime;
    }

    public long getDeserializationTime() {
        return this.deserializationTime;
    }

    public long getEncodeTime() {
        return this.encodeTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public Exception getException() {
        return this.exception;
    }

    public TaskFailEnum getFailType() {
        return this.failType;
    }

    public String getHttpOperation() {
        return this.httpOperation;
    }

    public String getHttpServiceCode() {
        return this.httpServiceCode;
    }

    public long getInQueueTimeMills() {
        return this.inQueueTimeMills;
    }

    public String getIpForLog() {
        // Returns "" instead of null so that log strings and trace snapshots never carry null.
        if (this.ipForLog == null) {
            return "";
        }
        return this.ipForLog;
    }

    public String getLog() {
        // Returns "" instead of null so that callers can append to the log safely.
        if (this.log == null) {
            return "";
        }
        return this.log;
    }

    public int getPortForLog() {
        return this.portForLog;
    }

    public String getRealIpForLog() {
        // Returns "" instead of null, in the same way as getIpForLog.
        if (this.realIpForLog == null) {
            return "";
        }
        return this.realIpForLog;
    }

    public long getReceiveTime() {
        return this.receiveTime;
    }

    public int getRequestCount() {
        return this.requestCount;
    }

    public byte[] getRequestData() {
        return this.requestData;
    }

    public RequestDataBean getRequestDataBean() {
        return this.requestDataBean;
    }

    public BusinessRequestEntity getRequestEntity() {
        return this.requestEntity;
    }

    public long getRequestWaitTime() {
        return this.requestWaitTime;
    }

    public long getResponseCallbackQueueTime() {
        return this.responseCallbackQueueTime;
    }

    public byte[] getResponseData() {
        return this.responseData;
    }

    public ResponseDataBean getResponseDataBean() {
        return this.responseDataBean;
    }

    public long getResponseHandleTime() {
        return this.responseHandleTime;
    }

    public long getResponseLength() {
        return this.responseLength;
    }

    public long getResponseWaitTime() {
        return this.responseWaitTime;
    }

    public long getSendEndTime() {
        return this.sendEndTime;
    }

    public long getSendStartTime() {
        return this.sendStartTime;
    }

    public long getSendTime() {
        return this.sendTime;
    }

    public long getSerializationTime() {
        return this.serializationTime;
    }

    public byte[] getSerializedRequestBodyData() {
        return this.serializedRequestBodyData;
    }

    public String getServerIpFrom() {
        return this.serverIpFrom;
    }

    public long getServiceTime() {
        return this.serviceTime;
    }

    public String getSpecificIP() {
        return this.specificIP;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public long getStartTimeMills() {
        return this.startTimeMills;
    }

    public ArrayList<TaskExpTraceModel> getTaskTraceList() {
        // Returns the live list rather than a copy, so callers see entries added by later
        // resetResult calls.
        return this.taskTraceList;
    }

    public String getToken() {
        return this.token;
    }

    public String getTraceIDV2() {
        return this.traceIDV2;
    }

    public String getTripTraceId() {
        return this.tripTraceId;
    }

    public List<String> getUsedAddress() {
        // May return null if addUsedAddress has never been called.
        return this.usedAddress;
    }

    public boolean isForceUseCellular() {
        return this.forceUseCellular;
    }

    public boolean isFromCache() {
        return this.fromCache;
    }

    public boolean isHasCallbackResponse() {
        return this.hasCallbackResponse;
    }

    public boolean isOnLoad() {
        return this.isOnLoad;
    }

    public boolean isRetried() {
        return this.retried;
    }

    public boolean isSocketException() {
        return this.socketException;
    }

    public boolean isUseAsyncSocket() {
        return this.isUseAsyncSocket;
    }

    public void resetFinishFlag() {
        // Clears the guard in setFinish so that a later setFinish call can fire the callback
        // again.
        this.isTaskFinished = false;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public void setCacheLocation(CacheConfig.CacheLocation cacheLocation) {
        this.cacheLocation = cacheLocation;
    }

    public void setConnectAliveTime(float connectAliveTime) {
        this.connectAliveTime = connectAliveTime;
    }

    public void setConnection(AbstractConnection connection) {
        this.connection = connection;
    }

    public void setConnectionID(String connectionID) {
        this.connectionID = connectionID;
    }

    public void setConnectionTime(long connectionTime) {
        this.connectionTime = connectionTime;
    }

    public void setConnectionType(AsyncConnection.ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public void setConnectionWaitTime(long connectionWaitTime) {
        this.connectionWaitTime = connectionWaitTime;
    }

    public void setDeserializationTime(long deserializationTime) {
        this.deserializationTime = deserializationTime;
    }

    public void setEncodeTime(long encodeTime) {
        this.encodeTime = encodeTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setFailType(TaskFailEnum failType) {
        // isSuccess, shouldRetry, isDataError and buildResponse all read this value. Setting
        // anything other than NO_FAIL stops buildResponse from storing a reply.
        this.failType = failType;
    }

    public void setForceUseCellular(boolean forceUseCellular) {
        this.forceUseCellular = forceUseCellular;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setHasCallbackResponse(boolean hasCallbackResponse) {
        this.hasCallbackResponse = hasCallbackResponse;
    }

    public void setHttpOperation(String httpOperation) {
        this.httpOperation = httpOperation;
    }

    public void setHttpServiceCode(String httpServiceCode) {
        this.httpServiceCode = httpServiceCode;
    }

    public void setInQueueTimeMills(long inQueueTimeMills) {
        this.inQueueTimeMills = inQueueTimeMills;
    }

    public void setIpForLog(String ipForLog) {
        this.ipForLog = ipForLog;
    }

    public void setIsUseAsyncSocket(boolean isUseAsyncSocket) {
        this.isUseAsyncSocket = isUseAsyncSocket;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setOnLoad(boolean isOnLoad) {
        this.isOnLoad = isOnLoad;
    }

    public void setOnTaskFinishCallback(OnTaskFinishCallback onTaskFinishCallback) {
        // Only the most recently set callback is kept, and setFinish invokes it when the task
        // first becomes finished.
        this.onTaskFinishCallback = onTaskFinishCallback;
    }

    public void setPortForLog(int portForLog) {
        this.portForLog = portForLog;
    }

    public void setRealIpForLog(String realIpForLog) {
        this.realIpForLog = realIpForLog;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public void setRequestData(byte[] requestData) {
        // Stores the array reference as given, so later changes to the caller's array are visible
        // here.
        this.requestData = requestData;
    }

    public void setRequestEntity(BusinessRequestEntity requestEntity) {
        // Replacing the entity does not redo the encoding setup or refresh the business code,
        // token or trace IDs taken in the constructor.
        this.requestEntity = requestEntity;
    }

    public void setRequestWaitTime(long requestWaitTime) {
        this.requestWaitTime = requestWaitTime;
    }

    public void setResponseCallbackQueueTime(long responseCallbackQueueTime) {
        this.responseCallbackQueueTime = responseCallbackQueueTime;
    }

    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }

    public void setResponseHandleTime(long responseHandleTime) {
        this.responseHandleTime = responseHandleTime;
    }

    public void setResponseLength(long responseLength) {
        this.responseLength = responseLength;
    }

    public void setResponseWaitTime(long responseWaitTime) {
        this.responseWaitTime = responseWaitTime;
    }

    public void setRetried(boolean retried) {
        this.retried = retried;
    }

    public void setSendEndTime(long sendEndTime) {
        this.sendEndTime = sendEndTime;
    }

    public void setSendStartTime(long sendStartTime) {
        this.sendStartTime = sendStartTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setSerializationTime(long serializationTime) {
        this.serializationTime = serializationTime;
    }

    public void setSerializedRequestBodyData(byte[] serializedRequestBodyData) {
        this.serializedRequestBodyData = serializedRequestBodyData;
    }

    public void setServerIpFrom(String serverIpFrom) {
        this.serverIpFrom = serverIpFrom;
    }

    public void setServiceTime(long serviceTime) {
        this.serviceTime = serviceTime;
    }

    public void setSocketException(boolean socketException) {
        this.socketException = socketException;
    }

    public void setSpecificIP(String specificIP) {
        this.specificIP = specificIP;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeMills(long startTimeMills) {
        this.startTimeMills = startTimeMills;
    }

    public void setToken(String token) {
        // isCanceled uses this token, so changing it changes which cancellation state the task
        // follows.
        this.token = token;
    }


    /**
     * One archived attempt, filled by resetResult. The port is stored as text taken from
     * getPortString.
     */
    public static class TaskExpTraceModel {

        public Exception exception = null;
        public String failTypeCode = "";
        public String ipForLog = "";
        public String portForLog = "";
    }

    /**
     * Implemented by the owner that needs to know when the task completes, and invoked by
     * setFinish.
     */
    public interface OnTaskFinishCallback {

        public abstract void onFinish();
    }
}
