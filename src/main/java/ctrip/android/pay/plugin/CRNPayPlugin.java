/*
 * Exposes payment entry points to CRN pages under the plugin name "Pay". Most methods only log and
 * hand the request to a fresh helper object or a Bus route. regularPay runs the full path:
 * executePay pulls the token, extend and orderSummary maps on an IO thread, then posts a
 * PayRunnable to the UI thread. That runnable verifies the parameters and builds the pay Bundle
 * through Bus, then initialises and commits the payment. The ICtripPayCallBack from
 * createPayCallback maps each outcome to a CRN result map plus a result JSON. rBack is the one
 * piece of state shared between steps: processTheParam writes it, and the third-party fail and
 * cancel callbacks read it.
 */
package ctrip.android.pay.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.bus.Bus;
import ctrip.android.pay.R;
import ctrip.android.pay.business.utils.PayBusinessUtil;
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback;
import ctrip.android.pay.foundation.exception.CtripPayException;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.thirdpay.CRNPayHelper;
import ctrip.android.pay.view.utils.CRNPayUtil;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.business.handle.PriceType;
import ctrip.business.pay.bus.CtripPayProxy;
import ctrip.business.pay.bus.initpay.ICtripPayCallBack;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;
import ctrip.foundation.util.threadUtils.UiHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CRN与Native的通讯模块，处理CRN传来的支付消息
 */
public class CRNPayPlugin implements CRNPlugin {

    // 3-第3方支付取消
    public static final int THIRD_CANCEL = 3;

    /**
     * Holds the "r_back" value of the most recently built pay Bundle. It is shared by every
     * payment started on this plugin instance, and later calls overwrite it. The third-party fail
     * and cancel callbacks stay silent while it is empty.
     */
    private String rBack;

    /**
     * Keys of the nested maps that regularPay expects in its data argument.
     */
    private static final String PARAM_TYPE_TOKEN = "token";
    private static final String PARAM_TYPE_ORDER_SUMMARY = "orderSummary";
    private static final String PARAM_TYPE_EXTEND = "extend";


    @CRNPluginMethod(value = "regularPay")
    public void regularPay(Activity activity, String function, ReadableMap data, Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_regularPay");
        // The activity argument is not passed on; the payment later runs against the current
        // foreground activity.
        executePay(function, data, callback);
    }

    @CRNPluginMethod(value = "regularPay2")
    public void regularPay2(Activity activity, String function, ReadableMap data, Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_regularPay2");
        // A new helper is made for each call, so its function name, callback and isClosePay flag
        // are not shared between payments.
        CRNOrdinaryPayPlugin crnOrdinaryPayPlugin = new CRNOrdinaryPayPlugin(function, callback);
        crnOrdinaryPayPlugin.execPay(activity, data);
    }

    @CRNPluginMethod(value = "rapidPay")
    public void rapidPay(Activity activity, String function, ReadableMap data, Callback callback) {
        LogUtil.e("PayTest:rapidPay start:");
        PayLogUtil.payLogDevTrace("o_pay_rapidPay");
        CRNFastPayPlugin plugin = new CRNFastPayPlugin();
        plugin.rapidPay(activity, function, data, callback);
        LogUtil.e("PayTest:rapidPay end:");
    }


    @CRNPluginMethod(value = "rapidPayBindCard")
    public void rapidPayBindCard(Activity activity, String function, ReadableMap data, Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_rapidPayBindCard");
        CRNFastPayPlugin plugin = new CRNFastPayPlugin();
        plugin.rapidPayBindCard(activity, function, data, callback);
    }

    @CRNPluginMethod(value = "rapidPayCheckBindStatus")
    public void rapidPayCheckBindStatus(Activity activity, String function, ReadableMap data, Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_rapidPayCheckBindStatus");
        CRNFastPayPlugin plugin = new CRNFastPayPlugin();
        plugin.rapidPayCheckBindStatus(activity, function, data, callback);
    }

