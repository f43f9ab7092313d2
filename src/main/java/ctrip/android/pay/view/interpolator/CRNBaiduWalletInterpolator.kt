/*
 * Forwards Baidu wallet outcomes to a BaiduResponseListener, passing the raw wallet code and
 * message from the base class rather than the mapped status code.
 */
package ctrip.android.pay.view.interpolator

import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.listener.BaiduResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel

class CRNBaiduWalletInterpolator constructor(listener: BaiduResponseListener?, private val mRequestViewModel: ThirdPayRequestViewModel, private val mContext: FragmentActivity?, isShowToast : Boolean) : BaiduBusinessInterpolator(listener, mRequestViewModel, mContext, isShowToast) {

    /**
     * Each callback casts mListener, so nothing is sent when it is null or not a
     * BaiduResponseListener.
     */
    override fun payResult(responseCode: Int?, statusCode: Int?, responseStr: String?) {
        (mListener as? BaiduResponseListener)?.onBaiduPayResult(responseCode,responseStr)
    }

    override fun thirdPayNotCallback() {
        (mListener as? BaiduResponseListener)?.thirdPayNotCallback(mContext)
    }

    override fun skipThirdPayFailed(msg: String?) {
        (mListener as? BaiduResponseListener)?.skipThirdPayFail(mContext)
    }

    override fun verifySignature() {
        // An empty jumpUrl triggers signatureParseError here, and the base class then skips
        // starting the payment.
        if (mRequestViewModel.jumpUrl.isBlank()) {
            (mListener as? BaiduResponseListener)?.signatureParseError(mContext)
        }
    }

    override fun goPay() {
        goThirdPay()
    }
}
