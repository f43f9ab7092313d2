/*
 * Runs the CCB payment for the CRN flow and reports to a CCBPayResponseListener. goPay and
 * goThirdPay only call ThirdPayHelper.startThirdPayActivity with this object; execute then logs,
 * runs verifySignature and opens the H5 page, or finishes the given activity when the jump URL is
 * empty. This goThirdPay does not register in GlobalDataController, though the inherited
 * handleResponse still removes that key. payResult and the failure hooks forward to the listener
 * only when it is a CCBPayResponseListener.
 */
package ctrip.android.pay.view.interpolator;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.R;
import ctrip.android.pay.business.listener.CCBPayResponseListener;
import ctrip.android.pay.business.listener.ICRNThirdPayInterpolator;
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel;
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.thirdpay.ThirdPayHelper;
import ctrip.android.pay.view.PayWebViewManager;

public class CRNCCBInterpolator extends CCBBusinessInterpolator implements ICRNThirdPayInterpolator {
    /**
     * The listener is stored in the inherited mListener, which is why each method checks
     * instanceof before casting back.
     */
    public CRNCCBInterpolator(CCBPayResponseListener listener, ThirdPayRequestViewModel thirdPayRequestViewModel, FragmentActivity context, boolean isLoading) {
        super(listener, thirdPayRequestViewModel, context, isLoading);
    }


    @Override
    public void goPay() {
        goThirdPay();
    }


    @Override
    protected void goThirdPay() {
        // Replaces the parent's steps: no trace log, no controller registration and no page jump
        // here; execute does the logging and the jump.
        ThirdPayHelper.startThirdPayActivity(mContext, this);
    }

    @Override
    protected void verifySignature() {
        // TextUtils.isEmpty treats null and "" alike, so both are reported as a signature parse
        // error.
        if (TextUtils.isEmpty(mRequestViewModel.getJumpUrl())) {
            if (mListener != null && mListener instanceof CCBPayResponseListener) {
                ((CCBPayResponseListener) mListener).signatureParseError(mContext);
            }
        }
    }

    @Override
    public void payResult(Integer result, Integer code, String msg) {
        // A null code skips logging but still forwards the result below.
        if (code != null) {
            if (code.intValue() == 0) {

                PayLogUtil.logDevTrace("o_pay_ccb_success", getLogTraceMap());

            } else if (code.intValue() == 2) {

                PayLogUtil.logDevTrace("o_pay_ccb_cancel", getLogTraceMap());

            }
        }
        // Only result and msg are forwarded; with the inherited parsing, success gives result 0
        // and anything else -1, and the message is empty.
        if (mListener != null && mListener instanceof CCBPayResponseListener) {
            ((CCBPayResponseListener) mListener).onCCBPayResult(result, msg);
        }
    }

    @Override
    public void thirdPayNotCallback() {
        if (mListener != null && mListener instanceof CCBPayResponseListener) {
            ((CCBPayResponseListener) mListener).thirdPayNotCallback(mContext);
        }
    }

    @Override
    public void skipThirdPayFailed(String currentActivityName) {
        if (mListener != null && mListener instanceof CCBPayResponseListener) {
            ((CCBPayResponseListener) mListener).skipThirdPayFail(mContext);
        }
    }

    /**
     * Only delegates, so the CCBPARAM rules and defaults are the parent's.
     */
    @Override
    public void handleResponse(Object data) {
        super.handleResponse(data);
    }

    @Override
    public void execute(CtripBaseActivity activity) {
        PayLogTraceUtil.INSTANCE.logTrace(mRequestViewModel.getLogTrace(), "o_pay_begin_ccb");
        // verifySignature reports an empty URL to the listener, then the same check below stops
        // the jump.
        verifySignature();
        if (TextUtils.isEmpty(mRequestViewModel.getJumpUrl())) {
            // With a null activity it returns without finishing anything.
            if (activity != null) {
                activity.finishCurrentActivity();
            }
            return;
        }
        // Opens the page with the activity passed to execute, not the stored mContext.
        PayWebViewManager.jumpToPayH5Fragment(activity, PayResourcesUtil.INSTANCE.getString(R.string.pay_third_ccb_mobile), true, mRequestViewModel.getJumpUrl(), "com.chinamworld.main", "URL");
    }
}
