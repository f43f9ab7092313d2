/*
 * Starts an ordinary payment from a hybrid page's JSON pay info and turns the payment result into
 * navigation. callPayV3 parses the JSON and builds trace fields, then startPay stamps a caller
 * marker and hands the JSON to CtripPayTask.ordinaryPay. The result goes either to the callback
 * given to the constructor or to onCallback. onCallback maps resultStatus to a success, failure or
 * cancel URL held by H5OrdinaryPayUrl, appends result fields as query parameters and opens the URL
 * through the base class. The base class's openUrl first offers each URL to callbackV3, so a
 * callback registered by callPayV3 receives the finished URL instead of it being opened.
 */
package ctrip.android.pay.view.component;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pay.business.initpay.H5PayEntryParser;
import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.foundation.util.PayCommonUtil;
import ctrip.android.pay.foundation.util.PayFileLogUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.openapi.CtripPayTask;
import ctrip.android.pay.view.sdk.ordinarypay.H5OrdinaryPayUrl;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class H5OrdinaryPayAdapter extends H5PayBaseAdapter {
    /**
     * When non-null, this callback receives the raw payment results and onCallback is bypassed, so
     * no result URL is built.
     */
    private IPayCallback mH5OrdinaryCallback = null;
    private boolean mIsH5Callback = false;
    /**
     * Set by callPayV3; once it is non-null, callbackV3 forwards result URLs here.
     */
    private IPayCallback mCcallbackV3 = null;

    public H5OrdinaryPayAdapter(Activity activity, IPayCallback callback) {
        super(activity);
        mH5OrdinaryCallback = callback;
    }

    public void callPayV3(String payInfo, IPayCallback iCallback) {
        // Empty input returns before the callback is stored; the callback is stored before
        // parsing, so malformed JSON still leaves it registered.
        if (TextUtils.isEmpty(payInfo)) return;
        mCcallbackV3 = iCallback;
        JSONObject payInfoJson;
        try {
            payInfoJson = new JSONObject(payInfo);
        } catch (JSONException exception) {
            PayLogUtil.payLogDevTrace("o_pay_hybrid_excutePay_exception", exception.getMessage());
            return;
        }
        String orderId = payInfoJson.optString("orderId", "");
        String requestId = payInfoJson.optString("requestId", "");
        String merchantId = payInfoJson.optString("merchantId", "");
        HashMap<String, String> logtraceMap = H5PayEntryParser.INSTANCE.getLogTraceMap(orderId, requestId, merchantId);
        startPay(payInfoJson, logtraceMap);
    }

    @Override
    public boolean callbackV3(String result) {
        // Returns true only when it consumed the URL, which tells openUrl in the base class not to
        // open the URL itself.
        if (!TextUtils.isEmpty(result) && mCcallbackV3 != null) {
            mCcallbackV3.onCallback(result);
            return true;
        }
        return false;
    }

    /**
     * common go to general payment
     */
    private void startPay(JSONObject payInfo, HashMap<String, String> tempLogTraceMap) {
        try {
            // The caller value sent to the payment task depends on mIsH5Callback: 4 when it is
            // set, 2 otherwise.
            if (mIsH5Callback) {
                payInfo.put("caller", 4);
            } else {
                payInfo.put("caller", 2);
            }
        } catch (JSONException e) {
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog("HYBRID_LOG_TAG | HYBRID_LOG_TAG | excuteOrdinaryPay Exception--"
                    + PayCommonUtil.INSTANCE.getErrorInfoFromThrowable(e));
            PayLogUtil.payLogDevTrace("o_pay_hybrid_excuteOrdinaryPay_exception", e.getMessage());
            return;
        }
        // Merged before the task starts, so later logTrace calls from onCallback carry the fields
        // built in callPayV3.
        mLogTraceMap.putAll(tempLogTraceMap);
        CtripPayTask payTask = new CtripPayTask(buActivity);
        IPayCallback callback = mH5OrdinaryCallback != null ? mH5OrdinaryCallback : onCallback;
        payTask.ordinaryPay(payInfo.toString(), callback);
    }

    private IPayCallback onCallback = new IPayCallback() {

        @Override
        public void onCallback(String result) {
            JSONObject resultJSON;
            try {
                resultJSON = new JSONObject(result);
            } catch (JSONException e) {
                logTrace("o_pay_hybrid_to_pay_error", e.getMessage());
                return;
            }

            // A missing or non-numeric resultStatus reads as -1 and is therefore handled as a
            // failure.
            int resultStatus = resultJSON.optInt("resultStatus", -1);

            String toFinalURL = "";
            PayLogUtil.payLogDevTrace("o_pay_hybrid_to_pay_result_Status", resultStatus + "");
            // Statuses with no case, such as 2 or -5, leave toFinalURL empty, so nothing is opened
            // and only the status trace above is written.
            switch (resultStatus) {
                case -6:
                case -4:
                    toFinalURL = H5OrdinaryPayUrl.INSTANCE.getRback();
                    logTrace("o_pay_hybrid_to_third_pay_cancel", toFinalURL);
                    break;
                case -3://call payment cancel
                    logTrace("o_pay_hybrid_to_pay_cancel", H5OrdinaryPayUrl.INSTANCE.getFrom());
                    // Cancel navigates straight back through goBack, which skips an empty URL, and
                    // bypasses jumpToNextPage, so here the URL holder is neither cleared nor the
                    // pay activity finished.
                    goBack(H5OrdinaryPayUrl.INSTANCE.getFrom());
                    break;
                case -2://call payment failed
                case -1:
                    toFinalURL = H5OrdinaryPayUrl.INSTANCE.getEback();
                    logTrace("o_pay_hybrid_to_pay_failed", toFinalURL);
                    break;
                case 0://success
                case 1:
                    toFinalURL = H5OrdinaryPayUrl.INSTANCE.getSback();
                    logTrace("o_pay_hybrid_to_pay_success", toFinalURL);
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(toFinalURL)) {
                String payResultURL = buildPayResultParam(toFinalURL, resultJSON);
                if (!Env.isProductEnv()) {
                    PayFileLogUtil.INSTANCE.payFileWritePaymentLog("HYBRID_LOG_TAG | finalURL：" + payResultURL);
                }
                logTrace("o_pay_hybrid_to_pay_finalURL", payResultURL);
                jumpToNextPage(null, payResultURL);
            }
        }
    };

    /**
     * Example: URL done with resultStatus 0 and orderId 42 yields done?resultStatus=0&orderId=42,
     * and URL done?a=1 yields done?a=1&resultStatus=0&orderId=42. The remaining fields follow in a
     * fixed order after resultStatus.
     */
    private String buildPayResultParam(String payResultURL, JSONObject resultJSON) {
        if (TextUtils.isEmpty(payResultURL) || resultJSON == null) {
            return "";
        }
        if (!Env.isProductEnv()) {
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog("HYBRID_LOG_TAG | buildPayResultParam：" + payResultURL);
        }
        StringBuilder lastParam = new StringBuilder();
        lastParam.append(H5PayUtil.buildLastSymbolForURL(payResultURL));

        // resultStatus is always appended, reading -1 when absent.
        lastParam.append("resultStatus=").append(resultJSON.optInt("resultStatus", -1));
        stringParamBuilder(resultJSON, lastParam, "orderId");
        stringParamBuilder(resultJSON, lastParam, "payType");
        stringParamBuilder(resultJSON, lastParam, "billNo");
        stringParamBuilder(resultJSON, lastParam, "errorCode");
        stringParamBuilder(resultJSON, lastParam, "errorMessage");
        stringParamBuilder(resultJSON, lastParam, "extData");
        return payResultURL + lastParam.toString();
    }

    /**
     * Missing or empty values are left out; present values are appended URL-encoded.
     */
    private void stringParamBuilder(JSONObject resultJSON, StringBuilder lastParam, String key) {
        String value = resultJSON.optString(key);
        if (!TextUtils.isEmpty(value)) {
            lastParam.append("&").append(key).append("=").append(Uri.encode(value));
        }
    }
}
