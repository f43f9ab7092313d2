/*
 * Connects the CMB payment flow from CmbBusinessInterpolator to a CmbPayResponseListener, turning
 * each outcome callback into the matching listener call with the activity attached. goPay goes
 * straight to goThirdPay.
 */
package ctrip.android.pay.view.interpolator

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.listener.CmbPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel

class CRNCmbInterpolator(
    listener: CmbPayResponseListener?,
    private val mRequestViewModel: ThirdPayRequestViewModel,
    private val mContext: FragmentActivity?, isShowToast: Boolean) : CmbBusinessInterpolator(listener, mRequestViewModel, mContext, isShowToast) {

    override fun goPay() {
        goThirdPay()
    }

    /**
     * statusCode is dropped; only the raw response code and message reach the listener.
     */
    override fun payResult(responseCode: Int?, statusCode: Int?, responseStr: String?) {
        (mListener as? CmbPayResponseListener)?.onCmbPayResult(responseCode, responseStr)
    }

    override fun skipThirdPayFailed(msg: String?) {
        (mListener as? CmbPayResponseListener)?.skipThirdPayFail(mContext)
    }

    override fun thirdPayNotCallback() {
        (mListener as? CmbPayResponseListener)?.thirdPayNotCallback(mContext)
    }

    /**
     * Reports a blank signature; goThirdPay then stops without starting the payment.
     */
    override fun verifySignature() {
        // isBlank treats a whitespace-only URL as missing, the same test the base class uses
        // before stopping.
        if (mRequestViewModel.jumpUrl.isBlank()) {
            (mListener as? CmbPayResponseListener)?.signatureParseError(mContext)
        }
    }
}
