/*
 * Maps the parsed CCB result to listener callbacks for the native flow. Code 0 logs success and
 * reports 0, code 2 logs a cancel, shows a toast and reports 2, and a null or other code reports
 * nothing. The not-called-back and jump-failed hooks are left empty.
 */
package ctrip.android.pay.view.interpolator;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.pay.R;
import ctrip.android.pay.business.listener.ThirdPayResponseListener;
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayLogUtil;

public class CCBMobileInterpolator extends CCBBusinessInterpolator {
    public CCBMobileInterpolator(ThirdPayResponseListener listener, ThirdPayRequestViewModel thirdPayRequestViewModel,
                                 FragmentActivity context, boolean isLoading) {
        super(listener, thirdPayRequestViewModel, context, isLoading);
    }


    /**
     * Skips the call when no listener is set; the message passed on is always empty.
     */
    private void onResult(int resultCode) {
        if (mListener == null) return;
        mListener.onResult(resultCode, "");
    }

    @Override
    public void payResult(Integer result, Integer code, String msg) {
        // A null code returns before any logging or callback.
        if (code == null) {
            return;
        }
        if (code.intValue() == 0) {
            PayLogUtil.logDevTrace("o_pay_ccb_success", getLogTraceMap());
            onResult(0);
        } else if (code.intValue() == 2) {
            PayLogUtil.logDevTrace("o_pay_ccb_cancel", getLogTraceMap());
            toast(CtripPayInit.INSTANCE.getApplication().getApplicationContext().getString(R.string.payV2_user_cancel));
            onResult(2);
        }
    }

    /**
     * Left empty, so a missing callback reports nothing to the listener.
     */
    @Override
    public void thirdPayNotCallback() {

    }

    @Override
    public void skipThirdPayFailed(String currentActivityName) {

    }
}
