/*
 * A slimmer Alipay launcher for callers that use AliPayResponseListener. goPay and goThirdPay both
 * log the start and hand jumpUrl to AliPayer along with a ThirdPayHandler built from this object.
 * handleResponse takes a Message and, when what is 1 and obj is a HashMap, passes the map to
 * onAliPayResult with the status code fixed at construction. Other messages become
 * skipThirdPayFail. Launch problems are reported through the same listener.
 */
package ctrip.android.payv2.view.interpolator

import android.os.Handler
import android.os.Message

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.interpolator.alipay.AliPayer
import ctrip.android.pay.business.listener.AliPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.foundation.util.StringUtil

import java.util.HashMap

class AliPayInterpolator2(listener: AliPayResponseListener, requestViewModel: ThirdPayRequestViewModel, activity: FragmentActivity?, statusCodeSuccess: Int) : ThirdPayInterpolator(listener, true) {

    val mRequestViewModel: ThirdPayRequestViewModel
    val mContext: FragmentActivity?
    val STATUS_CODE_SUCCESS: Int
    init {
        this.mRequestViewModel = requestViewModel
        this.mContext = activity
        // STATUS_CODE_SUCCESS is passed through unchanged to onAliPayResult for each accepted
        // result.
        this.STATUS_CODE_SUCCESS = statusCodeSuccess
    }

    override fun goPay() {
        goThirdPay()
    }

    override fun goThirdPay() {
        goAliPay()
    }

    private fun goAliPay() {
        PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_begin_simple_alipay")
        goAliPayForSimpleCounter()
    }

    override fun handleResponse(response: Any) {
        val msg = response as Message
        // Example: what 1 with a HashMap obj reaches the result callback; what 0, or a null or
        // non-map obj, is reported as skipThirdPayFail.
        if (msg.what != 1 || msg.obj == null || msg.obj !is HashMap<*, *>) {
            (mListener as? AliPayResponseListener)?.skipThirdPayFail()
            return
        }
        val map = msg.obj as? HashMap<Any?, Any?>
        if (map == null)
            return
        (mListener as? AliPayResponseListener)?.onAliPayResult(STATUS_CODE_SUCCESS, map)


    }

    private val mThirdPayHandler: Handler? = ThirdPayHandler(this)

    private fun goAliPayForSimpleCounter() {
        if (null == mThirdPayHandler) {
            (mListener as? AliPayResponseListener)?.skipThirdPayFail()
            return
        }

        val aliPayer = AliPayer.getInstance()
        val isEmptyUrl = StringUtil.emptyOrNull(mRequestViewModel.jumpUrl)
        // An empty jumpUrl is reported as signatureParseError even when the activity is also
        // missing; only a missing activity with a usable URL gets skipThirdPayFail.
        if (this.mContext != null && !isEmptyUrl) {
            aliPayer.pay(this.mContext, mRequestViewModel.jumpUrl, mThirdPayHandler)
        } else if (isEmptyUrl) {
            (mListener as? AliPayResponseListener)?.signatureParseError()
        } else if (mContext == null) {
            (mListener as? AliPayResponseListener)?.skipThirdPayFail()
        }

    }
}
