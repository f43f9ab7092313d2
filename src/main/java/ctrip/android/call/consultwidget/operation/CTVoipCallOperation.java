/*
 * Starts an outgoing VoIP call on a pool thread from a parameter map. The destination type selects
 * how the callee number and dialing page style are prepared. A SIP id then comes from the
 * per-account cache, or from a synchronous request when nothing is cached. With both in hand, the
 * call kit is initialized and the dial request is sent with a payload of call, app and user data.
 * Every outcome reaches the caller's listener through postAsyncCallResult, which can show a toast
 * and then cancels the shared task. The listener and task fields belong to the most recent
 * doVoipCall.
 */
package ctrip.android.call.consultwidget.operation;

import android.app.Activity;
import android.text.TextUtils;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.BusObject;
import ctrip.android.call.bean.CallType;
import ctrip.android.call.bean.DestinationType;
import ctrip.android.call.bean.VoipCallResult;
import ctrip.android.call.consultwidget.manager.CTCallManager;
import ctrip.android.call.manager.CallNumberManager;
import ctrip.android.call.manager.CtripCallAccountManager;
import ctrip.android.call.request.SetP2PData;
import ctrip.android.call.util.CallResultMessageSpliceUtil;
import ctrip.android.call.util.CallTrace;
import ctrip.android.call.util.ToastUtil;
import ctrip.android.call.util.VoIPCTKVStorageUtil;
import ctrip.android.call.util.VoipCallThreadPool;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.login.CtripLoginManager;
import ctrip.business.util.CTPrivacyUtils;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.threadUtils.ThreadUtils;
import ctrip.voip.callkit.manager.CallManager;
import ctrip.voip.uikit.plugin.VoipDialingPageUIStyle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Holds one call attempt at a time: each doVoipCall replaces both fields, so the checks and
 * cancellation act on the latest attempt only.
 */
public class CTVoipCallOperation {

    /**
     * May be null, in which case results are dropped after any toast is shown.
     */
    private BusObject.AsyncCallResultListener resultListener;
    private FutureTask<Boolean> futureTask;