    @CRNPluginMethod(value = "rapidPayAgreementSign")
    public void rapidPayAgreementSign(Activity activity, String function, ReadableMap data, Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_rapidPayAgreementSign");
        // Passes the current foreground activity from FoundationContextHolder, not the activity
        // argument, to the "payLight/crnAgreementSign" Bus route.
        Bus.callData(FoundationContextHolder.getCurrentActivity(), "payLight/crnAgreementSign", function, data, callback);
    }


    @CRNPluginMethod(value = "thirdPay")
    public void thirdPay(Activity activity, String function, ReadableMap data, Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_thirdPay");
        CRNThridPayPlugin plugin = new CRNThridPayPlugin();
        plugin.thirdPay(activity, function, data, callback);
    }


    @CRNPluginMethod(value = "fastPay")
    public void fastPay(Activity activity, String function, ReadableMap data, Callback callback) {
        PayLogUtil.payLogDevTrace("133488");
        CRNFastPayPlugin plugin = new CRNFastPayPlugin();
        plugin.fastPay(activity, function, data, callback);
    }


    /**
     * 执行三方支付的方法，使用Native来完成闭环而不是使用H5
     */
    @CRNPluginMethod(value = "nativeThirdPay")
    public void nativeThirdPay(Activity activity, String function, ReadableMap data, Callback callback) {
        CRNPayHelper payHelper = new CRNPayHelper();
        payHelper.nativeThirdPay(activity, function, data, callback);
    }

    @CRNPluginMethod(value = "setPasswordInfo")
    public void setPasswordInfo(Activity activity, String function, ReadableMap data, final Callback callback) {
        JSONObject extendJson = ReactNativeJson.convertMapToJson(data);
        // A map that fails to convert is sent as an empty string. The callback receives only the
        // result JSON text, with no success or failure map in front of it.
        PayBusinessUtil.Companion.callSetPassword(activity, extendJson != null ? extendJson.toString() : "", new ICtripPayVerifyResultCallback() {
            @Override
            public void onVerifyResult(JSONObject json) {
                if (callback != null) {
                    callback.invoke(json.toString());
                }
            }
        });
    }

    @CRNPluginMethod(value = "verifyPasswordInfo")
    public void verifyPasswordInfo(final Activity activity, final String function, ReadableMap data, final Callback callback) {

        // Unlike setPasswordInfo, this always sends a success map first, whatever the verify JSON
        // says, followed by that JSON as text.
        PayBusinessUtil.Companion.callVerify(activity, CRNPayUtil.INSTANCE.parseMapToJson(data), new ICtripPayVerifyResultCallback() {
            @Override
            public void onVerifyResult(JSONObject json) {
                callback.invoke(CRNPluginManager.buildSuccessMap(function), json.toString());
            }
        });
    }

    /**
     * The map conversion runs on an IO thread, and the pay itself is posted back to the UI thread.
     * If data is null or has no token map, all three JSON objects stay null; processTheParam then
     * shows ERR_EMPTY_TOKEN and the CRN callback is never invoked.
     */
    private void executePay(final String functionName, final ReadableMap data, final Callback callback) {
        ThreadUtils.runOnIOThread(()->{
            JSONObject token = null;
            JSONObject orderSummary = null;
            JSONObject extendJson = null;
            if (data != null) {
                ReadableMap tokenMap = null;
                ReadableMap orderSummaryMap = null;
                ReadableMap extendMap = null;
                if (data.hasKey(PARAM_TYPE_TOKEN)) {
                    tokenMap = data.getMap(PARAM_TYPE_TOKEN);
                }
                if (data.hasKey(PARAM_TYPE_EXTEND))
                {
                    extendMap = data.getMap(PARAM_TYPE_EXTEND);

                }

                if (data.hasKey(PARAM_TYPE_ORDER_SUMMARY)) {
                    orderSummaryMap = data.getMap(PARAM_TYPE_ORDER_SUMMARY);
                }
                // The extend and order summary maps are converted only when a token map exists,
                // because without a token the pay is rejected anyway.
                if (tokenMap != null) {
                    extendJson = CRNPayUtil.INSTANCE.parseMapToJson(extendMap);
                    token = CRNPayUtil.INSTANCE.parseMapToJson(tokenMap);
                    orderSummary = CRNPayUtil.INSTANCE.parseMapToJson(orderSummaryMap);
                }
            }
            UiHandler.post(new PayRunnable(extendJson, token, orderSummary, functionName, callback));
        });


    }

