/*
 * Starts a Baidu wallet payment from the request's jump URL and turns the JSON text handed back by
 * PayThirdAPI into a Message posted to a ThirdPayHandler. handleResponse accepts only messages
 * with the Baidu tag and maps the wallet's state code onto a status code passed to payResult,
 * which subclasses implement. verifySignature is a hook that runs before the payment starts.
 */
package ctrip.android.pay.view.interpolator

import android.os.Message
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.listener.IThirdPayResult
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.third.PayThirdAPI
import org.json.JSONObject

abstract class BaiduBusinessInterpolator constructor(listener: ThirdPayResponseListener?, private val mRequestViewModel: ThirdPayRequestViewModel, private val mContext: FragmentActivity?, isShowToast : Boolean) : ThirdPayInterpolator(listener, isShowToast), IThirdPayResult {

    private val mThirdPayHandler:ThirdPayHandler = ThirdPayHandler(this)

    /**
     * 百度钱包回调消息的 arg1 标记
     */
    private val MSG_ARG1_BAIDU_WALLET_RESPONSE = 13113


    override fun goThirdPay() {
        if (mContext == null) {
            return
        }
        // The hook runs even when jumpUrl is empty, so a subclass can report the problem before
        // the payment is skipped.
        verifySignature()
        if (!TextUtils.isEmpty(mRequestViewModel.jumpUrl)) {
            PayLogTraceUtil.logTrace(mRequestViewModel.logTrace,"o_pay_begin_baiduwallet")
            PayThirdAPI.startPay("BaiduTask", mContext, mRequestViewModel.jumpUrl) {
                // Malformed text makes JSONObject throw JSONException, and nothing here catches
                // it.
                it: String -> val jsonRes = JSONObject(it)
                val payState = jsonRes.optString("state","");
                // Callbacks with any other state are ignored, so they never reach payResult.
                if (payState == "pay_result") {
                    // A missing code becomes -1, which handleResponse maps to failure status 1.
                    val payStatusCode = jsonRes.optInt("third_response_code",-1)
                    val payDesc = jsonRes.optString("third_response_msg","");
                    PayLogTraceUtil.logTrace(mRequestViewModel.logTrace,"o_pay_response_baiduwallet","","stateCode: $payStatusCode payDesc: $payDesc")
                    handleBaiDuWalletResponse(payStatusCode,payDesc)
                }
            }
        }
    }

    protected open fun verifySignature() {

    }

    fun handleBaiDuWalletResponse(stateCode: Int, payDesc: String?) {
        var msg = mThirdPayHandler.obtainMessage(stateCode)
        msg.arg1 = MSG_ARG1_BAIDU_WALLET_RESPONSE
        msg.obj = payDesc ?: ""
        mThirdPayHandler.sendMessage(msg)
    }

    override fun handleResponse(o: Any) {
        // Anything that is not a tagged Message is reported as response -1 with status 4.
        if (o !is Message || o.arg1 != MSG_ARG1_BAIDU_WALLET_RESPONSE) {
            payResult(-1, 4, "")
            return
        }
        // Codes 0 and 1 both count as success (status 0) and 2 as cancel; any other, such as -1,
        // becomes failure status 1.
        when (o.what) {
            0, 1 -> payResult(o.what, 0, (o.obj as? String))
            2 -> payResult(o.what, 2, (o.obj as? String))
            else -> payResult(o.what, 1, (o.obj as? String))
        }
    }
}
