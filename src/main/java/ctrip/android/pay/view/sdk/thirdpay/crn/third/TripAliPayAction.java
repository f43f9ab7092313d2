/*
 * Starts an Alipay signing flow by passing the signature, parsed as a URI, to
 * PayCommonUtil.sendScheme. It reports a string result code to an AliPayPointResultListener and
 * finishes the host activity given to execute. The first callback given to sendScheme registers an
 * IAliPayResultController in RNGlobalDataController, so a later onAliPayResult reaches
 * handleResponse. The second callback reports "-1" and finishes. handleResponse removes that
 * registration and reports once per execute. ThirdPayActivity2 may also call it with -1 when the
 * user returns without a response.
 */
package ctrip.android.pay.view.sdk.thirdpay.crn.third;

import android.net.Uri;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.business.interpolator.IAliPayResultController;
import ctrip.android.pay.business.utils.PayAppSceneUtil;
import ctrip.android.pay.foundation.data.RNGlobalDataController;
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil;
import ctrip.android.pay.foundation.util.PayCommonUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.third.PayThirdUtil;
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator2;
import ctrip.android.pay.view.sdk.thirdpay.crn.callback.AliPayPointResultListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 签约支付宝CRN版controller
 * crn调用native调起支付宝的拦截器，单次使用
 */
public class TripAliPayAction extends ThirdPayInterpolator2 {

    /**
     * One-shot guard: set by the first handleResponse and reset by execute.
     */
    private boolean iscallback = false;
    private CtripBaseActivity mActivity;
    private final String signature;
    private boolean payScorce;
    private AliPayPointResultListener mListener;

    public TripAliPayAction(String signature, boolean score, AliPayPointResultListener listener) {
        super(null, false);
        this.signature = signature;
        this.payScorce = score;
        mListener = listener;
    }


    private void registCallback() {
        // Wraps this action, so that a result code delivered through the IAliPayResultController
        // registry key reaches handleResponse.
        RNGlobalDataController.putPayController(new IAliPayResultController() {
            @Override
            public void onAliPayResult(String resultCode) {
                handleResponse(resultCode);
            }
        }, IAliPayResultController.class.getName());
    }

    @Override
    public void execute(CtripBaseActivity payActivity) {

        PayLogUtil.payLogDevTrace("o_pay_begin_simple_alipay");

        mActivity = payActivity;
        iscallback = false;
        // Marks that the app is leaving for the payment app with no response yet.
        // ThirdPayActivity2.onResume reads these flags to detect a return without a result.
        PayThirdUtil.setIS_FROM_THIRD_PAY(true);
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false);
        Uri uri = Uri.parse(signature);

        try {
            PayCommonUtil.INSTANCE.sendScheme(payActivity, uri, "支付宝", "payment_zfbhf", "pay", new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    registCallback();
                    return null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    if (null != mListener) {
                        mListener.onResult("-1");
                    }
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mActivity.finish();
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            mListener.skipThirdPayFail();
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.finish();
            }
        }
        PayAppSceneUtil.recordCRNLeaveScene("alipayFastPay");
        PayLogTraceUtil.logTrace("o_pay_fast_alipay_sign_with_holding_success");
    }


    @Override
    public void handleResponse(final Object message) {
        // The registration is removed before the guard check, so even a repeated call leaves
        // nothing registered.
        RNGlobalDataController.removePayController(IAliPayResultController.class.getName());
        if (iscallback) {
            return;
        }
        iscallback = true;

        // Only a String counts as a real result and sets HAS_THIRD_PAY_RESP. A null or any other
        // type, such as the Integer -1 posted by ThirdPayActivity2, is reported as "-1" and leaves
        // the flag unchanged.
        if ((null != message) && (message instanceof String)) {

            String errCode = (String) message;
            PayThirdUtil.setHAS_THIRD_PAY_RESP(true);
            PayLogUtil.payLogDevTrace("o_pay_wxpay_resp", "errCode=" + errCode);
            if (null != mListener) {
                mListener.onResult(errCode);
            }
        } else {
            PayLogUtil.payLogDevTrace("o_pay_wxpay_resp", "errCode=-1");
            if (null != mListener) {
                mListener.onResult("-1");
            }
        }

        // Finishing the host activity ends the ThirdPayActivity2 screen after any outcome. Its
        // onDestroy then unregisters this action.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }


}
