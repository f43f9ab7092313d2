/*
 * Starts a UnionPay-type payment through PayThirdAPI and turns the reply into calls on a
 * UnionPayResponseListener. execute registers the instance with GlobalDataController under this
 * class's name, then launches payment from the activity with the request's jumpUrl. handleResponse
 * removes that registration and reads the result extras from an Intent reply. Listener calls
 * happen only when mListener is a UnionPayResponseListener; otherwise results are dropped without
 * notice.
 */
package ctrip.android.payv2.view.interpolator

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.listener.UnionPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.data.GlobalDataController
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.third.PayThirdAPI
import ctrip.android.payv2.view.interpolator.unionpay.UnionPayHelper

class UnionPayInterpolator2(private val payType: String?, private val mRequestViewModel: ThirdPayRequestViewModel, private val activity: FragmentActivity?, mListener: ThirdPayResponseListener?) : ThirdPayInterpolator2(mListener) {

    override fun handleResponse(o: Any) {
        GlobalDataController.removePayController(UnionPayInterpolator2::class.java.name)
        if (o is Intent) verifyPayment(o)
        else {
            PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, UnionPayHelper.getFailName(payType) + "not intent")
            (mListener as? UnionPayResponseListener)?.onPayResult()
        }
    }

    override fun execute(ctripBaseActivity: CtripBaseActivity) {
        PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, UnionPayHelper.getStartPayName(payType))
        // Registration happens before the activity and jumpUrl checks, so it is made even when no
        // payment starts.
        GlobalDataController.putPayController(this , UnionPayInterpolator2::class.java.name)
        activity?.let {
            if (mRequestViewModel.jumpUrl.isBlank()) {
                (mListener as? UnionPayResponseListener)?.signatureParseError()
                return@let
            }
            // Inside this callback, it is the callback's own string, not the activity; any value
            // other than "0" is reported as skipThirdPayFail, and "0" triggers nothing here.
            PayThirdAPI.startPay(payType, it, mRequestViewModel.jumpUrl) {
                if (it != "0")
                    (mListener as? UnionPayResponseListener)?.skipThirdPayFail()
            }
        }
    }

    /**
     * Extras may be absent, so payResult and resultData can both be null and are passed on as they
     * are; any exception falls back to the no-argument onPayResult, as a non-Intent reply does.
     */
    private fun verifyPayment(response: Intent){
        try {
            val payResult = response.extras?.getString("pay_result")
            val resultData = response.extras?.getString("result_data")
            val responseListener = mListener as? UnionPayResponseListener ?: null
            responseListener?.onPayResult(payResult, resultData)
        }catch (e: Exception){
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_union_pay_handle_response_error")
            (mListener as? UnionPayResponseListener)?.onPayResult()

        }
    }

}
