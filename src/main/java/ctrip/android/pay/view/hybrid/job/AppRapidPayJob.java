/*
 * Starts a native fast-pay flow for a hybrid page and reports the outcome back to that page. doJob
 * passes the page's JSON to the pay proxy with operate code 11003 and caller 2, and commits it on
 * the activity that hosts h5Fragment. The callback first echoes selected result fields to H5.
 * Then, when resultCode is 0 and an H5 fragment exists, it logs a trace and loads the page's
 * "sback" URL with order details appended by buildParamForSback.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pay.business.initpay.IOnPayCallBack;
import ctrip.android.pay.foundation.exception.CtripPayException;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayFileLogUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.android.pay.view.component.H5PayUtil;
import ctrip.business.pay.bus.CtripPayProxy;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRapidPayJob extends AbstractJob {
    public AppRapidPayJob(Fragment fragment) {
        super(fragment);
    }

    public AppRapidPayJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(final JSONObject inJsonObj, final PayBusinessResultListener listener) {

        IOnPayCallBack callBack = new IOnPayCallBack() {
            @Override
            public boolean onResult(Activity activity, String result) {

                // Both locals start at 0 and are filled by the first try block. If the result
                // string cannot be parsed at all, resultCode stays 0 and the second block still
                // runs, with orderId 0.
                int resultCode = 0;
                long orderId = 0;

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    resultCode = jsonObj.getInt("resultcode");
                    boolean isNotNeedDelivery = jsonObj.getBoolean("isNotNeedDelivery");
                    boolean isUseTravelMoney = jsonObj.getBoolean("isUseTravelMoney");
                    orderId = jsonObj.getLong("orderid");
                    String billNo = jsonObj.getString("billNo");
                    // Fields are copied into a new object keyed "resultCode" in camel case, not
                    // the raw "resultcode". If any field is missing, an exception is thrown before
                    // callBackToH5, and the page gets no callback.
                    JSONObject callbackJson = new JSONObject();
                    callbackJson.put("resultCode", resultCode);
                    callbackJson.put("isUseTravelMoney", isUseTravelMoney);
                    callbackJson.put("orderid", orderId);
                    callbackJson.put("billNo", billNo);
                    callbackJson.put("isNotNeedDelivery", isNotNeedDelivery);
                    CtripPayInit.INSTANCE.getUriManager().callBackToH5(callbackJson, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The page moves to the success URL only when resultCode is 0; any other code
                    // leaves it where it is after the callback above.
                    if (h5Fragment != null && resultCode == 0) {

                        String requestId = PayResourcesUtil.INSTANCE.getStringFromJson(inJsonObj, "requestid");

                        int businessType = inJsonObj.getInt("bustype");
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("orderId", orderId);
                        params.put("requestId", requestId);
                        params.put("businessType", businessType);
                        params.put("url", inJsonObj.getString("sback"));
                        PayLogUtil.logDevTrace("o_pay_hybrid_to_fastpay_success", params);
                        H5PayUtil.loadUrl(h5Fragment, buildParamForSback(inJsonObj, result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
        try {
            CtripPayProxy.initFastPay(inJsonObj.toString(), 11003, 2, callBack).commit(h5Fragment.getActivity());
        } catch (CtripPayException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends order query parameters to inJsonObj's "sback" URL. orderid and billNo come from the
     * pay result; extno, paytype, bustype and oamount come from the page input. extno and oamount
     * are skipped when absent or JSON null. For example, orderid 123, billNo "B1", paytype 2,
     * bustype 5, oamount 100 and no extno give
     * orderID=123&billNo=B1&payType=2&busType=5&price=100. A missing required key throws
     * JSONException.
     */
    public String buildParamForSback(JSONObject inJsonObj, String result) throws JSONException {

        JSONObject jsonObj = new JSONObject(result);

        String url = inJsonObj.getString("sback");
        if (!Env.isProductEnv()) {
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog("HYBRID_LOG_TAG | buildParamForSback：" + url);
        }
        StringBuilder sb = new StringBuilder();
        // The string returned by buildLastSymbolForURL(url) comes before the first parameter, and
        // the whole builder is appended to url on return.
        sb.append(H5PayUtil.buildLastSymbolForURL(url));
        sb.append("orderID=").append(jsonObj.getLong("orderid"));
        sb.append("&");
        if (!inJsonObj.isNull("extno")) {
            sb.append("externalNo=").append(inJsonObj.getString("extno"));
            sb.append("&");
        }
        sb.append("billNo=").append(jsonObj.getString("billNo"));
        sb.append("&");
        sb.append("payType=").append(inJsonObj.getInt("paytype"));
        sb.append("&");
        sb.append("busType=").append(inJsonObj.getInt("bustype"));
        // The separator is added inside this branch, so no trailing "&" is left when price is
        // omitted.
        if (!inJsonObj.isNull("oamount")) {
            sb.append("&");
            sb.append("price=").append(inJsonObj.getInt("oamount"));
        }

        return url + sb.toString();
    }
}