    /**
     * Carries the parsed JSON from the IO thread to the UI thread. A null Bundle from
     * processTheParam ends the run without building a callback or starting a payment.
     */
    private class PayRunnable implements Runnable {


        PayRunnable(JSONObject extendJson, JSONObject token, JSONObject orderSummary, String functionName, Callback callback) {
            this.extend = extendJson;
            this.token = token;
            this.orderSummary = orderSummary;
            this.function = functionName;
            this.callback = callback;
        }

        JSONObject token;
        JSONObject orderSummary;
        JSONObject extend;
        Callback callback;
        String function;

        @Override
        public void run() {
            Bundle bundle = processTheParam(extend, token, orderSummary);
            if (bundle != null) {
                ICtripPayCallBack payCallBack = createPayCallback(function, callback);
                excutePayTransaction(bundle, payCallBack);
            }
        }
    }

    private void excutePayTransaction(Bundle bundle, ICtripPayCallBack callback) {
        // Marks the request with caller 3, the same value CRNOrdinaryPayPlugin puts into its JSON.
        bundle.putInt("caller", 3);
        CtripPayProxy payProxy = CtripPayProxy
                .initPay(bundle, callback);
        // If commit throws, the exception is printed and the caller is answered through the cancel path.
        try {
            payProxy.commit(FoundationContextHolder.getCurrentActivity());
        } catch (CtripPayException e) {
            e.printStackTrace();
            callback.ctripPayCancel(FoundationContextHolder.getCurrentActivity(), 0);
        }

    }

