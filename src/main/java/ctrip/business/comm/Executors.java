/*
 * Runs one synchronous service request from start to finish and turns the result into a response
 * entity. It also owns the client-ID refresh and the per-request logging. doService builds a Task
 * with createTask and returns early with an error response when the task has already failed or
 * been cancelled. Otherwise it asks the cache handler, and only on a miss runs the blocking
 * network call; every path ends in logTask. createResponse deserializes the body, maps server and
 * transport outcomes to states and error codes, and hands anti-bot, limit, forced-update and auth
 * cases to the configured action policy. logRequest gathers timings into one tag map that feeds
 * monitor metrics, malfunction reports, replay tracing and the debug network reporter.
 */
package ctrip.business.comm;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.httpv2.control.CTNetworkControlConfig;
import ctrip.android.httpv2.nqe.NqeManger;
import ctrip.android.util.NetworkConfigUtil;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CTUsageStatistics;
import ctrip.business.CtripBusinessBean;
import ctrip.business.ErrorCodeFromServerEnum;
import ctrip.business.ServerExceptionDefine;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.cache.CacheConfig;
import ctrip.business.handle.Serialize;
import ctrip.business.ipstrategyv2.IPListManager;
import ctrip.business.malfunctioncenter.CTMalfunctionCenter;
import ctrip.business.model.ClientIDRequest;
import ctrip.business.model.ClientIDResponse;
import ctrip.business.sotp.SOTPConnection;
import ctrip.business.sotp.SOTPExecutor;
import ctrip.flipper.business.FlipperBusinessUtil;
import ctrip.flipper.business.FlipperNetworkReportUtil;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.ubt.CollectFoundationDataManager;
import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.ExceptionUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Executors {

    /**
     * Process-wide listener that createResponse notifies, after each response is built, whether
     * the task produced a usable response. Only one listener is held, so setting a new one
     * replaces the old one.
     */
    private static SOTPResponseCallback callback;

    /**
     * Plain assignment with no synchronization. Passing null turns the notifications off, because
     * createResponse checks for null before every call.
     */
    public static void setSOTPResponseCallback(SOTPResponseCallback callback1){
        callback = callback1;
    }

    public interface SOTPResponseCallback{
        /**
         * request is true only when the task succeeded, was not cancelled and its response bean
         * carries response code 0. Every other outcome passes false.
         */
        void onResponse(Task task, boolean request);
    }

    /**
     * Blocks the caller until a response is ready. responseClass is the type that
     * deserializeResponse builds for the non-JSON encodings, and it is ignored when the request
     * body was serialized by the caller.
     */
    public static BusinessResponseEntity doService(BusinessRequestEntity requestEntity,
                                                   Class<?> responseClass) {
        BusinessResponseEntity response;

        /** 创建任务任务 */
        Task task = createTask(requestEntity);

        /** 如果新建不成功 */
        if (!task.isSuccess() || task.isCanceled()) {
            // A task can already be unsuccessful or cancelled right after creation. createResponse
            // then maps that state into an error response without touching the cache or the
            // socket.
            response = createResponse(task, requestEntity, responseClass);
            logTask(task, requestEntity, response);
            return response;
        }

        /** 查看是否有缓存 */
        response = CommConfig.getInstance().getCacheHandler().getCache(task,
                requestEntity);
        // A cache hit is returned as it is and skips createResponse. In that case no callback
        // fires, no fail-type mapping runs and nothing is written back to the cache.
        if (response != null) {
            logTask(task, requestEntity, response);
            return response;
        }

        /** 执行请求 */
        AsyncExecutors.doServiceWithAsyncSocketSync(task);
        // The synchronous wrapper waits for the asynchronous socket work to finish, so the task's
        // result, timings and response bean are filled in before createResponse reads them.
        response = createResponse(task, requestEntity, responseClass);
        logTask(task, requestEntity, response);
        return response;
    }

    /**
     * Convenience overload that passes ignoreSerializedData as false, so tasks with a
     * caller-serialized body take the short path in the full overload.
     */
    public static long logTask(Task task, BusinessRequestEntity requestEntity,
                               BusinessResponseEntity response) {
        return logTask(task, requestEntity, response, false);
    }

    /**
     * Returns the milliseconds spent attaching the task to the response on the custom-serialized
     * path, and 0 on the logging path. When the caller pre-serialized the body and
     * ignoreSerializedData is false, full logging is skipped and the task is only handed to the
     * response. Otherwise logRequest and the comm log run now.
     */
    public static long logTask(Task task, BusinessRequestEntity requestEntity,
                               BusinessResponseEntity response, boolean ignoreSerializedData) {
        long pastTime = 0;
        task.setEndTime(DateUtil.getCurrentTime());

        // Service time is the wall-clock time left after removing serialization, connection and
        // deserialization time. For example, 900 ms elapsed minus 20, 300 and 30 gives 550 ms. In
        // doService, createResponse has already stored the deserialization time, so it is
        // subtracted here.
        long serviceTime = System.currentTimeMillis() - task.getStartTimeMills() - task.getSerializationTime()
                - task.getConnectionTime() - task.getDeserializationTime();
        task.setServiceTime(serviceTime);
        if (task.getSerializedRequestBodyData() != null && !ignoreSerializedData) {
            long start1 = System.currentTimeMillis();
            response.setTask(task);
            long end1 = System.currentTimeMillis();
            // pastTime covers only the setTask call, not any network or parsing work.
            pastTime = end1 - start1;
        } else {
            // logRequest receives the task's start time in epoch milliseconds as its reference
            // point, so its totalTime runs from createTask up to this moment.
            logRequest(requestEntity, task, task.getStartTimeMills(), response);
            CommLogUtil.writeCommLog(task);
        }
        return pastTime;
    }

    /**
     * Must run only after the task has finished or failed, because it reads the task's result,
     * fail type and response bean. The order of the if/else chain at the end decides which single
     * outcome wins when the task has several flags set.
     */
    static BusinessResponseEntity createResponse(Task task,
                                                 BusinessRequestEntity requestEntity, Class<?> responseClass) {
        BusinessResponseEntity response = BusinessResponseEntity
                .getInstance();
        // The trace ID joins the current client ID and the task serial number with a pipe; client
        // ID "A" and serial "17" give "A|17". The value is written into the request entity first
        // and then copied to the response.
        requestEntity.setTraceID(AppInfoConfig.getClientId() + "|"
                + task.getSerialNumberString());

        // The response reuses the request's trace identifiers, including the trip trace ID and the
        // v2 trace ID.
        response.setTraceId(requestEntity.getTraceID());
        response.setTripTraceId(requestEntity.getTripTraceId());
        response.setTraceIDV2(requestEntity.getTraceIDV2());

        response.setFailType(task.getFailType());
        response.setConnectionID(task.getConnectionID());

        response.setResponseLength(task.getResponseLength());
        // begin and end bracket both deserialization and the callback, so a slow callback is
        // counted as deserialization time.
        long begin = System.currentTimeMillis();
        ResponseDataBean responseDataBean = null;
        // Stays empty when the task failed or was cancelled. Otherwise it holds the error info
        // from the response bean, which the anti-bot, limit and auth branches copy into the
        // response.
        String errorCodeOfHeader = "";
        if (task.isSuccess() && !task.isCanceled()) {
            responseDataBean = task.getResponseDataBean();
            // Only response code 0 is deserialized. Code 1 and any other code leave the response
            // bean unset, and handleReturnMsg turns them into errors later.
            if (responseDataBean != null && responseDataBean.getResponseCode() == 0) {
                // On a parse exception deserializeResponse returns null and changes the task's
                // fail type, which is why the fail type is synced again further down.
                CtripBusinessBean responseBean = deserializeResponse(responseClass, task);
                response.setResponseBean(responseBean);
                errorCodeOfHeader = responseDataBean.getErrorInfor();
                if (callback!=null){
                    CommLogUtil.e("AsyncConnection","sotp success");
                    callback.onResponse(task, true);
                }
            } else {
                if (callback!=null){
                    CommLogUtil.e("AsyncConnection","sotp failed:" + (responseDataBean==null?"null":responseDataBean.getResponseCode()));
                    callback.onResponse(task, false);
                }
                errorCodeOfHeader = responseDataBean == null ? "" : responseDataBean.getErrorInfor();
            }
        } else {
            if (callback!=null){
                CommLogUtil.e("AsyncConnection","sotp failed:" + task.getFailType());
                callback.onResponse(task, false);
            }
        }
        long end = System.currentTimeMillis();
        task.setDeserializationTime(end - begin);

        // Syncs the fail type again, because deserialization may have set SERIALIZE_RESPONSE_FAIL
        // after the first copy near the top.
        if (task.getFailType() != response.getFailType()) {
            response.setFailType(task.getFailType());
        }

        // Cancellation takes precedence over every server instruction below. Its state "2" is also
        // used by the forced-update branch, and neither of them sets an error code.
        if (task.isCanceled()) {
            response.setResponseState("2");
        } else if (task.shouldAntiBot()) {
            //触发风控
            if (CommConfig.getInstance().getServerCodeActionPolicy() != null) {
                // When the v2 anti-bot switch is on, the policy receives the header error info;
                // otherwise it receives an empty string. The response gets error code 90005 and
                // the header info either way.
                if (CommConfig.antibotV2Enable()) {
                    // header 设置的风控参数错误发给antibot
                    CommConfig.getInstance().getServerCodeActionPolicy().antiBot(90005, errorCodeOfHeader);
                } else {
                    CommConfig.getInstance().getServerCodeActionPolicy().antiBot(90005, "");
                }
            }
            response.setResponseState("1");
            response.setErrorCode(90005);
            response.setErrorInfo(errorCodeOfHeader);
            //如果触发了风控，Header的信息全部组织成处理逻辑所需要的信息就OK，这里没有成功返回值了
        } else if (task.shouldLimit()) {
            // A rate-limited task becomes state "1" with error code 429. The policy's limit call
            // takes no arguments.
            if (CommConfig.getInstance().getServerCodeActionPolicy() != null) {
                CommConfig.getInstance().getServerCodeActionPolicy().limit();
            }
            response.setResponseState("1");
            response.setErrorCode(429);
            response.setErrorInfo(errorCodeOfHeader);
        } else if (task.shouldForceUpdate()) {
            if (CommConfig.getInstance().getServerCodeActionPolicy() != null) {
                // The forced-update message passed to the policy comes straight from the response
                // bean's error info, not from errorCodeOfHeader.
                CommConfig.getInstance().getServerCodeActionPolicy().forceUpdate(task.getResponseDataBean().getErrorInfor());
            }

            // Like a cancellation, a forced update yields state "2" without an error code or error
            // info.
            response.setResponseState("2");
        } else if (task.shouldAuthFailed()) {
            if (CommConfig.getInstance().getServerCodeActionPolicy() != null) {
                // The auth-failed policy receives the code as the string "13", the same number
                // that is set as the response's error code below.
                CommConfig.getInstance().getServerCodeActionPolicy().authFailed(String.valueOf(13));
            }
            response.setResponseState("1");
            response.setErrorCode(13);
            response.setErrorInfo(errorCodeOfHeader);
        } else {
            // Only this fallthrough branch maps ordinary success and failure codes and may write
            // to the cache. The policy branches above never save a cache entry.
            handleReturnMsg(response, task);
            // Only a response that handleReturnMsg marked with state "0" is handed to the cache
            // handler for storage.
            if (response.getResponseState() == "0") {
                CommConfig
                        .getInstance()
                        .getCacheHandler()
                        .saveCache(task,
                                requestEntity, response);
            }
            // Clears the connection reference once the response is built. Any later getConnection
            // on this task, including the one in logRequest, sees null.
            task.setConnection(null);
        }
        return response;
    }

    /**
     * Only records the cancel state for the named thread in ThreadStateManager. Nothing here
     * interrupts a request already in progress.
     */
    public static void cancelService(String threadName) {
        ThreadStateManager.setThreadState(threadName,
                ThreadStateEnum.cancel);
    }

    /**
     * Delegates the reset to the SOTP executor singleton.
     */
    public static void resetConnections() {
        SOTPExecutor.getInstance().resetConnections();
    }

    /**
     * Stops client-ID requests from overlapping. It is set inside the class lock and cleared
     * either by the empty-device-ID exit or at the start of the response callback. The unlocked
     * read in refreshClientIDIfNeed is only a quick pre-check; the read inside the lock makes the
     * decision.
     */
    private static boolean isRefreshingClientID = false;
    /**
     * Client IDs that are treated as invalid. Such an ID triggers a refresh even when the provider
     * reports a new-style ID.
     */
    private static final String invalidClientIDOfAndroidM = "32001091610005461113";
    private static final String invalidClientIDOfAndroidL = "32001072310243516948";

    /**
     * Fire-and-forget: the method returns right after sending, and the result arrives in the
     * callback, which saves a valid new ID through the client ID provider. The cheap guards run
     * first: outside the main process, or while the request queue or the client-ID queue is
     * blocked, nothing is sent and the flag stays untouched.
     */
    public static void refreshClientIDIfNeed() {
        // Only the main process refreshes, so several app processes do not each request their own
        // ID.
        if (!AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())) {
            return;
        }

        if (SOTPRequestBlockQueue.getInstance().needBlock(null)) {
            return;
        }

        if(SOTPRequestBlockQueue.getInstance().isNeedBlockCid()){
            return;
        }

        // Double-checked pattern: this unsynchronized check lets most calls return without taking
        // the lock, and the second check inside the lock stops two threads that both passed this
        // one.
        if (!isRefreshingClientID) {
            final String currentClientID = AppInfoConfig.getClientId();
            final boolean clientIDProviderIsNotNull =
                    CommConfig.getInstance().getClientIDProvider() != null;
            // Without a provider the ID is always refreshed, and the callback cannot save the new
            // ID because it checks for the provider too.
            if (clientIDProviderIsNotNull) {
                //如果c_cid是新规则，cid is OK
                if (CommConfig.getInstance().getClientIDProvider().isCurrentNewClientID() &&
                        !currentClientID.equalsIgnoreCase("00000000000000000000") &&
                        !currentClientID.equalsIgnoreCase(invalidClientIDOfAndroidM) &&
                        !currentClientID.equalsIgnoreCase(invalidClientIDOfAndroidL)) {
                    // Refreshing is skipped only when the provider reports a new-style ID and the
                    // current ID matches none of the three rejected values, compared ignoring
                    // case.
                    return;
                }
            }
            synchronized (Executors.class) {
                if (isRefreshingClientID) {
                    return;
                }
                // From here on the flag must be cleared on every exit. The empty-device-ID branch
                // clears it, and the callback clears it first thing.
                isRefreshingClientID = true;
                // Start time for the duration, in seconds, reported with the o_clientid_success or
                // o_clientid_fail monitor.
                final long startTime = System.currentTimeMillis();

                final String deviceID = DeviceUtil.getDeviceID();

                // An empty device ID aborts the refresh only outside privacy-restricted mode,
                // because in that mode the ID is replaced by a random GUID below. A dev trace
                // carrying the Android ID records the case.
                if (TextUtils.isEmpty(deviceID) && !FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()) {
                    isRefreshingClientID = false;
                    Map<String, String> map = new HashMap<>();
                    map.put("androidId", DeviceUtil.getAndroidID());
                    UBTLogUtil.logDevTrace("o_cid_deviceid_empty", map);
                    return;
                }

                ClientIDRequest clientIDRequest = new ClientIDRequest();
                clientIDRequest.deviceID = deviceID;

                /**
                 * 隐私模式下使用随机数生成deviceID
                 **/
                if (FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()) { //如果用户开启了禁止搜集数据的隐私功能，每次都重新发GUID
                    // In privacy-restricted mode each refresh sends a new random value with a
                    // "guid_" prefix instead of the real device ID. The UBT VID is still attached
                    // below.
                    clientIDRequest.deviceID = "guid_" +UUID.randomUUID().toString();
                    LogUtil.e("SOTP GUID", clientIDRequest.deviceID);
                }
                clientIDRequest.ubtVID = UBTLogPrivateUtil.getUBTVid();

                // The client-ID request is protocol-buffer encoded, sent over a short connection
                // and decoded into ClientIDResponse.
                BusinessRequestEntity businessRequestEntity = BusinessRequestEntity.getInstance();
                businessRequestEntity.setProtocolBuffer(true);
                businessRequestEntity.setRequestBean(clientIDRequest);
                businessRequestEntity.setShortConn(true);
                businessRequestEntity.setResponseClass(ClientIDResponse.class);
                // A broadcast announces the outgoing request before it is sent, and the callback
                // sends a second broadcast with the error flag.
                sendBroadCase(true, -1);
                SOTPClient.getInstance().sendSOTPRequest(businessRequestEntity,
                        new SOTPClient.SOTPCallback() {
                            @Override
                            public void onResponse(BusinessResponseEntity responseEntity,
                                                   SOTPClient.SOTPError error) {
                                // These three locals keep their defaults unless a state-"0"
                                // response with a 20-character client ID arrives. The finally
                                // block reports the outcome from them.
                                String newClientID = "";
                                boolean success = false;
                                boolean isNewClientID = false;
                                try {
                                    // The flag is cleared before any parsing, so a later exception
                                    // in this callback cannot leave future refreshes blocked.
                                    isRefreshingClientID = false;
                                    ClientIDResponse response = (ClientIDResponse) responseEntity
                                            .getResponseBean();

                                    if (responseEntity != null
                                            && StringUtil.equalsIgnoreCase(
                                            responseEntity.getResponseState(),
                                            "0")) {
                                        // A client ID is accepted only when it is non-empty and
                                        // exactly 20 characters long. Anything else counts as a
                                        // failure even when the state is "0".
                                        if (!StringUtil
                                                .emptyOrNull(response.clientID)
                                                && response.clientID.length() == 20) {
                                            newClientID = response.clientID;
                                            if (CommConfig.getInstance().getClientIDProvider() != null) {
                                                CommConfig.getInstance()
                                                        .getClientIDProvider()
                                                        .saveClientID(newClientID);
                                            }
                                            // The server's isNew flag decides whether sendNewCid
                                            // also reports the duration.
                                            isNewClientID = response.isNew;
                                            success = true;
                                        }
                                    }
                                    // The broadcast error flag only reflects whether the SOTP
                                    // client passed an error. A state-"0" reply with a malformed
                                    // ID still broadcasts 0.
                                    boolean isResponseError =
                                            error != null ? true : false;
                                    sendBroadCase(false, isResponseError ? 1 : 0);

                                } catch (Exception e) {
                                    // Exceptions are logged to debug output and to a dev trace.
                                    // The finally block still runs and reports o_clientid_fail,
                                    // because success stays false.
                                    String errorMsg = ExceptionUtil
                                            .getExceptionDetailInfor(e);
                                    Map<String, String> logMap = new HashMap<>();
                                    logMap.put("errorMsg", errorMsg);
                                    CommLogUtil.d("client_id_error_tag", errorMsg);
                                    CommLogUtil.logTrace("dev_client_id_error", logMap);
                                } finally {
                                    if (FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()) {
                                        LogUtil.e("SOTP GUID", clientIDRequest.deviceID + " newClientID: " + newClientID);
                                    }

                                    // Elapsed milliseconds divided by 1000f, so 1500 ms is
                                    // reported as 1.5.
                                    double pastTime = (System.currentTimeMillis() - startTime) / 1000f;
                                    HashMap<String, String> ubtTagMap = new HashMap<>();
                                    ubtTagMap.put("currentClientID", currentClientID);
                                    ubtTagMap.put("newClientID", newClientID);
                                    ubtTagMap.put("deviceID", deviceID);
                                    // bundleId is a fixed literal tag, not read from the app.
                                    ubtTagMap.put("bundleId", "NEW_BUNDLE_ID");
                                    ubtTagMap.put("isNewClientID", isNewClientID ? "1" : "0");
                                    ubtTagMap.put("clientIDProviderIsNotNull", clientIDProviderIsNotNull ? "1" : "0");
                                    // originDeviceId holds the device ID read before any
                                    // privacy-mode GUID substitution, the same value as deviceID.
                                    ubtTagMap.put("originDeviceId", deviceID);
                                    if (success) {
                                        CommLogUtil.logMonitor("o_clientid_success",
                                                pastTime, ubtTagMap);
                                        if (isNewClientID) {
                                            CTUsageStatistics.getInstance().sendNewCid(pastTime, ubtTagMap);
                                        }
                                    } else {
                                        CommLogUtil.logMonitor("o_clientid_fail",
                                                pastTime, ubtTagMap);
                                    }

                                    CommLogUtil.d("client_id_finish", newClientID + "," + success);

                                    // Runs for every attempt, including failures, in which case an
                                    // empty new ID is always counted as invalid.
                                    logInvalidCid(newClientID, currentClientID, deviceID);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Records both a formatted start time and epoch milliseconds; the millisecond value is the
     * base for serviceTime, totalTime and the queue timings. A request bean that already carries a
     * data body marks the task as custom-serialized, which changes how buildRequest,
     * deserializeResponse and logTask behave.
     */
    static Task createTask(BusinessRequestEntity requestEntity) {
        Task task = new Task(requestEntity);
        task.setStartTime(DateUtil.getCurrentTime());
        task.setStartTimeMills(System.currentTimeMillis());
        task.setHttpOperation(requestEntity.getHttpOperation());
        task.setHttpServiceCode(requestEntity.getHttpServiceCode());
        byte[] serializedRequestBodyData = requestEntity.getRequestBean().getDataBody();
        task.setSerializedRequestBodyData(serializedRequestBodyData);
        return task;
    }

    /**
     * Produces the encoded request on the task. A body the caller pre-serialized is used as it is;
     * otherwise serializeRequest picks the format from the encoding type.
     */
    public static void buildRequest(Task task) throws Exception {
        long begin = System.currentTimeMillis();
        byte[] serializedBody = task.getSerializedRequestBodyData();
        if (serializedBody == null) {
            serializedBody = serializeRequest(task);
        }

        // 编码
        long begin1 = System.currentTimeMillis();
        // Encoding time is measured on its own and is also included in the serialization time set
        // below.
        task.buildRequest(serializedBody);
        task.setEncodeTime(System.currentTimeMillis() - begin1);

        // Serialization time adds the time the task reports for the caller's pre-serialization.
        // For example, 5 ms measured here plus 12 ms reported by the task gives 17 ms.
        task.setSerializationTime(System.currentTimeMillis() - begin + task.getSerializedRequestBodyDataTime());
    }

    /**
     * A failure is recorded on the task as SERIALIZE_REQUEST_FAIL together with the exception,
     * then rethrown as a SOTPException carrying the same fail type, so both the task and the
     * caller see the cause.
     */
    private static byte[] serializeRequest(Task task) throws Exception {
        byte[] requestData;
        try {
            BusinessRequestEntity requestEntity = task.getRequestEntity();
            // Normal, UTF8 and SotpPB use the custom serializer with the entity's charset. PB,
            // PBJson and PBSotp write a protobuf message. Json, JsonSotp, JsonPB and GraphQL send
            // the JSON body as UTF-8 bytes.
            switch (requestEntity.getCommEncodingType()) {
                case Normal:
                case UTF8:
                case SotpPB: {
                    requestData = Serialize.serialize(requestEntity
                            .getRequestBean(), CommConfig.getCharsetByRequestEntity(requestEntity));
                    break;
                }
                case PB:
                case PBJson:
                case PBSotp: {
                    requestData = Serialize.writeMessage(requestEntity
                            .getRequestBean());
                    break;
                }
                case Json:
                case JsonSotp:
                case JsonPB:
                case GraphQL: {
                    requestData = requestEntity.getRequestBean().getJsonBody()
                            .getBytes("UTF-8");
                    break;
                }
                // Any other encoding falls back to the custom serializer with the entity's
                // charset.
                default: {
                    requestData = Serialize.serialize(requestEntity
                            .getRequestBean(), CommConfig.getCharsetByRequestEntity(requestEntity));
                }
            }
        } catch (Exception e) {
            task.setFailType(TaskFailEnum.SERIALIZE_REQUEST_FAIL);
            task.setException(e);
            throw new ctrip.business.sotp.SOTPException(
                    "serialize fail:" + e.getMessage(), e,
                    TaskFailEnum.SERIALIZE_REQUEST_FAIL);
        }
        return requestData;
    }

    /**
     * Returns null when parsing throws, after marking the task SERIALIZE_RESPONSE_FAIL and storing
     * the exception. createResponse then sets a null response bean.
     */
    private static CtripBusinessBean deserializeResponse(Class<?> clazz,
                                                         Task task) {
        CtripBusinessBean response = null;
        try {
            BusinessRequestEntity requestEntity = task.getRequestEntity();
            ResponseDataBean responseData = task.getResponseDataBean();
            byte[] serializedRequestData = task.getSerializedRequestBodyData();
            // For custom-serialized requests the raw body bytes are returned untouched in a plain
            // bean, and clazz is ignored.
            if (serializedRequestData != null) {
                response = new CtripBusinessBean();
                response.setDataBody(responseData.getBodyData());
            }else{
                // The response format does not always match the request format. SotpPB and JsonPB
                // are read as protobuf, JsonSotp uses the custom deserializer fixed to UTF-8, and
                // PBJson and SotpJson come back as a JSON string.
                switch (requestEntity.getCommEncodingType()) {
                    case Normal:
                    case UTF8: {
                        response = (CtripBusinessBean) Serialize.deserialize(responseData
                                .getBodyData(), clazz, responseData
                                .getCharsetName());
                        break;
                    }
                    case PB:
                    case SotpPB:
                    case JsonPB:
                        response = Serialize.readMessage(responseData
                                .getBodyData(), clazz);
                        break;
                    case JsonSotp:
                        response = (CtripBusinessBean) Serialize.deserialize(responseData
                                .getBodyData(), clazz, "UTF-8");
                        break;
                    case GraphQL:
                    case Json:
                    case SotpJson:
                    case PBJson: {
                        // The JSON cases ignore clazz and return the UTF-8 text in a generic bean
                        // that carries the request's real service code.
                        response = new CtripBusinessBean();
                        response.setRealServiceCode(requestEntity
                                .getRequestBean().getRealServiceCode());
                        response.setCharsetName("UTF-8");
                        response.setJsonBody(new String(responseData.getBodyData(), "UTF-8"));
                        break;
                    }
                    // PBSotp and any other encoding use the custom deserializer with the charset
                    // named in the response.
                    default: {
                        response = (CtripBusinessBean) Serialize.deserialize(responseData
                                .getBodyData(), clazz, responseData
                                .getCharsetName());
                    }
                }
            }
        } catch (Exception e) {
            task.setFailType(TaskFailEnum.SERIALIZE_RESPONSE_FAIL);
            task.setException(e);
        }
        return response;
    }

    /**
     * Sets state, error code and message for the ordinary path. Server code 0 gives state "0" and
     * code 0. Code 1 gives 10001 with the server message, or 90004 when that message is empty. Any
     * other server code gives 90004. A failed task gives 90003 for socket timeouts, 90004 for data
     * errors and 90002 otherwise.
     */
    private static void handleReturnMsg(BusinessResponseEntity response,
                                        Task task) {
        if (task.isSuccess()) {
            ResponseDataBean responseDataBean = task.getResponseDataBean();
            switch (responseDataBean.getResponseCode()) {
                case 1: {
                    response.setResponseState("1");
                    String serverMsg = responseDataBean.getErrorInfor();
                    // The server's own error code is kept apart from the client error code, and
                    // logRequest reports it as errorCodeFromServer.
                    response.errorCodeFromServer = ErrorCodeFromServerEnum.getEnumByValue(responseDataBean.getErrorCode());
                    if (StringUtil.emptyOrNull(serverMsg)) {
                        response.setErrorCode(90004);
                        response.setErrorInfo(ServerExceptionDefine.getErrorMessageWithFailTask(
                                90004, task));
                    } else {
                        response.setErrorCode(10001);
                        response.setErrorInfo(serverMsg);
                    }
                    break;
                }
                case 0: {
                    response.setResponseState("0");
                    response.setErrorCode(0);
                    response.setErrorInfo("");
                    break;
                }
                default: {
                    response.setResponseState("1");
                    response.setErrorCode(90004);
                    response.setErrorInfo(ServerExceptionDefine.getErrorMessageWithFailTask(
                            90004, task));
                }
            }
        } else {
            response.setResponseState("1");
            // A timeout is checked before isDataError, so a task that timed out is never reported
            // as a data error.
            if (task.getException() instanceof SocketTimeoutException) {
                response.setErrorCode(90003);
                response.setErrorInfo(ServerExceptionDefine.getErrorMessageWithFailTask(
                        90003, task));
            } else if (task.isDataError()) {
                response.setErrorCode(90004);
                response.setErrorInfo(ServerExceptionDefine.getErrorMessageWithFailTask(
                        90004, task));
            } else {
                response.setErrorCode(90002);
                response.setErrorInfo(ServerExceptionDefine.getErrorMessageWithFailTask(90002,
                        task));
            }
        }
    }

    /**
     * Debug-only dump that does nothing in the production environment. It writes each key and
     * value followed by " | ", then appends success or fail depending on whether failTypeCode
     * equals "(-200)", ignoring case.
     */
    private static void printTaskLog(String title, HashMap<String, String> logMap) {
        if (CommLogUtil.isProductEnv()) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        Set<String> keys = logMap.keySet();
        for (String key : keys) {
            stringBuilder.append(key).append(":").append(logMap.get(key)).append(" | ");
        }
        if (logMap.get("failTypeCode").equalsIgnoreCase("(-200)")) {
            stringBuilder.append("success");
        } else {
            stringBuilder.append("fail");
        }
        CommLogUtil.d(title, stringBuilder.toString());
    }

    /**
     * 记录 Request 内容
     **/
    private static long logRequest(BusinessRequestEntity requestEntity, Task task,
                                   long start, BusinessResponseEntity response) {

        // totalTime runs from the task start, not from queue entry; the time spent waiting in the
        // queue is reported separately as totalTimeWithQueue.
        long totalTime = System.currentTimeMillis() - start;
        String networkInfo = NetworkStateUtil.getNetworkTypeInfo();
        String exception = task.getException() != null ? ExceptionUtil
                .getExceptionDetailInfor(task.getException()) : "";
        // isUTF8 is "1" when the request charset equals "UTF-8", ignoring case.
        boolean requestIsUTF8 = CommConfig.getCharsetByRequestEntity(requestEntity).equalsIgnoreCase("UTF-8");
        String isUTF8Str = requestIsUTF8 ? "1" : "0";
        String responseGatewayTime = task.getResponseDataBean() != null ? task.getResponseDataBean().getGatewayTime() : "";
        String responseGateRegion = task.getResponseDataBean() != null ? task.getResponseDataBean().getGateRegion() : "";
        // Side effect: the gateway region is copied onto the response here, and it is empty when
        // the task has no response bean.
        response.setGateRegion(responseGateRegion);

        HashMap<String, String> logMap = new HashMap<>();
        logMap.put("replayTraceID", requestEntity.getTripTraceId());

        // Every tag in this block is best effort. A throwing getter stops the rest of the block,
        // but the log is still sent with whatever was collected.
        try {
            logMap.put("businessCode", task.getBusinessCode());
            logMap.put("failTypeCode", formatConnectionErrorCode(task));
            if (!task.isSuccess()) {
                if (!TextUtils.isEmpty(exception)) {
                    logMap.put("exception", exception);
                }
            }
            logMap.put("serverIP", task.getIpForLog());
            logMap.put("isPreload", requestEntity.isPreLoad ? "1" : "0");
            logMap.put("realIP", task.getRealIpForLog());
            logMap.put("ip_from", task.getServerIpFrom());
            logMap.put("serverIpIdc", IPListManager.getInstance().getIdcFromServerIPConfig(task.getIpForLog()));
            logMap.put("recommendIdc", IPListManager.getInstance().getRecommendIdc());
            logMap.put("serialNumber", task.getSerialNumberString());
            logMap.put("appOnForeground",
                    FoundationContextHolder.isAppOnForeground() ? "1" : "0");
            logMap.put("serverPort", task.getPortString());
            // Queue timings are offsets from the moment the task was queued, in seconds; queued at
            // 1000 and started at 1250 gives 0.25.
            logMap.put("inQueueWaitTime",
                    String.valueOf((task.getStartTimeMills() - task.getInQueueTimeMills()) / 1000f));
            logMap.put("connWaitTime",
                    String.valueOf((task.getConnectionWaitTime() - task.getInQueueTimeMills()) / 1000f));
            logMap.put("requestWaitTime",
                    String.valueOf((task.getRequestWaitTime() - task.getInQueueTimeMills()) / 1000f));
            // -1 means either the request timestamp or the response timestamp was never recorded.
            String responseWaitTime = task.getResponseWaitTime() <= 0L || task.getRequestWaitTime() <= 0L ?
                    "-1" : String.valueOf((task.getResponseWaitTime() - task.getRequestWaitTime()) / 1000f);
            logMap.put("responseWaitTime", responseWaitTime);
            long responseTime = task.getResponseHandleTime() - task.getResponseWaitTime();
            // When no response-wait timestamp exists, handling time is measured from the task
            // start instead.
            responseTime = 0L == task.getResponseWaitTime() ? task.getResponseHandleTime()-task.getStartTimeMills() : responseTime;
            logMap.put("responseHandleTime", String.valueOf(responseTime / 1000f));
            logMap.put("responseCallbackQueueTime", String.valueOf(task.getResponseCallbackQueueTime() / 1000f));

            // Added only when both the send start and the connection wait were recorded. The value
            // removes the connection wait and the connection time from the send start.
            if (task.getSendStartTime() > 0 && task.getConnectionWaitTime() > 0L) {
                logMap.put("sendRequestQueueTime", String.valueOf((task.getSendStartTime() - task.getConnectionWaitTime() - task.getConnectionTime()) / 1000f));
            }

            float totalTimeWithQueue = (System.currentTimeMillis() - task.getInQueueTimeMills()) / 1000f;
            logMap.put("totalTimeWithQueue", String.valueOf(totalTimeWithQueue));

            logMap.put("networkInfo", networkInfo);
            logMap.put("taskRequestCount",
                    String.valueOf(task.getRequestCount()));
            logMap.put(
                    "connRequestCount",
                    String.valueOf(task.getConnection() == null ? 0 : task.getConnection().getRequestCount()));
            logMap.put("totalTime", String.valueOf(totalTime / 1000f));
            logMap.put("connTime",
                    String.valueOf(task.getConnectionTime() / 1000f));
            logMap.put("serialTime",
                    String.valueOf(task.getSerializationTime() / 1000f));
            // -1 means no encoding time was recorded, as when buildRequest did not run for this
            // task.
            logMap.put("encodeTime",
                    String.valueOf(task.getEncodeTime() > 0 ? task.getEncodeTime() / 1000f : -1L));
            logMap.put("serviceTime",
                    String.valueOf(task.getServiceTime() / 1000f));
            logMap.put("sendTime",
                    String.valueOf(task.getSendTime() / 1000f));
            logMap.put("receiveTime",
                    String.valueOf(task.getReceiveTime() / 1000f));
            logMap.put("deserialTime",
                    String.valueOf(task.getDeserializationTime() / 1000f));
            logMap.put("gatewayTime",
                    responseGatewayTime);
            logMap.put("gatewayRegion",
                    responseGateRegion);
            logMap.put(
                    "requestSize",
                    String.valueOf(task.getRequestData() == null ? 0 : task
                            .getRequestData().length));
            logMap.put("responseSize", "" + task.getResponseLength());

            logMap.put("isCustomSerialized", task.getSerializedRequestBodyData() == null ? "0" : "1");

            // The default is a TCP response from the server. A cache hit switches to memory or
            // disk cache, and an on-road task overrides both with onroad.
            String location = "server";
            String channel = "tcp";
            if (task.isFromCache()) {
                // Only MEM_AND_DISK is labelled diskCache; a null or any other cache location is
                // logged as memoryCache.
                if (task.getCacheLocation() != null
                        && task.getCacheLocation() == CacheConfig.CacheLocation.MEM_AND_DISK)
                    location = "diskCache";
                else
                    location = "memoryCache";
                channel = "cache";
            }

            if (task.isOnLoad()) {
                location = "onRoadCache";
                channel = "onroad";
            }
            logMap.put("responseFrom", location);
            logMap.put("requestChannel", channel);
            if (response != null) {
                logMap.put("responseCode", response.getResponseState());
                logMap.put("responseErrorCode",
                        "" + response.getErrorCode());
                if (!TextUtils.isEmpty(response.getErrorInfo())) {
                    logMap.put("responseErrorInfo", response.getErrorInfo());
                }
                logMap.put("errorCodeFromServer", response.errorCodeFromServer != null ?
                        String.valueOf(response.errorCodeFromServer.getValue()) : "0");
            }
            // A cached time of -1 means none; any other value is converted from milliseconds to
            // seconds.
            if (response != null && response.getCachedTime() != -1) {
                logMap.put("cachedTime",
                        String.valueOf(response.getCachedTime() / 1000f));
            }
            logMap.put("isUTF8", isUTF8Str);
            logMap.put("retried", task.isRetried() ? "1" : "0");
            logMap.put("isCancelled", task.isCanceled() ? "1" : "0");
            logMap.put("antiBot", task.shouldAntiBot() ? "1" : "0");
            logMap.put("authFailed", task.shouldAuthFailed() ? "1" : "0");
            String strTraceID = requestEntity.getTraceID();
            // Falls back to the response's trace ID only when the request has none and a response
            // exists.
            logMap.put(
                    "traceID",
                    TextUtils.isEmpty(strTraceID) && response != null ? response.getTraceId() : strTraceID);
            logMap.put("tripTraceID", requestEntity.getTripTraceId());
            logMap.put("extention",
                    CookieManager.getInstance().getExtentionStr(task.getBusinessCode()));
            // aliveTime comes from the SOTP connection itself when one is still attached, and
            // otherwise from the value stored on the task.
            if (task.getConnection() != null
                    && task.getConnection() instanceof SOTPConnection) {
                logMap.put("aliveTime",
                        ((SOTPConnection) task.getConnection()).getConnectAliveTime());
            } else {
                logMap.put("aliveTime", ""
                        + task.getConnectAliveTime());
            }
            logMap.put("connectionID", ""
                    + task.getConnectionID());
            logMap.put("clientIp", CookieManager.getInstance().getClientSourceIP());
            // The API version tag always carries the fixed suffix "_0805".
            logMap.put("apiVersion", task.getApiVersion() + "_0805");

            logMap.put("acceleration",
                    task.getConnectionType() != null
                            && task.getConnectionType() == AsyncConnection.ConnectionType.AKAMAIM ? "1"
                            : "0");
            // Every address that was tried is listed, each followed by a comma.
            if (task.getUsedAddress() != null) {
                StringBuilder strBuild = new StringBuilder();
                for (String ip : task.getUsedAddress()) {
                    strBuild.append(ip + ",");
                }
                logMap.put("usedAddress", strBuild.toString());
            }
            logMap.put("traceIDForGateway", task.getTraceIDV2());

            if (requestEntity != null)
                logMap.put("encodingType", String.valueOf(requestEntity.getCommEncodingType().ordinal() - 1));

            if (task.getRequestDataBean() != null) {
                logMap.put("processCodeReq", "" + task.getRequestDataBean().dataHandleType);
            }

            if (task.getResponseDataBean() != null) {
                logMap.put("processCodeResp", "" + task.getResponseDataBean().getDataHandleType());
                logMap.put("decodeTime", "" + task.getResponseDataBean().getDataHandleTypeTime());
            }

            logMap.put("sotpQueueVersion", CommConfig.getSotpQueueV3Enable() ? "v3" : "v2");

            logMap.put("responsePoolThreadCount", "" + SOTPClient.getInstance().getCurrentResponsePoolThreadCount());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.eWithUBT("log logRequest error", e);
        }

        // Caller-supplied extra log info is added after the built-in tags and replaces any
        // built-in tag with the same key.
        if (requestEntity.getLogExtInfo() != null) {
            logMap.putAll(requestEntity.getLogExtInfo());
        }
        // Test steps are joined in order, each followed by a dash.
        if (task.testSteps != null) {
            StringBuilder sb = new StringBuilder();
            for (String step : task.testSteps) {
                sb.append(step + "-");
            }
            logMap.put("testSteps", sb.toString());
        }

        // The debug print runs before forceUseCellular, ctUniteVersion, requestControlABVersion
        // and qualityType are added, so those tags appear only in the monitor logs.
        printTaskLog("task_finish_tag", logMap);

        // sotpTime in the response's ext log info exposes the total time, in seconds, to the
        // caller.
        if (response != null) {
            response.getExtLogInfo().put("sotpTime", "" + totalTime / 1000f);
        }
        logMap.put("forceUseCellular", task.isForceUseCellular() ? "1" : "0");

        logMap.put("ctUniteVersion", "1");

        logMap.put("requestControlABVersion", CTNetworkControlConfig.getInstance().getABVersion());
        if (NqeManger.getInstance().isReady()) {
            logMap.put("qualityType", "" + NqeManger.getInstance().getLastQuality());
        }

        // For the one merged service code, the whole tag map is copied into the response with a
        // sotp_ prefix, and the separate success metric and success replay are skipped. Failures
        // are still logged.
        boolean isNeedMerge = needMergeUBTLog(task.getBusinessCode());
        if (isNeedMerge) {
            mergeUBTData(logMap, response);
        }

        //计算时间
        double pf_time = 0d;
        ResponseDataBean bean = task.getResponseDataBean();
        if (bean != null) {
            // Gateway time arrives in seconds and is converted to milliseconds, so netWorkTaskTime
            // is receive time minus server-side time; 400 ms received with 0.15 s at the gateway
            // gives 250.
            pf_time = bean.getGatewayTimeDouble() * 1000.0d;
        }
        double netWorkTaskTime = task.getReceiveTime() - pf_time;

        // Each task produces exactly one outcome metric: cancel, success (task success and no
        // server code 1), or fail.
        if (task.isCanceled()) {
            CommLogUtil.logMonitor("o_task_cancel", totalTime / 1000f, logMap);
        } else {
            //成功：task success 、服务端success 、ubt success
            if (task.isSuccess() && !taskResponseIsFail(task)) {
                if (!isNeedMerge) {
                    //ubt 不聚合，需要单独显示 task 的 win 率
                    CommLogUtil.logMonitor("o_task_success", totalTime / 1000f,
                            logMap);
                    replayTrace(logMap, response, true);
                }
                NqeManger.getInstance().reportSOTPRequest(true, netWorkTaskTime);
            } else      //失败
            {
                float failTime = totalTime / 1000f;
                CommLogUtil.logMonitor("o_task_fail", failTime,
                        logMap);
                replayTrace(logMap, response, false);

                reportMalfunction(logMap, task, failTime);

                // The network quality estimator receives every outcome that was not cancelled,
                // including merged successes.
                NqeManger.getInstance().reportSOTPRequest(false, netWorkTaskTime);
            }
        }
        // Tasks with a caller-serialized body have their thread state removed by token once they
        // are logged.
        removeTaskForCustomerSerializedData(task);

        logToFlipper(task, requestEntity, response, logMap, responseGatewayTime);

        return totalTime;
    }

    /**
     * 服务端返回码为 1 时视为业务失败
     */
    private static boolean taskResponseIsFail(Task task) {
        // A null task or a missing response bean counts as not failed. Only server code 1 counts
        // as a business failure here, so other non-zero codes on a successful task are counted as
        // success in the metrics.
        if (task != null) {
            if (task.getResponseDataBean() != null && task.getResponseDataBean().getResponseCode() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing while the malfunction center is disabled. subtype is "client" unless the
     * response bean carries server code 1, in which case it is "server". A null task reports with
     * empty attributes.
     */
    private static void reportMalfunction(Map<String, String> tagMap, Task task, Number duration) {
        if (!CTMalfunctionCenter.INSTANCE.isEnable()) {
            return;
        }
        String domain = "Network";
        Map<String, String> errorAttrs = Collections.emptyMap();
        if (task != null) {
            String subType = "client"; //server client
            errorAttrs = new HashMap<>();
            errorAttrs.put("subtype", subType);
            ResponseDataBean response = task.getResponseDataBean();
            if (response != null && response.getResponseCode() == 1) {
                subType = "server";
                errorAttrs.put("subtype", subType);
            }
        }
        CTMalfunctionCenter.INSTANCE.collect("o_task_fail", duration, domain, errorAttrs, tagMap);
    }

    /**
     * Sends a replay record only when the base info provider exists and is collecting. The from
     * value is fixed, and networkId is added only for successes.
     */
    private static void replayTrace(Map<String, String> tagMap, BusinessResponseEntity response, boolean isSuccess) {
        if (tagMap == null) {
            return;
        }
        BaseInfoProvider provider = FoundationLibConfig.getBaseInfoProvider();
        if (provider == null) {
            return;
        }

        if(!provider.replayCollecting()) {
            return;
        }

        String serviceCode = (String)tagMap.get("businessCode");
        // These two service codes and tag maps whose requestChannel is cache are never sent to
        // replay collection.
        if("95000001".equals(serviceCode) || "95000000".equals(serviceCode)) {
            return;
        }
        String isCache = (String)tagMap.get("requestChannel");
        if("cache".equals(isCache)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type", "network");
        params.put("from", "o_task_success");
        params.put("serviceCode", serviceCode);
        params.put("serviceName", "");
        // The sequence value is derived by SOAHTTPUtil from the tag map.
        params.put("seq", SOAHTTPUtil.getRequestRelativeSeq(tagMap));
        params.put("status", isSuccess);
        if(isSuccess){
            params.put("networkId", tagMap.get("replayTraceID"));
        }
        CollectFoundationDataManager.INSTANCE.accept(params);
    }

    /**
     * Runs only when one of the two debug consoles is enabled, and catches every exception so that
     * reporting never breaks the request path.
     */
    private static void logToFlipper(Task task, BusinessRequestEntity requestEntity
            , BusinessResponseEntity response
            , Map tagMap
            , String responseGatewayTime) {
        if (FlipperBusinessUtil.isTripToolsEnable() || FlipperBusinessUtil.isAppConsoleEnable()) {
            try {
                int error = -1;
                try {
                    // If the fail code description is not a plain integer, the parse fails and
                    // error stays -1.
                    error = Integer.parseInt(Task.getFailCodeDesc(task.getFailType()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String serviceCode = null;
                String token = requestEntity.getToken();

                if (requestEntity.getRequestBean() != null) {
                    serviceCode = requestEntity.getRequestBean().getRealServiceCode();
                }
                byte[] data;
                // A successful task reports the raw JSON string if there is one, else the response
                // bean serialized with fastjson, else a placeholder message. A failed task reports
                // a JSON object with the fail code, exception details and status.
                if (task.isSuccess()) {
                    if (!StringUtil.emptyOrNull(response.responseJsonString)) {
                        data = response.responseJsonString.getBytes();
                    } else if (response.getResponseBean() != null) {
                        //调用方使用 getResponseBean是可以解析的
                        data = JSON.toJSONString(response.getResponseBean()).getBytes();
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("msg", "报文无法解析");
                        data = jo.toJSONString().getBytes();
                    }
                } else {
                    JSONObject jo = new JSONObject();
                    String reason = "";
                    if (task.getException() != null)
                        reason = ExceptionUtil.getExceptionDetailInfor(task.getException());
                    jo.put("errorCode", Task.getFailCodeDesc(task.getFailType()));
                    jo.put("errorReason", reason);
                    // In this branch isSuccess is false, so status can only be CANCLE for
                    // cancelled tasks or FAIL.
                    jo.put("status", task.isCanceled() ? "CANCLE" : (task.isSuccess() ? "SUCCESS" : "FAIL"));
                    data = jo.toJSONString().getBytes();
                }

                // The business-unit cookie is looked up by service code and then used to fetch the
                // extension cookies for the report.
                String bu = CookieManager.getInstance().getBUCookiesForService(serviceCode);
                Map<String, String> extensionMap = CookieManager.getInstance().getExtentionMap(bu);

                FlipperNetworkReportUtil.reportResponse(token, "SOTP", serviceCode, System.currentTimeMillis(), error, tagMap, extensionMap, responseGatewayTime, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void removeTaskForCustomerSerializedData(Task task) {
        if (task == null) {
            return;
        }
        if (task.getSerializedRequestBodyData() != null) {
            ThreadStateManager.removeThreadState(task.getToken());
        }
    }

    /**
     * Returns an empty string for a null or empty set. Otherwise it strips the surrounding curly
     * braces from the set's toString form, and the result stays empty when that text does not both
     * start and end with them.
     */
    private static String formatIDCIPList(Set<String> idcIPList) {
        String formatIDCIPListStr = "";
        if (idcIPList == null || idcIPList.size() < 1) {
            return formatIDCIPListStr;
        }
        try {
            String ipListStr = idcIPList.toString();
            if (TextUtils.isEmpty(ipListStr)) {
                formatIDCIPListStr = "";
            } else if (ipListStr.startsWith("{") && ipListStr.endsWith("}")) {
                formatIDCIPListStr = ipListStr.substring(1, ipListStr.length() - 1);
            }
        } catch (Exception e) {
            LogUtil.e("Executors", "formatIDCIPList", e);
        }
        return formatIDCIPListStr;
    }

    /**
     * Only one service code has its log merged into the response.
     */
    private static boolean needMergeUBTLog(String businessCode) {
        //目前merge 的 code 只有 95000001
        if ("95000001".equals(businessCode))
            return true;
        return false;
    }

    /**
     * The sotp_ prefix keeps these tags apart from caller keys, but it overwrites any ext log
     * entry that already has the same prefixed key. Nothing happens when the response is null or
     * the tag map is empty.
     */
    private static void mergeUBTData(HashMap<String, String> tagMap, BusinessResponseEntity response) {
        Map<String, String> map = new HashMap<>();
        try {
            if (null != tagMap && tagMap.size() > 0) {
                //防止调用方有重复的 key，这里加个 sotp_ 的前缀
                Set<Map.Entry<String, String>> entrySet = tagMap.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    map.put("sotp_" + entry.getKey(), entry.getValue());
                }
            }
            if (null != response && !map.isEmpty()) {
                Map<String, String> extLogInfo = response.getExtLogInfo();
                extLogInfo.putAll(map);
            }
        } catch (Exception e) {
            LogUtil.e("Executors", "mergeUBTData exception", e);
        }
    }

    /**
     * Logged as failTypeCode in place of the task's own code when a connection failure happened at
     * the DNS stage.
     */
    private static final String DNS_ERROR_CODE = "(-214)";

    //当一次连接失败发生在dns阶段，记录在task中的错误码要展示为(-214)
    private static String formatConnectionErrorCode(Task task) {
        if (task == null) {
            return "";
        }
        // For any fail type other than CONNECTION_FAIL, the task's own code is returned unchanged;
        // a null task gives an empty string.
        String errorCode = task.getFailTypeCode();
        if (TaskFailEnum.CONNECTION_FAIL == (task.getFailType())) {
            if (SocketFactory.isLatestConnectionDNSError()) {
                errorCode = DNS_ERROR_CODE;
            }
        }
        return errorCode;
    }

    private static void logInvalidCid(String newClientID, String oldClientID, String deviceID) {
        try {
            // An ID counts as invalid when it is empty, is not 20 characters long, or has "0" as
            // its tenth character (substring 9 to 10).
            if (StringUtil.emptyOrNull(newClientID) || newClientID.length() != 20 || newClientID.substring(9, 10).equals("0")) {
                Map<String, String> metaMap = new HashMap<>();
                metaMap.put("cid", newClientID);
                metaMap.put("currentClientID", oldClientID);
                metaMap.put("deviceID", deviceID);
                UBTLogUtil.logMetric("app_cid_invalid", 1, metaMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the network config switch allows it, and swallows any exception. Request
     * broadcasts carry 1 under the isReq key; replies carry 2 plus the error flag (1 when the SOTP
     * client reported an error, 0 otherwise).
     */
    private static void sendBroadCase(boolean isReq, int isError) {
        try {
            if (!NetworkConfigUtil.enableBroadCase()) {
                return;
            }
            Intent intent = new Intent("DEVICE_INFO_REQ_NOTIFY");
            String KEY_BRO_ACTION = "bbd1";
            String KEY_BRO_ISREQ = "bbde";
            String KEY_BRO_TIME = "bbdt";
            String KEY_BRO_ERROR = "bbdf";
            String KEY_BRO_SYS_ERR_CODE = "bbdc";

            String TYPE_DEV_INFO = "1";
            // The numeric extras are parsed from string literals, so the action is the int 1 and
            // the request marker is the int 1 or 2. The time extra is sent as a string.
            intent.putExtra(KEY_BRO_ACTION, Integer.parseInt(TYPE_DEV_INFO));
            intent.putExtra(KEY_BRO_ISREQ, isReq ? Integer.parseInt("1") : Integer.parseInt("2"));
            intent.putExtra(KEY_BRO_TIME, String.valueOf(System.currentTimeMillis()));
            intent.putExtra(KEY_BRO_ERROR, 0);
            if (!isReq) {
                intent.putExtra(KEY_BRO_SYS_ERR_CODE, isError);
            }
            FoundationContextHolder.getContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain holder whose public fields mirror a nested JSON shape: a response status that holds a
     * list of extensions, each with an Id and a Value.
     */
    public static class ReplayTraceBean {
        public ResponseStats ResponseStatus;

        public static class ResponseStats {
            public List<Ext> Extension;

            public static class Ext {
                public String Id;
                public String Value;
            }
        }
    }
}
