/*
 * Connects a hybrid H5 page to the ordinary payment flow. A parameter string from excute or
 * callPayV3 becomes pay JSON plus trace fields, gets a caller code, and is handed to
 * CtripPayTask.ordinaryPay. When no callback is given at construction, onCallback reads the result
 * JSON, stores any return URLs in the shared H5OrdinaryPayUrl, picks the URL that fits the result
 * status and opens it with the result added as query parameters. setIsUseH5Callback changes both
 * the parsing and the caller code, so it must be called before excute.
 */
package ctrip.android.pay.common.hybird.h5v2;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pay.business.initpay.H5PayEntryParser;
import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.foundation.util.PayCommonUtil;
import ctrip.android.pay.foundation.util.PayFileLogUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.openapi.CtripPayTask;
import ctrip.android.pay.view.component.H5PayUtil;
import ctrip.android.pay.view.sdk.ordinarypay.H5OrdinaryPayUrl;
import ctrip.android.view.h5v2.view.H5Fragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class H5OrdinaryPayAdapterV2 extends H5PayBaseAdapterV2 {

    public H5OrdinaryPayAdapterV2(H5Fragment h5Fragment, IPayCallback mIpayCallback) {
        super(h5Fragment);
        // A non-null callback here takes every payment result in place of onCallback.
        mH5OrdinaryCallback = mIpayCallback;
    }


    public H5OrdinaryPayAdapterV2(Activity activity, IPayCallback mIpayCallback) {
        super(activity);
        mH5OrdinaryCallback = mIpayCallback;
    }

    private static final String H5_INDEX = "#index?";
    public static final String HYBRID_LOG_TAG = "HYBRID_LOG_TAG | ";

    private IPayCallback mH5OrdinaryCallback = null;

    private boolean mIsH5Callback = false;

    @Override
    public void excute(String param) {
        // A null result from the parser ends the call, so nothing is paid or traced.
        Pair<JSONObject, HashMap<String, String>> pair = H5PayEntryParser.INSTANCE.inParser(param, mIsH5Callback);
        if (pair == null) return;
        startPay(pair.first, pair.second);
    }

    private void startPay(JSONObject payData, HashMap<String, String> logTraceMap) {
        try {
            // Caller code 4 marks the H5-callback mode and 2 the default; if the code cannot be
            // written, the payment is not started.
            if (mIsH5Callback) {
                payData.put("caller", 4);
            } else {
                payData.put("caller", 2);
            }
        } catch (JSONException e) {
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog(HYBRID_LOG_TAG + "HYBRID_LOG_TAG | excuteOrdinaryPay Exception--" + PayCommonUtil.INSTANCE.getErrorInfoFromThrowable(e));
            PayLogUtil.payLogDevTrace("o_pay_hybrid_excuteOrdinaryPay_exception", e.getMessage());
            return;
        }
        // Trace fields build up in the shared map and go out with every later logTrace.
        mLogTraceMap.putAll(logTraceMap);
        CtripPayTask task = new CtripPayTask(buActivity);
        IPayCallback callback = mH5OrdinaryCallback == null ? onCallback : mH5OrdinaryCallback;
        task.ordinaryPay(payData.toString(), callback);
    }

    /**
     * Takes raw pay JSON directly and skips the entry parser; empty or unparsable input stops
     * here, and missing ids become empty strings in the trace map.
     */
    public void callPayV3(String payParam) {
        if (TextUtils.isEmpty(payParam)) return;
        JSONObject payData = null;
        try {
            payData = new JSONObject(payParam);
        } catch (JSONException e) {
            PayLogUtil.payLogDevTrace("o_pay_hybrid_excutePay_exception", e.getMessage());
            return;
        }
        String orderId = payData.optString("orderId", "");
        String requestId = payData.optString("requestId", "");
        String merchantId = payData.optString("merchantId", "");
        HashMap<String, String> logTraceMap = H5PayEntryParser.INSTANCE.getLogTraceMap(orderId, requestId, merchantId);
        startPay(payData, logTraceMap);
    }

    private IPayCallback onCallback = new IPayCallback() {
        @Override
        public void onCallback(final String result) {
            JSONObject resultJson = null;
            try {
                resultJson = new JSONObject(result);
            } catch (JSONException e) {
                logTrace("o_pay_hybrid_to_pay_error", e.getMessage());
                return;
            }
            // A missing status reads as -1 and so takes the failure path.
            int resultStatus = resultJson.optInt("resultStatus", -1);
            PayLogUtil.payLogDevTrace("o_pay_hybrid_to_pay_result_Status", resultStatus + "");
            String sBack = resultJson.optString("sback", "");
            String eBack = resultJson.optString("eback", "");
            String fromUrl = resultJson.optString("fromUrl", "");
            String rBack = resultJson.optString("rback", "");
            boolean finish = resultJson.optBoolean("finish", false);
            String finalURL = "";
            // The URLs are replaced as a group only when the result carries at least one, so a
            // result with none reuses the URLs stored by an earlier payment; empty members of a
            // replaced group overwrite the old values too.
            if (!TextUtils.isEmpty(sBack) || !TextUtils.isEmpty(eBack) || !TextUtils.isEmpty(fromUrl) || !TextUtils.isEmpty(rBack)) {
                H5OrdinaryPayUrl.INSTANCE.setSback(sBack);
                H5OrdinaryPayUrl.INSTANCE.setEback(eBack);
                H5OrdinaryPayUrl.INSTANCE.setFrom(fromUrl);
                H5OrdinaryPayUrl.INSTANCE.setRback(rBack);
                H5OrdinaryPayUrl.INSTANCE.setFinish(finish);
            }
            // 0 and 1 lead to sback, -1 and -2 to eback, -4 and -6 to rback; -3 opens fromUrl at
            // once with no result parameters, and any other status opens nothing.
            switch (resultStatus) {
                case 0:
                case 1:
                    finalURL = H5OrdinaryPayUrl.INSTANCE.getSback();
                    logTrace("o_pay_hybrid_to_pay_success", finalURL);
                    break;
                case -1:
                case -2:
                    finalURL = H5OrdinaryPayUrl.INSTANCE.getEback();
                    logTrace("o_pay_hybrid_to_pay_failed", finalURL);
                    break;
                case -3:
                    logTrace("o_pay_hybrid_to_pay_cancel", H5OrdinaryPayUrl.INSTANCE.getFrom());
                    goBack(H5OrdinaryPayUrl.INSTANCE.getFrom());
                    break;
                case -4:
                case -6:
                    // third pay process cancel
                    finalURL = H5OrdinaryPayUrl.INSTANCE.getRback();
                    logTrace("o_pay_hybrid_to_third_pay_cancel", finalURL);
                    break;
            }
            // An empty URL, as with -3 or an unknown status, skips both navigation and finishing
            // the pay activity.
            if (!TextUtils.isEmpty(finalURL)) {
                finalURL = buildPayResultParam(finalURL, resultJson);
                if (!Env.isProductEnv()) {
                    PayFileLogUtil.INSTANCE.payFileWritePaymentLog(HYBRID_LOG_TAG + "finalURL：" + finalURL);
                }
                logTrace("o_pay_hybrid_to_pay_finalURL", finalURL);
                jumpToNextPage(null, finalURL);
            }
        }
    };

    /**
     * 拼接支付后的URL
     *
     * @param resultJson
     */
    private String buildPayResultParam(String url, JSONObject resultJson) {
        // An empty url or null JSON gives an empty string, which the caller has already ruled out.
        if (TextUtils.isEmpty(url) || resultJson == null) {
            return "";
        }
        if (!Env.isProductEnv()) {
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog(HYBRID_LOG_TAG + "buildPayResultParam：" + url);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(H5PayUtil.buildLastSymbolForURL(url));
        // Always present, -1 when missing, e.g. "resultStatus=0&orderId=123"; the other keys follow
        // only when non-empty.
        builder.append("resultStatus=" + resultJson.optInt("resultStatus", -1));
        stringParamBuilder(resultJson, builder, "orderId");
        stringParamBuilder(resultJson, builder, "payType");
        stringParamBuilder(resultJson, builder, "billNo");
        stringParamBuilder(resultJson, builder, "errorCode");
        stringParamBuilder(resultJson, builder, "errorMessage");
        stringParamBuilder(resultJson, builder, "extData");
        return url + builder.toString();
    }

    private void stringParamBuilder(JSONObject jsonObject, StringBuilder stringBuilder, String key) {
        // Values are appended as optString returns them; only the free-text errorMessage is
        // URL-encoded. extData goes back exactly as the page passed it in.
        String value = jsonObject.optString(key);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        stringBuilder.append("&").append(key).append("=").append("errorMessage".equals(key) ? Uri.encode(value) : value);
    }

    /**
     * Must be set before excute or callPayV3, because both the parser and the caller code read it.
     */
    public void setIsUseH5Callback(boolean isUseH5Callback) {
        this.mIsH5Callback = isUseH5Callback;
    }
}
