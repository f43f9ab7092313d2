/*
 * Starts a QQ Wallet payment from the request's jump URL and turns the JSON string that
 * PayThirdAPI.startPay hands back into listener calls. Those calls happen only when the listener
 * is a QQPayResponseListener. goPay and goThirdPay share one path: a blank URL reports a signature
 * error, and any other URL records the leave scene and then launches the pay task.
 */
package ctrip.android.pay.view.interpolator

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.listener.ICRNThirdPayInterpolator
import ctrip.android.pay.business.listener.QQPayResponseListener
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.utils.PayAppSceneUtil
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.third.PayThirdAPI
import org.json.JSONObject

class QQWalletInterpolator2 constructor(listener: ThirdPayResponseListener?,
                                        private val mRequestViewModel: ThirdPayRequestViewModel,
                                        private val context: FragmentActivity?,
                                        isShowToast: Boolean
) : ThirdPayInterpolator(listener, isShowToast), ICRNThirdPayInterpolator {

    override fun execute(activity: CtripBaseActivity?) {
    }

    override fun goPay() {
        goThirdPay()
    }

    override fun goThirdPay() {
        // isBlank also treats a whitespace-only URL as missing, so in that case nothing is
        // recorded or launched.
        if (mRequestViewModel.jumpUrl.isBlank()) {
            (mListener as? QQPayResponseListener)?.signatureParseError()
            return
        }
        PayAppSceneUtil.recordCRNLeaveScene("QQWallet")
        PayThirdAPI.startPay("QQWalletPayTask", context, mRequestViewModel.jumpUrl) {
            val jsonObject = JSONObject(it)
            // optInt gives 0 and optString gives an empty string when a key is absent, so a
            // pay_result without codes still reports 0 and an empty message.
            val response_code = jsonObject.optInt("third_response_code")
            val response_msg = jsonObject.optString("third_response_msg")
            // Any state other than the three below is ignored, and the listener gets no call.
            when (jsonObject.optString("state")) {
                "skip_third_failed" -> {
                    (mListener as? QQPayResponseListener)?.skipThirdPayFail()
                }
                "third_not_callback" -> {
                    (mListener as? QQPayResponseListener)?.onPayResult()
                }
                "pay_result" -> {
                    // If the two-argument onPayResult throws, the no-argument form is called
                    // instead, so a result is still delivered.
                    try {
                        (mListener as? QQPayResponseListener)?.onPayResult(response_code,response_msg)
                    } catch (e: Exception) {
                        (mListener as? QQPayResponseListener)?.onPayResult()
                    }
                }
            }
        }
    }

    override fun handleResponse(o: Any) {
    }
}
