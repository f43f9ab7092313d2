package ctrip.android.pay.view.test;

import android.text.TextUtils;
import android.widget.EditText;

import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.pay.foundation.callback.Result;
import ctrip.android.pay.foundation.callback.ResultCallback;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.http.PayNetworkClient;
import ctrip.android.pay.foundation.http.PayRequest;
import ctrip.android.pay.foundation.http.env.PayDefaultUrlGenerator;
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.foundation.util.StringUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay test console's helpers: form field reads, request ids, the pay token (the order the
 * form describes, created by the pay service createPayOrder) and the third-pay parameters
 * (payment/buildThirdPay, a ThirdPaymentVO as JSON).
 */
public class SettingsHelper {
    public static final String SERVICE_CREATE_PAY_ORDER = "createPayOrder";

    /** The pay service's answer: the pay token of the created order. */
    public static class CreatePayOrderResponse extends PayHttpBaseResponse {
        public String payToken;
    }

    /** The field's trimmed text, "" when empty. */
    public static String getText(EditText editText) {
        return getText(editText, "");
    }

    /** The field's trimmed text, emptyValue when empty. */
    public static String getText(EditText editText, String emptyValue) {
        String text = editText == null || editText.getText() == null ? "" : editText.getText().toString().trim();
        return TextUtils.isEmpty(text) ? emptyValue : text;
    }

    /** The field as a number, 0 when empty or not a number. */
    public static int getInt(EditText editText) {
        return StringUtil.toInt(getText(editText), 0);
    }

    public static String getRequestId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Creates the order the token JSON describes (header, paymentType, order, payRestrict,
     * merchant, payExtend) on the pay service; the callback gets code 0 with the pay token as
     * data, or RESULT_FAILURE with the service's message.
     */
    public static void genPayToken(String tokenJson, final ResultCallback<String, Object> callback) {
        PayRequest request = new PayRequest.Builder()
                .setBodyData(com.alibaba.fastjson.JSON.parseObject(tokenJson))
                .serviceCode(SERVICE_CREATE_PAY_ORDER)
                .urlGenerator(PayDefaultUrlGenerator.INSTANCE)
                .responseClass(CreatePayOrderResponse.class).build();
        PayNetworkClient.INSTANCE.sendRequest(request, new PayHttpCallback<CreatePayOrderResponse>() {
            @Override
            public void onSucceed(CreatePayOrderResponse response) {
                if (response != null && response.head != null && response.head.code != null && response.head.code == 100000
                        && !TextUtils.isEmpty(response.payToken)) {
                    callback.onResult(new Result<String>(Result.RESULT_SUCCESS, "payToken: " + response.payToken, response.payToken));
                } else {
                    String message = response == null || response.head == null ? null : response.head.message;
                    callback.onResult(new Result<String>(Result.RESULT_FAILURE, TextUtils.isEmpty(message) ? "生成payToken失败" : message, null));
                }
            }

            @Override
            public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> error) {
                callback.onResult(new Result<String>(Result.RESULT_FAILURE, "生成payToken失败", null));
            }
        }, null);
    }

    /** Third-pay parameters of an order paid without a pay token, from the form's cache bean. */
    public static JSONObject buildThirdPayParams(TestCacheBean bean) {
        JSONObject params = new JSONObject();
        try {
            params.put("busType", bean.busType);
            params.put("orderId", bean.orderInfoModel.payOrderCommModel.getOrderId());
            params.put("oamount", bean.orderInfoModel.mainOrderAmount.priceValue);
            params.put("currency", bean.orderInfoModel.mainCurrency);
            params.put("odesc", bean.orderInfoModel.orderDesc);
            params.put("merchantId", bean.orderInfoModel.payOrderCommModel.getMerchantId());
            params.put("requestId", bean.orderInfoModel.payOrderCommModel.getRequestId());
            params.put("payType", bean.payType);
            params.put("category", bean.category);
            params.put("subPayType", bean.subPayType);
            params.put("subUseEType", bean.subUseEType);
            params.put("extendJson", bean.extendJson);
            params.put("authInfo", bean.authInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /** Third-pay parameters of the order behind a pay token. */
    public static JSONObject buildUnifiedThirdPayParams(String orderId, String requestId, String payToken, String merchantId) {
        JSONObject params = new JSONObject();
        try {
            params.put("orderId", orderId);
            params.put("requestId", requestId);
            params.put("payToken", payToken);
            params.put("merchantId", merchantId);
            params.put("isUnified", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
