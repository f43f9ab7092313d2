/*
 * Launches "DyPayTask" through PayThirdAPI with the jump URL and forwards the returned string to
 * the listener. An empty URL stops early with signatureParseError. An empty result string becomes
 * skipThirdPayFail, and any other string goes to onResult with code 0. handleResponse is empty, so
 * only the startPay callback delivers results.
 */
package ctrip.android.pay.view.interpolator

import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.listener.DyPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.third.PayThirdAPI

class DyPayInterpolator(listener: DyPayResponseListener,
                        val mRequestViewModel: ThirdPayRequestViewModel,
                        val mContext: FragmentActivity?) :
        ThirdPayInterpolator(listener, true) {

    override fun goThirdPay() {
        // TextUtils.isEmpty covers null and "", but a whitespace-only URL still goes ahead.
        if (TextUtils.isEmpty(mRequestViewModel.jumpUrl)) {
            (mListener as? DyPayResponseListener)?.signatureParseError()
            PayLogUtil.payLogDevTrace("o_pay_DyPay_signature_error")
            return
        }

        val backUrl = mRequestViewModel.jumpUrl

        PayLogUtil.payLogDevTrace("o_pay_start_DyPay", backUrl)
        PayThirdAPI.startPay("DyPayTask", mContext, backUrl) {
            PayLogUtil.payLogDevTrace("o_pay_DyPay_end", it)
            if (TextUtils.isEmpty(it)) {
                (mListener as? DyPayResponseListener)?.skipThirdPayFail()
                return@startPay
            }
            // Code 0 is sent for every non-empty result, and the string is passed on without being
            // read.
            mListener?.onResult(0, it)
        }
    }


    override fun handleResponse(o: Any) {
    }


}