    /**
     * Returns right after the parameter check. The work runs on the cached thread pool, and
     * outcomes arrive only through resultListener. params[0] must be a Map with String values; a
     * wrong type fails a cast inside the task, and the catch reports it as a parameter error.
     */
    public void doVoipCall(final Activity activity, BusObject.AsyncCallResultListener resultListener, final Object... params) {
        this.resultListener = resultListener;

        // This early error reports straight to the listener on the caller's thread, because no
        // task exists yet and postAsyncCallResult would drop the result.
        if (params == null || params.length < 1) {
            //连接信息参数错误
            if (resultListener != null)
                resultListener.asyncCallResult("", CallResultMessageSpliceUtil.spliceVoipCallResultMessage(null, VoipCallResult.VOIP_CALL_RESPONSE_PARAM_ERROR));
            CallTrace.traceVoIPConditionCheckFailed(null, VoipCallResult.VOIP_CALL_RESPONSE_PARAM_ERROR.message,null,null);
            return;
        }
        futureTask = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String calleeNumber = null;
                String traceContent = null;
                String pageId = null;
                String channelNumber = null;
                String uiStyle = null;
                try{
                    //获取参数
                    Map map = (Map) params[0];
                    String destinationType = (String)map.get("destinationType");
                    String destinationNumber =(String) map.get("destinationNumber");
                    String businessName = (String)map.get("businessName");
                    channelNumber = (String)map.get("channelNumber");
                    traceContent = (String)map.get("traceContent");
                    pageId = (String)map.get("pageId");
                    String toUserAvatar = (String)map.get("toUserAvatar");
                    String toUserName = (String)map.get("toUserName");
                    String extData = (String)map.get("extData");
                    String traceId = (String)map.get("traceId");
                    String toUserId = (String)map.get("toUserId");
                    String toAppId = (String)map.get("toAppId");
                    String fromUserName = (String)map.get("fromUserName");
                    String fromUserAvatar = (String)map.get("fromUserAvatar");
                    String content = (String)map.get("content");
                    //用外面传过来的，如果没有自己构造一个
                    final String finalTraceId = TextUtils.isEmpty(traceId) ? CallTrace.createTraceId() : traceId;


                    // An unrecognised destinationType string gives null and ends the attempt as a
                    // parameter error.
                    DestinationType callTypeByStringValue = DestinationType.getCallTypeByStringValue(destinationType);

                    if (callTypeByStringValue==null) {
                        postAsyncCallResult(VoipCallResult.VOIP_CALL_RESPONSE_PARAM_ERROR);
                        CallTrace.traceVoIPConditionCheckFailed(map, VoipCallResult.VOIP_CALL_RESPONSE_PARAM_ERROR.message ,traceContent,pageId);
                        return false;
                    }


                    // Every case that matches fills calleeNumber and uiStyle. Only the service
                    // case replaces channelNumber, with one looked up by businessName; the others
                    // keep the value from the map.
                    switch (callTypeByStringValue) {
                        case DESTINATION_TYPE_TO_CTRIP_SERVICE:
                            //++++++++++++ 拨打客服-携程服务电话
                            calleeNumber = CTCallManager.voipToCtripServicePrepare(businessName, pageId);
                            channelNumber = CTCallManager.getChannelNumberByBusinessName(businessName);
                            uiStyle = VoipDialingPageUIStyle.UI_STYLE_SHOW_DTMF_MENU_WITH_FEEDBACK.value;
                            break;
                        case DESTINATION_TYPE_TO_CUSTOME_SERVICE:
                            // ++++++++ 拨打客服电话
                            calleeNumber = CTCallManager.voipToCustomServicePrepare(destinationNumber, channelNumber, pageId,resultListener);
                            uiStyle = VoipDialingPageUIStyle.UI_STYLE_SHOW_DTMF_MENU_WITH_FEEDBACK.value;
                            break;

                        case DESTINATION_TYPE_TO_CTRIP_AGENT:
                            //++++++++++++ 拨打携程内部IP电话
                            calleeNumber = CTCallManager.voipToCtripAgentPrepare(destinationNumber, pageId, resultListener);
                            uiStyle = VoipDialingPageUIStyle.UI_STYLE_SHOW_DTMF_MENU_WITH_FEEDBACK.value;
                            break;

                        case DESTINATION_TYPE_TO_BUSINESS_TRAVEL:
                            //++++++++++++ 商旅专线
                            calleeNumber = CTCallManager.voipToBusinessTravelPrepare(pageId);
                            uiStyle = VoipDialingPageUIStyle.UI_STYLE_SHOW_DTMF_MENU_WITH_FEEDBACK.value;
                            break;
                        case DESTINATION_TYPE_TO_CUSTOMER_SERVICE_VIP:
                            // ++++++++++++++++ 拨打VIP 客服
                            calleeNumber = CTCallManager.voipToCustomerServiceVIPPrepare(pageId);
                            uiStyle = VoipDialingPageUIStyle.UI_STYLE_SHOW_DTMF_MENU_WITH_FEEDBACK.value;
                            break;
                        default:
                            postAsyncCallResult(VoipCallResult.VOIP_CALL_RESPONSE_PARAM_ERROR);
                            CallTrace.traceVoIPConditionCheckFailed(map, VoipCallResult.VOIP_CALL_RESPONSE_PARAM_ERROR.message ,traceContent,pageId);
                            break;
                    }


                    // A call can go ahead without a callee number when a target app id or user id
                    // is given; only when all three are empty is it reported as a SIP id failure.
                    if (TextUtils.isEmpty(calleeNumber) && TextUtils.isEmpty(toAppId) && TextUtils.isEmpty(toUserId)) {
                        //get sip id failed
                        postAsyncCallResult(VoipCallResult.VOIP_CALL_RESPONSE_GET_SIPID_FAILED);
                        CallTrace.traceVoIPConditionCheckFailed(map, VoipCallResult.VOIP_CALL_RESPONSE_GET_SIPID_FAILED.message ,traceContent,pageId);
                        return false;
                    }

                    // If the task was cancelled in the meantime, for example through
                    // cancelFutureTask, this stops before any SIP work and posts nothing.
                    if (!isFutureTaskRunning()) {
                        return false;
                    }


                    String sipId = null;

                    // SIP credentials are cached per caller key, which is also the key used by
                    // storageUserSipId.
                    final String callerUserId = SetP2PData.getVoipKey();
                    //按账号读SIP
                    sipId = CtripCallAccountManager
                            .getCacheSipIdFromSharedProference(callerUserId);
                    // On a cache miss the id is fetched synchronously on this pool thread and
                    // stored. On a hit the cached id is used now and refreshed in the background,
                    // so a changed id only takes effect on a later call.
                    if (TextUtils.isEmpty(sipId)) {
                        SetP2PData.VoipSipIDResponse responseBean = SetP2PData.doSyncRequest();
                        if (responseBean != null && !TextUtils.isEmpty(responseBean.sipID)) {
                            sipId = responseBean.sipID;
                            String password = responseBean.password;
                            storageUserSipId(callerUserId, sipId, password);
                        }
                    } else {
                        ThreadUtils.runOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                // Without a caller key there is nothing to store the refresh
                                // under, so no request is sent.
                                if (TextUtils.isEmpty(callerUserId)) {
                                    return;
                                }
                                SetP2PData.VoipSipIDRequest sipIDRequest =
                                        new SetP2PData.VoipSipIDRequest(callerUserId);
                                CTHTTPRequest<SetP2PData.VoipSipIDResponse> request =
                                        CTHTTPRequest.buildHTTPRequest(sipIDRequest.getPath(), sipIDRequest, SetP2PData.VoipSipIDResponse.class);
                                CTHTTPClient.getInstance()
                                        .sendRequest(request, new CTHTTPCallback<SetP2PData.VoipSipIDResponse>() {
                                            // Errors are ignored, and the cached id already in use
                                            // stays stored.
                                            @Override
                                            public void onError(CTHTTPError ctHttpError) {

                                            }

                                            @Override
                                            public void onResponse(CTHTTPResponse<SetP2PData.VoipSipIDResponse> ctHttpResponse) {
                                                SetP2PData.VoipSipIDResponse responseBean = ctHttpResponse.responseBean;
                                                // Only a response with a non-empty sipID overwrites
                                                // the cache.
                                                if (responseBean != null
                                                        && !TextUtils.isEmpty(responseBean.sipID)) {
                                                    String sipId = responseBean.sipID;
                                                    String password = responseBean.password;
                                                    storageUserSipId(callerUserId, sipId, password);
                                                }
                                            }
                                        });
                            }
                        });
                    }

                    // Reached when the synchronous request failed or returned no sipID.
                    if (TextUtils.isEmpty(sipId)) {
                        //get sip id failed
                        postAsyncCallResult(VoipCallResult.VOIP_CALL_RESPONSE_GET_SIPID_FAILED);
                        CallTrace.traceVoIPConditionCheckFailed(map, VoipCallResult.VOIP_CALL_RESPONSE_GET_SIPID_FAILED.message ,traceContent,pageId);
                        return false;
                    }

                    // The call kit is set up with this SIP id before makeVoipCall uses it.
                    CTCallManager.callkitManagerInit(activity,sipId);
                    // Many values come straight from the map and may be null; HashMap accepts null
                    // values.
                    Map<String, String> payload = new HashMap<>();
                    payload.put("callType", CallType.CALL_TYPE_VOIP.value);
                    payload.put("destinationNumber", calleeNumber);
                    payload.put("toUserId", toUserId);
                    payload.put("toAppId", toAppId);

                    // Only for this exact callee number does the payload carry the flag to send
                    // the channel number directly.
                    if (!TextUtils.isEmpty(calleeNumber) && calleeNumber.equals("300005")) {
                        payload.put("sendChannelNumberDirectly", "1");
                    }
                    payload.put("channelNumber", channelNumber);
                    payload.put("uiStyle", uiStyle);
                    payload.put("toUserAvatar", toUserAvatar);
                    payload.put("privacyRestrictedMode", String.valueOf(CTPrivacyUtils.privacyRestrictedMode()));
                    // An empty toUserName falls back to the default customer name from
                    // CallNumberManager.
                    payload.put("toUserName", TextUtils.isEmpty(toUserName) ? CallNumberManager.getCtripCustomerName() : toUserName);
                    payload.put("traceContent", traceContent);
                    payload.put("pageId", pageId);
                    payload.put("appId", AppInfoConfig.getAppId());
                    payload.put("appVersion", AppInfoConfig.getAppVersionName());
                    payload.put("appVersionCode", AppInfoConfig.getAppInnerVersionCode());
                    payload.put("userId", CtripLoginManager.getUserModel().userID);
                    payload.put("extData", extData);
                    payload.put("auth", CtripLoginManager.getLoginTicket());
                    payload.put("sendUserInfo", "1");
                    payload.put("traceId", finalTraceId);

                    payload.put("fromUserName", fromUserName);
                    payload.put("fromUserAvatar", fromUserAvatar);


                    // content is added only when non-empty, so an empty string is left out instead
                    // of being sent.
                    if (!TextUtils.isEmpty(content)) {
                        payload.put("content", content);
                    }

                    if (activity instanceof CtripBaseActivity) {
                        ((CtripBaseActivity) activity).setAlwaysCallSuperOnActivityResult(true);
                    }
                    // Sets the trace id on the call manager before dialing so it matches the
                    // traceId in the payload.
                    CallManager.getInstance().setCurrentXCID(finalTraceId);
                    // The call manager reports a plain message, which goes through the String
                    // overload of postAsyncCallResult.
                    CallManager.getInstance().makeVoipCall(activity, payload, new CallManager.CallResultListener() {
                        @Override
                        public void callResult(String errorMessage) {
                            //回调给外面的call方法
                            postAsyncCallResult(errorMessage);
                        }
                    });
                } catch (Exception e) {
                    // Any exception during parsing or setup, including a ClassCastException from a
                    // non-Map or non-String parameter, is reported as a parameter error, with the
                    // exception message sent to the trace.
                    postAsyncCallResult(VoipCallResult.VOIP_CALL_RESPONSE_PARAM_ERROR);
                    CallTrace.traceVoIPConditionCheckFailed(null, VoipCallResult.VOIP_CALL_RESPONSE_PARAM_ERROR.message, e.getMessage(), null);
                }

                return true;
            }
        });

        // The task is stored in the field before it is queued, so the result and cancel checks can
        // see it as soon as it runs.
        VoipCallThreadPool.getCachedThreadPool().execute(futureTask);
    }

    /**
     * True for a task that is queued, running or finished, as long as it was not cancelled.
     */
    public boolean isFutureTaskRunning() {
        return futureTask != null && !futureTask.isCancelled();
    }

    /**
     * Also true when no task was ever created, so results posted before the first doVoipCall are
     * dropped.
     */
    private boolean isFutureTaskCancelled() {
        return futureTask == null || futureTask.isCancelled();
    }

    /**
     * cancel(true) interrupts the pool thread while the task runs; a task that has already
     * finished is left as it is.
     */
    public void cancelFutureTask() {
        if (isFutureTaskRunning())
            futureTask.cancel(true);
    }

    /**
     * Shows a toast on the UI thread for some failures, reports the combined message to the
     * listener, and then cancels the task. When this is called from inside the running task, the
     * cancel succeeds, so a later post from the same run finds the task cancelled and returns
     * early.
     */
    public void postAsyncCallResult(String callResultMsg, VoipCallResult callResultEnum) {
        if (isFutureTaskCancelled())
            return;

        // The toast for this result asks the user to log in before making a network call.
        if (callResultEnum == VoipCallResult.VOIP_CALL_RESPONSE_CTRIP_NO_LOGIN) {

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast("请登录携程，以拨打网络电话");
                }
            });
        } else if (callResultEnum == VoipCallResult.VOIP_CALL_RESPONSE_GET_SIPID_FAILED || callResultEnum == VoipCallResult.VOIP_CALL_RESPONSE_REG_FAILED) {
            // SIP id failures and registration failures share the same network-error toast.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast("网络异常，无法通话，请稍后再试");
                }
            });
        }

        // The listener gets an empty first argument plus a message built from callResultMsg and
        // the enum.
        if (resultListener != null)
            resultListener.asyncCallResult("", CallResultMessageSpliceUtil.spliceVoipCallResultMessage(callResultMsg, callResultEnum));

        cancelFutureTask();
    }


    /**
     * Same as the two-argument form with no extra message.
     */
    public void postAsyncCallResult(VoipCallResult callResultEnum) {
        postAsyncCallResult(null, callResultEnum);
    }

    /**
     * Used for call manager results: the message goes to the listener unchanged, with no toast and
     * no message splicing.
     */
    public void postAsyncCallResult(String errorMessage) {
        if (isFutureTaskCancelled())
            return;

        if (resultListener != null)
            resultListener.asyncCallResult(errorMessage);

        cancelFutureTask();
    }


    /**
     * Writes two entries under "permission_data". One is per caller, keyed by the caller id, and
     * holds caller, SIP id and password. The other is the global current-account entry and holds
     * SIP id and password. Values are joined with semicolons: caller u1, SIP id s1 and password p1
     * store "u1;s1;p1" and "s1;p1".
     */
    private void storageUserSipId(String callerUserId, String sipId, String password) {
        VoIPCTKVStorageUtil.setString("permission_data",
                "new_mysipinfo_" + callerUserId, callerUserId + ";" + sipId + ";" + password);
        // 读写全局目前使用的sipid
        VoIPCTKVStorageUtil.setString("permission_data",
                "new_current_account_sipinfo", sipId + ";" + password);
    }

}
