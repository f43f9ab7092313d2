/*
 * Launches Alipay like the other interpolator but reports every outcome to an
 * AliPayResponseListener itself rather than using a separate response parser. goPay goes straight
 * through goThirdPay to the launch. A failed launch is split into signatureParseError for a
 * missing jump URL and skipThirdPayFail for a missing activity. The result comes back through
 * ThirdPayHandler into handleResponse, which forwards the raw result map with the caller-supplied
 * STATUS_CODE_SUCCESS code.
 */
package ctrip.android.pay.view.interpolator

import android.os.Message

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.interpolator.alipay.AliPayer
import ctrip.android.pay.business.listener.AliPayResponseListener
import ctrip.android.pay.business.utils.PayAppSceneUtil
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.foundation.util.StringUtil

import java.util.HashMap

class AliPayInterpolator2(listener: AliPayResponseListener,
                          val mRequestViewModel: ThirdPayRequestViewModel,
                          val mContext: FragmentActivity?,
                          val STATUS_CODE_SUCCESS: Int) : ThirdPayInterpolator(listener, true) {

    private val mThirdPayHandler = ThirdPayHandler(this)

    override fun goPay() {
        goThirdPay()
    }

    override fun goThirdPay() {
        goAliPay()
    }

    private fun goAliPay() {
        PayLogTraceUtil.logTrace(mRequestViewModel.logTrace,
                "o_pay_begin_simple_alipay")
        goAliPayForSimpleCounter()
    }

    override fun handleResponse(o: Any) {
        // Anything other than a Message throws ClassCastException; ThirdPayHandler catches
        // exceptions around this call.
        val msg = o as Message
        // Only a message with what 1 that carries a HashMap counts as a result; any other message,
        // such as what 0 or a null obj, is reported as skipThirdPayFail.
        if (msg.what == 1 && msg.obj != null && msg.obj is HashMap<*, *>) {
            val msgObj = msg.obj
            val mapObj = if (msgObj is HashMap<*, *>) msgObj as HashMap<String, String> else null
            if (mapObj != null) {
                (mListener as? AliPayResponseListener)?.onAliPayResult(STATUS_CODE_SUCCESS, mapObj)
            }
        } else {
            (mListener as? AliPayResponseListener)?.skipThirdPayFail()
        }
    }

    private fun goAliPayForSimpleCounter() {
        if (mThirdPayHandler == null) {
            (mListener as? AliPayResponseListener)?.skipThirdPayFail()
            return
        } else {
            val aliPay = AliPayer.getInstance()
            val jumpUrlEmpty = StringUtil.emptyOrNull(mRequestViewModel.jumpUrl)
            if (mContext != null && !jumpUrlEmpty) {
                aliPay.pay(mContext, mRequestViewModel.jumpUrl, mThirdPayHandler)
                // The CRN leave scene is recorded only once the payment has actually been
                // launched.
                PayAppSceneUtil.recordCRNLeaveScene("alipay")
            } else {
                // The jump URL is checked first, so when both are missing the listener gets
                // signatureParseError, not skipThirdPayFail.
                if (jumpUrlEmpty) {
                    (mListener as? AliPayResponseListener)?.signatureParseError()
                } else if (mContext == null) {
                    (mListener as? AliPayResponseListener)?.skipThirdPayFail()
                }
            }
        }
    }

}
