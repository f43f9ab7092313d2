/*
 * Starts Alipay with a payment string through the shared AliPayer and reports the outcome to an
 * AliPayResultListener. goPay creates a ThirdPayHandler bound to this object and stores the
 * listener. handleResponse accepts a Message: it passes a HashMap result on success and reports
 * failure otherwise. Unlike the other actions, it uses no host activity and no PayThirdUtil flags.
 */
package ctrip.android.pay.view.sdk.thirdpay.crn.third;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import ctrip.android.pay.business.interpolator.ThirdPayHandler;
import ctrip.android.pay.business.interpolator.ThirdPayInterpolator;
import ctrip.android.pay.business.interpolator.alipay.AliPayer;
import ctrip.android.pay.business.utils.PayAppSceneUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.view.sdk.thirdpay.crn.callback.AliPayResultListener;

import java.util.HashMap;

/**
 * 简版支付宝核身
 * crn调用native调起支付宝的拦截器，单次使用
 */
public class AliPayAnthCodeAction extends ThirdPayInterpolator {

    ThirdPayHandler mThirdPayHandler = null;
    private AliPayResultListener mListener = null;

    public AliPayAnthCodeAction() {
        super(null, false);
    }

    /**
     * 支付入口
     * @param activity
     * @param payment
     * @param listener
     */
    public void goPay(Activity activity, String payment, AliPayResultListener listener) {
        PayLogUtil.payLogDevTrace("o_pay_begin_simple_alipay");
        mThirdPayHandler = new ThirdPayHandler(this);
        mListener = listener;
        AliPayer aliPayer = AliPayer.Companion.getINSTANCE();
        // With a null activity or an empty payment string, Alipay is not started and the listener
        // is never called, but the leave scene is still recorded.
        if (activity != null && !TextUtils.isEmpty(payment)) {
            aliPayer.pay(activity, payment, mThirdPayHandler);// 调起支付宝
        }
        PayAppSceneUtil.recordCRNLeaveScene("alipay");
    }

    /**
     * 接收支付宝回调
     * @param message
     */
    @Override
    public void handleResponse(final Object message) {
        // Anything other than a Message is dropped without calling the listener. mListener must
        // already have been set by goPay.
        if (message instanceof Message) {
            Message msg = (Message) message;
            PayLogUtil.payLogDevTrace("o_pay_result_simple_alipay");
            // Success needs what == 1 and a HashMap in obj. A null obj, any other type, or any
            // other what value goes to skipThirdPayFail.
            if (msg.what == 1 && msg.obj != null) {
                if (msg.obj instanceof HashMap) {
                    HashMap<String, String> aliPayResult = (HashMap<String, String>) msg.obj;
                    mListener.onAliPayResult(aliPayResult);
                } else {
                    mListener.skipThirdPayFail();
                }
            } else {
                mListener.skipThirdPayFail();
            }
        }
    }


}