    /**
     * Returns the Bundle only when the token is present, the verify route returns an empty or null
     * error string, and the build route returns a non-null Bundle. On every other path it shows an
     * error and returns null: the verify text for a verify failure, and ERR_EMPTY_TOKEN for either
     * a missing token or a null Bundle.
     */
    private Bundle processTheParam(JSONObject extendJson, JSONObject token, JSONObject orderSummary) {
        if (token != null) {
            String strError = (String) Bus.callData(FoundationContextHolder.getCurrentActivity(), "payment/verifyPayParam", extendJson, token, "");
            if (!StringUtil.emptyOrNull(strError)) {
                CRNPayUtil.INSTANCE.showErrorInfo(strError);
                return null;
            }
            if (orderSummary != null) {
                try {
                    // Copies the token's requestid into the order summary before the Bundle is
                    // built; optString yields an empty string when the token has no requestid.
                    orderSummary.put("requestid", token.optString("requestid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Bundle bundle = (Bundle) Bus.callData(FoundationContextHolder.getCurrentActivity(), "payment/buildPayBundle", extendJson, token, orderSummary);
            if (bundle != null) {
                // Saved here because the third-party fail and cancel callbacks run later and no
                // longer have the Bundle that was built.
                rBack = bundle.getString("r_back");
                return bundle;
            } else {
                CRNPayUtil.INSTANCE.showErrorInfo(PayParamVerifyCode.ERR_EMPTY_TOKEN);
            }
        } else {
            CRNPayUtil.INSTANCE.showErrorInfo(PayParamVerifyCode.ERR_EMPTY_TOKEN);
        }

        return null;
    }

    /**
     * Each callback ignores a null Bundle, except ctripPayCancel, which takes none. Paths that
     * report a result finish the pay activity first, except ctripPayCancel. Success maps carry the
     * function name; failure maps use code 1 for a hard failure, 2 for cancel and THIRD_CANCEL for
     * third-party outcomes.
     */
    private ICtripPayCallBack createPayCallback(final String function, final Callback callback) {
        return new ICtripPayCallBack() {
            @Override
            public void ctripPaySuccess(Activity activity, Bundle bundle) {
                if (null == bundle) {
                    return;
                }
                goFinishPayActivity(activity);
                JSONObject resultJson = buildSuccessResultJson(bundle);
                WritableNativeMap result = CRNPluginManager.buildSuccessMap(function);
                // Only this success path adds status 0; thirdPaySuccess sends the same map without
                // it.
                result.putInt("status", 0);
                CRNPayUtil.INSTANCE.invokeCallback(callback, result, resultJson);
            }

            @Override
            public boolean ctripPayFailed(Activity activity, Bundle bundle, int errorCode, String errorMsg) {
                if (null == bundle) {
                    return false;
                }
                // Example: errorCode 120 reports failure code 1 with ErrorCode and ErrorMessage in
                // the JSON, yet still returns false. errorCode 4 reports success and returns true.
                // Codes below 100 other than 4 send nothing and return false.
                if (errorCode >= 100) {
                    goFinishPayActivity(activity);
                    JSONObject resultJson = buildFailResultJson(bundle, errorCode, errorMsg);
                    WritableNativeMap result = CRNPluginManager.buildFailedMap(1, function, "pay failed");
                    CRNPayUtil.INSTANCE.invokeCallback(callback, result, resultJson);
                } else if (errorCode == 4) // 第三方支付取消但成功获取到Bundle时，以成功模式回退
                {
                    goFinishPayActivity(activity);
                    JSONObject resultJson = buildSuccessResultJson(bundle);
                    WritableNativeMap result = CRNPluginManager.buildSuccessMap(function);
                    CRNPayUtil.INSTANCE.invokeCallback(callback, result, resultJson);
                    return true;
                }
                return false;

            }

            @Override
            public void ctripPayCancel(Activity activity, int errorCode) {
                // Sends a null result JSON, since no Bundle is available here. The same path
                // answers the caller when commit throws in excutePayTransaction.
                WritableNativeMap result = CRNPluginManager.buildFailedMap(2, function, "pay cancel");
                CRNPayUtil.INSTANCE.invokeCallback(callback, result, null);

            }

            @Override
            public void thirdPaySuccess(Activity activity, Bundle bundle) {
                if (null == bundle) {
                    return;
                }
                goFinishPayActivity(activity);
                JSONObject resultJson = buildSuccessResultJson(bundle);
                WritableNativeMap result = CRNPluginManager.buildSuccessMap(function);
                CRNPayUtil.INSTANCE.invokeCallback(callback, result, resultJson);
            }

            @Override
            public void thirdPayFail(Activity activity, Bundle bundle) {
                if (null == bundle) {
                    return;
                }
                // Without an rBack from the last built Bundle, a third-party failure is not
                // reported to CRN and the pay activity stays open.
                if (TextUtils.isEmpty(rBack)) {
                    return;
                }

                goFinishPayActivity(activity);
                JSONObject resultJson = buildCancelResultJson(bundle);
                WritableNativeMap result = CRNPluginManager.buildFailedMap(THIRD_CANCEL, function, "third pay cancel");
                CRNPayUtil.INSTANCE.invokeCallback(callback, result, resultJson);
            }

            @Override
            public void thirdPayCancel(Activity activity, Bundle bundle) {
                if (null == bundle) {
                    return;
                }
                if (TextUtils.isEmpty(rBack)) {
                    return;
                }
                goFinishPayActivity(activity);
                JSONObject resultJson = buildCancelResultJson(bundle);
                WritableNativeMap result = CRNPluginManager.buildFailedMap(THIRD_CANCEL, function, "third pay cancel");
                CRNPayUtil.INSTANCE.invokeCallback(callback, result, resultJson);
            }
        };
    }

    /**
     * Exceptions are swallowed. If the base JSON fails, null is returned; if only the payType put
     * fails, the base JSON comes back without payType.
     */
    private JSONObject buildSuccessResultJson(Bundle bundle) {
        JSONObject resultJson = null;
        try {
            resultJson = buildBaseResultJson(bundle);
            //选择的支付方式会随着订单号等一同回调
            resultJson.put("payType", buildSelectPayTypeList(bundle));

        } catch (Exception exception) {


        }
        return resultJson;
    }

    /**
     * Same fallback as the success builder: null when the base JSON fails, partial JSON when a
     * later put fails.
     */
    private JSONObject buildFailResultJson(Bundle bundle, int errorCode, String errorMsg) {
        JSONObject resultJson = null;
        try {
            resultJson = buildBaseResultJson(bundle);
            resultJson.put("ErrorCode", errorCode);
            resultJson.put("ErrorMessage", errorMsg);

        } catch (Exception exception) {

        }
        return resultJson;
    }

    private JSONObject buildCancelResultJson(Bundle bundle) {
        JSONObject resultJson = null;
        try {
            resultJson = buildBaseResultJson(bundle);
        } catch (Exception exception) {

        }
        return resultJson;
    }

    private JSONObject buildBaseResultJson(Bundle bundle) throws JSONException {
        JSONObject resultJson = new JSONObject();
        // Missing Bundle keys give 0 for the numeric fields and an empty string for the external
        // number, which fills both externalNo and billNo.
        resultJson.put("orderID", bundle.getLong("order_id"));
        resultJson.put("externalNo", bundle.getString("order_external_no", ""));//联盟单号
        resultJson.put("billNo", bundle.getString("order_external_no", ""));
        resultJson.put("busType", bundle.getInt("order_businesstype"));//订单的业务类型
        resultJson.put("price", new PriceType(bundle.getLong("order_main_amount")).getPriceValueForDisplay()); //订单金额（程序内保留的单位是“分”）
        return resultJson;
    }

    /**
     * 根据bundle中选择的支付类型及余额，计算回调的支付类型
     */
    private int buildSelectPayTypeList(Bundle bundle) {
        // Builds the output bit by bit from select_pay_type. Bits 2, 4 and 0x10 are copied as they
        // are. Bit 1 is kept only when amount_giftcard is positive, and input bit 0x20 becomes
        // output bit 8 only when amount_wallet is positive. All other input bits are dropped.
        // Example: 0x37 with giftcard 0 and wallet 500 gives 2|4|0x10|8 = 30.
        if (bundle != null) {
            int canSupportPayType = bundle.getInt("select_pay_type");
            int reallyCanSupportPayType = 0;
            //计算银行卡
            if ((canSupportPayType & 2) == 2) {
                reallyCanSupportPayType = reallyCanSupportPayType | 2;
            }
            if ((canSupportPayType & 4) == 4) {
                reallyCanSupportPayType = reallyCanSupportPayType | 4;
            }
            //计算礼品卡
            int payGift = (canSupportPayType & 1);
            if (payGift == 1) {
                //礼品卡余额不为0才能支持
                int giftCardPrice = bundle.getInt("amount_giftcard");
                if (giftCardPrice > 0) {
                    reallyCanSupportPayType = reallyCanSupportPayType | 1;
                }
            }
            //计算第三方支付
            if ((canSupportPayType & 0x10) == 0x10) {
                reallyCanSupportPayType = reallyCanSupportPayType | 0x10;
            }
            //计算零钱余额
            int payWallet = (canSupportPayType & 0x20);
            if (payWallet == 0x20) {
                //额度不为0才能支持
                int walletPrice = bundle.getInt("amount_wallet");
                if (walletPrice > 0) {
                    reallyCanSupportPayType = reallyCanSupportPayType | 8;
                }
            }
            return reallyCanSupportPayType;
        }
        return 0;
    }

    /**
     * Unlike the static helper in CRNOrdinaryPayPlugin, this finishes only the given activity. It
     * sets the exit animation right after finish, and does nothing for a null activity.
     */
    private void goFinishPayActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activity.overridePendingTransition(R.anim.common_anim_window_in, R.anim.common_anim_window_close_out);
        }
    }

    /**
     * The name under which the CRN side addresses every method of this plugin.
     */
    @Override
    public String getPluginName() {
        return "Pay";
    }

    /**
     * The error code shown for both a missing token and a null pay Bundle in processTheParam.
     */
    public class PayParamVerifyCode {
        public static final int ERR_EMPTY_TOKEN = 10;
    }
}
