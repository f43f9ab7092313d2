/*
 * Starts Alipay's OpenAuthTask deduct-signing flow, with the signature as sign_params, and reports
 * an integer result code to an AliPayPointResultListener. execute stores the host activity, resets
 * the one-shot guard and sets the PayThirdUtil flags. The SDK callback then passes its resultCode
 * to handleResponse. handleResponse reports at most once per execute and then finishes the host
 * activity. ThirdPayActivity2 may call it with -1 when the user returns without any callback.
 */
package ctrip.android.pay.view.sdk.thirdpay.crn.third;

import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.business.utils.PayAppSceneUtil;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.third.PayThirdUtil;
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator2;
import ctrip.android.pay.view.sdk.thirdpay.crn.callback.AliPayPointResultListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝2.0的CRN版controller
 * crn调用native调起支付宝的拦截器，单次使用
 */
public class TripNewAliPayAction extends ThirdPayInterpolator2 {

    private boolean iscallback = false;
    private CtripBaseActivity mActivity;
    private final String signature;
    private AliPayPointResultListener mListener;

    public TripNewAliPayAction(String signatureStr, AliPayPointResultListener listener) {
        super(null, false);
        this.signature = signatureStr;
        mListener = listener;
    }

    @Override
    public void execute(CtripBaseActivity payActivity) {
        PayLogUtil.payLogDevTrace("o_pay_begin_newAliPay");
        mActivity = payActivity;
        iscallback = false;
        PayThirdUtil.setIS_FROM_THIRD_PAY(true);
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false);

        // Only resultCode is passed on; memo and bundle are not used.
        OpenAuthTask.Callback callback = new OpenAuthTask.Callback() {
            @Override
            public void onResult(int resultCode, String memo, Bundle bundle) {
                PayLogUtil.payLogDevTrace("o_pay_newAliPay_result", "resultCode:" + resultCode);
                handleResponse(resultCode);
            }
        };
        //这是isShowLoading 即true时，sdk会显示loading 动画，false 则不显示，需要业务方自己显示loading
        try {
            // 必须按如下方式构造authParamMap
            Map<String, String> authParamMap = new HashMap<String, String>();
            authParamMap.put("sign_params", signature);
            // mActivity and payActivity are the same object here, because mActivity was assigned
            // at the start of execute. The scheme passed in comes from CtripPayInit.
            new OpenAuthTask(mActivity).execute(CtripPayInit.INSTANCE.getAliNewPaySignScheme(), OpenAuthTask.BizType.Deduct,
                    authParamMap, callback, false);
        } catch (Exception e) {
            // On failure the listener gets skipThirdPayFail rather than onResult, and the host
            // activity finishes.
            e.printStackTrace();
            PayLogUtil.logExceptionDevWarn("o_pay_jump_newAliPay_exception", "native拉起支付宝签约2.0接口异常", "P1", e);
            mListener.skipThirdPayFail();
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.finish();
            }
        }
        PayAppSceneUtil.recordCRNLeaveScene("newAlipayFastPay");
        PayLogTraceUtil.logTrace("o_pay_fast_newAlipay_sign_with_holding_success");
    }

    @Override
    public void handleResponse(final Object message) {
        // For example, if the SDK callback arrives first with its code, the guard flips to true
        // and that code is reported. The -1 that ThirdPayActivity2 posts 500 ms after a resume
        // then returns here.
        if (iscallback) {
            return;
        }
        iscallback = true;
        // Any Integer, including -1 from ThirdPayActivity2, is passed through and sets
        // HAS_THIRD_PAY_RESP. A null or a non-Integer is reported as -1 and leaves that flag
        // false.
        if ((null != message) && (message instanceof Integer)) {
            Integer errCode = (Integer) message;
            PayThirdUtil.setHAS_THIRD_PAY_RESP(true);
            PayLogUtil.payLogDevTrace("o_pay_newAlipay_resp", "errCode=" + errCode);
            if (null != mListener) {
                mListener.onResult(errCode.intValue());
            }
        } else {
            PayLogUtil.payLogDevTrace("o_pay_newAlipay_resp", "errCode=-1");
            if (null != mListener) {
                mListener.onResult(-1);
            }
        }
        // Finishing the host activity closes the ThirdPayActivity2 screen. Its onDestroy does not
        // unregister this class, so the entry stays in RNGlobalDataController.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }
}
