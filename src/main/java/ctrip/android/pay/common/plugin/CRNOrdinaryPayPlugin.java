/*
 * Passes an ordinary payment request from a React Native caller to the native pay flow, then
 * reports the outcome back. An instance keeps the caller's function name and callback. execPay
 * turns the parameter map into JSON, tags it with caller 3 and starts a CtripPayTask with the
 * shared onCallback listener. When the task answers, onCallback parses the result, maps
 * resultStatus to a success or failure map that names the stored function, and passes that map and
 * the full result to the stored callback.
 */
package ctrip.android.pay.common.plugin;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.business.viewmodel.PayErrorMonitorUtil;
import ctrip.android.pay.common.util.CRNPayCommonUtil;
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient;
import ctrip.android.pay.foundation.server.model.PayMonitorError;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.openapi.CtripPayTask;
import ctrip.android.pay.view.PayUtil;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.crn.utils.ReactNativeJson;

import org.json.JSONException;
import org.json.JSONObject;

public class CRNOrdinaryPayPlugin {
    private String function;
    private Callback callback;
    public CRNOrdinaryPayPlugin(final String function, final Callback callback){
        this.function = function;
        this.callback = callback;
    }

    public void execPay(Activity activity, ReadableMap param) {
        // A null map is ignored, so the callback is never invoked for it.
        if (param == null) {
        } else {
            JSONObject jsonObject = ReactNativeJson.convertMapToJson(param);

            if (jsonObject == null) {
                // A failed conversion is only reported as PAY_JSON_EMPTY with the client ID. No
                // task starts and the callback gets no answer.
                PayFoundationSOTPClient.INSTANCE.sendMonitorErrorLogService(PayErrorMonitorUtil.INSTANCE.buildPayMonitorErrorModel(0,"","",
                        "",PayMonitorError.PAY_JSON_EMPTY,"","", ClientID.getClientID(),"",2));
            } else {
                //添加调用来源标记
                try{
                    // If adding the tag throws, the exception is only logged and the payment still
                    // starts without the tag.
                    jsonObject.put("caller", 3);
                }catch (JSONException e){
                    PayLogUtil.logExceptionWithDevTrace(e,"o_pay_execPay_error");
                }
                CtripPayTask task = new CtripPayTask(activity);
                // onCallback is an instance field, so the task's answer is tied to this instance's
                // function name and callback.
                task.ordinaryPay(jsonObject.toString(), onCallback);
            }
        }
    }

    /**
     * Static, because closing the pay screen needs no instance state.
     */
    public static void goFinishPayActivity() {
        PayUtil.closePayActivity();
    }

    private IPayCallback onCallback = new IPayCallback() {

        @Override
        public void onCallback(String resultjson) {
            JSONObject resultJson;
            try {
                // A result string that is not valid JSON is logged and dropped, and the callback
                // is never invoked.
                resultJson = new JSONObject(resultjson);
            } catch (JSONException e) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_crn_result_jsonError");
                return;
            }

            // A missing resultStatus defaults to -1, which then takes the "pay failed" branch.
            int resultStatus = resultJson.optInt("resultStatus", -1);
            int errorCode = resultJson.optInt("errorCode", -1);
            PayLogUtil.payLogDevTrace("o_pay_crn_result_Status", "" + resultStatus);

            WritableNativeMap resultInfo = null;
            // Statuses 0 and 1 both count as success, and -1 and -2 both become "pay failed". For
            // example, -3 gives a failed map with status -3 and "pay cancel". Any unlisted value,
            // such as -5, leaves resultInfo null, so the caller gets no answer.
            switch (resultStatus) {
                case -1:
                    resultInfo = CRNPluginManager.buildFailedMap(resultStatus, function, "pay failed");
                    break;
                case 0:
                case 1:
                    resultInfo = CRNPluginManager.buildSuccessMap(function);
                    break;
                case -6:
                    resultInfo = CRNPluginManager.buildFailedMap(resultStatus, function, "rapid pay cancel");
                    break;
                case -2:
                    resultInfo = CRNPluginManager.buildFailedMap(resultStatus, function, "pay failed");
                    break;
                case -3:
                    resultInfo = CRNPluginManager.buildFailedMap(resultStatus, function, "pay cancel");
                    break;
                case -4:
                    resultInfo = CRNPluginManager.buildFailedMap(resultStatus, function, "third pay cancel");
                    break;
            }
            if (resultInfo != null) {
                invokeCallback(resultJson, resultInfo);
            }
        }
    };


    /**
     * Hands the stored callback, the status map and the parsed result JSON to CRNPayCommonUtil,
     * which sends the reply.
     */
    private void invokeCallback(final JSONObject jsonObject, final WritableNativeMap resultInfo) {
        CRNPayCommonUtil.INSTANCE.invokeCallback(this.callback, resultInfo, jsonObject);
    }
}
