/*
 * Asks CtripPayInit.getWxPayPoint for a WeChat authorization code and passes the returned code to
 * a WeChatResultListener. execute resets the PayThirdUtil flags and keeps the activity. It then
 * registers a callback that unregisters "wechat_pay_points" from PayCQIManager and forwards the
 * result string to handleResponse. iscallback makes handleResponse report at most once per
 * execute.
 */
package ctrip.android.pay.view.sdk.thirdpay.crn.third;

import android.content.Context;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.business.utils.PayAppSceneUtil;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.paybase.utils.hybrid.PayCQIManager;
import ctrip.android.pay.paybase.utils.interfaces.IPayWXPayPointCallback;
import ctrip.android.pay.third.PayThirdUtil;
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator2;
import ctrip.android.pay.view.sdk.thirdpay.crn.callback.WeChatResultListener;

/**
 * 获取微信授权码
 */
public class WxChatAuthCodeAction extends ThirdPayInterpolator2 {

    private CtripBaseActivity mActivity;
    private final WeChatResultListener mListener;
    private final Context context;
    /**
     * Cleared at the start of each execute, so each run can report once.
     */
    private boolean iscallback = false;

    public WxChatAuthCodeAction(final Context context, WeChatResultListener listener) {
        super(null, false);
        this.context = context;
        this.mListener = listener;
    }

    @Override
    public void execute(CtripBaseActivity actionBaseActivity) {
        iscallback = false;
        PayThirdUtil.setIS_FROM_THIRD_PAY(true);
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false);
        this.mActivity = actionBaseActivity;
        CtripPayInit.INSTANCE.getWxPayPoint(context, new IPayWXPayPointCallback() {
            @Override
            public void onResult(String result) {
                PayLogUtil.payLogDevTrace("o_pay_qunar_wechat_callback");
                PayCQIManager.unRegister("wechat_pay_points");
                handleResponse(result);
            }
        });
        // Recorded as soon as getWxPayPoint returns, independent of whether the callback has fired
        // yet.
        PayAppSceneUtil.recordCRNLeaveScene("wxGetAuthCode");
    }

    @Override
    public void handleResponse(Object result) {
        // Second and later responses within one run are dropped.
        if (iscallback) {
            return;
        }
        iscallback = true;
        // A String is passed on unchanged as the code; null or any other type is reported as "-1",
        // and HAS_THIRD_PAY_RESP is not set true in that case.
        if (result != null && result instanceof String) {
            String errCode = (String) result;
            PayThirdUtil.setHAS_THIRD_PAY_RESP(true);
            PayLogUtil.payLogDevTrace("o_pay_wxpay_resp", "errCode=" + errCode);
            if(mListener != null){
                mListener.onResult(errCode,mActivity);
            }
        } else {
            PayLogUtil.payLogDevTrace("o_pay_wxpay_resp", "errCode=" + -1);
            if(mListener != null){
                mListener.onResult("-1",mActivity);
            }
        }
    }
}
