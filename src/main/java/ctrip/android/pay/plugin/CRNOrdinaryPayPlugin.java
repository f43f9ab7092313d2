/*
 * Runs an ordinary payment requested from a CRN page and reports its outcome through the CRN
 * callback given at construction. execPay turns the ReadableMap into JSON, tags it with caller 3,
 * records isClosePay, and starts a CtripPayTask whose result comes back to onCallback. onCallback
 * maps the result status to a CRN success or failure map. It invokes the callback only for the
 * statuses it recognises. isClosePay is written by execPay before the task starts, and it decides
 * whether some cancel and failure cases are reported at all.
 */
package ctrip.android.pay.plugin;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.business.viewmodel.PayErrorMonitorUtil;
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient;
import ctrip.android.pay.foundation.server.model.PayMonitorError;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.openapi.CtripPayTask;
import ctrip.android.pay.view.PayUtil;
import ctrip.android.pay.view.utils.CRNPayUtil;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.service.clientinfo.ClientID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe：处理CRN业务上的渠道支付
 **/
public class CRNOrdinaryPayPlugin {

    private Callback callback;
    private String function;

    public CRNOrdinaryPayPlugin(String functionValue, Callback callBack) {
        function = functionValue;
        callback = callBack;
    }

    /**
     * A null map does nothing. If conversion yields null, a monitor error is sent and the CRN
     * callback is never invoked.
     */
    public void execPay(final Activity activity, ReadableMap readableMap) {
        if (readableMap != null) {
            JSONObject extendJson = CRNPayUtil.INSTANCE.parseMapToJson(readableMap);
            if (extendJson == null) {
                PayFoundationSOTPClient.INSTANCE.sendMonitorErrorLogService(PayErrorMonitorUtil.INSTANCE.buildPayMonitorErrorModel(0, "", "", "", PayMonitorError.PAY_JSON_EMPTY, "", "", ClientID.getClientID(), "", 2));
                return ;
            }
            try {
                // If put throws, isClosePay is not read and keeps its previous value, false unless
                // an earlier call on this instance changed it.
                extendJson.put("caller", 3);
                isClosePay = extendJson.optBoolean("isClosePay", false);
            } catch (JSONException e) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_execPay_error");
            }
            CtripPayTask task = new CtripPayTask(activity);
            task.ordinaryPay(extendJson.toString(), onCallback);

        }
    }

    /**
     * Read by onCallback, so it has to be set in execPay before the pay task reports back.
     */
    private boolean isClosePay = false;

    private IPayCallback onCallback = new IPayCallback() {
        @Override
        public void onCallback(String payResultJsonStr) {
            WritableNativeMap result = null;
            JSONObject payResultJson = null;
            try {
                payResultJson = new JSONObject(payResultJsonStr);
            } catch (JSONException e) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_crn_result_jsonError");
                return;
            }
            // Missing keys default to -1, so a result without resultStatus falls into the -1
            // branch, and one without errorCode counts as below 100.
            int resultStatus = payResultJson.optInt("resultStatus", -1);
            int errorcode = payResultJson.optInt("errorCode", -1);
            PayLogUtil.payLogDevTrace("o_pay_crn_result_Status", resultStatus + "");
            // Statuses 0 and 1 both count as success. -2 and -3 always answer, while -4 answers
            // only when isClosePay is set. Any other status leaves result null, so no callback is
            // sent.
            switch (resultStatus) {
                case 0:
                case 1:
                    result = CRNPluginManager.buildSuccessMap(function);
                    break;
                case -3:
                    result = CRNPluginManager.buildFailedMap(-3, function, "pay cancel");
                    break;
                case -4:
                    if (isClosePay) {//从CRN页编排过来的。需要回调取消
                        result = CRNPluginManager.buildFailedMap(-4, function, "third pay cancel");
                    }
                    break;
                // Example: status -1 with errorCode 120 closes the pay activity and reports
                // failure. With errorCode 50 and isClosePay false, result stays null and nothing
                // is sent back.
                case -1:
                    if (errorcode >= 100) {
                        goFinishPayActivity();
                        result = CRNPluginManager.buildFailedMap(resultStatus, function, "pay failed");
                    } else {
                        if (isClosePay) {//从CRN页编排过来的。需要回调取消
                            result = CRNPluginManager.buildFailedMap(resultStatus, function, "pay failed");
                        }
                    }
                    break;
                case -2:
                    result = CRNPluginManager.buildFailedMap(-2, function, "pay failed");
                    break;
                default:
                    break;
            }
            if (result != null) {//进行CRN引导页关闭后的回调
                invokeCallback(payResultJson, result);
            }
        }
    };

    private void invokeCallback(JSONObject jsonObject, WritableNativeMap result) {
        CRNPayUtil.INSTANCE.invokeCallback(callback, result, jsonObject);

    }

    /**
     * Static, so it can be called without an instance; it only delegates to
     * PayUtil.closePayActivity.
     */
    public static void goFinishPayActivity() {
        PayUtil.closePayActivity();
    }


}
