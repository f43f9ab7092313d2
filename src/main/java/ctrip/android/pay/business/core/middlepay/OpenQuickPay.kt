/*
 * Opens a pay link through the configured pay config's openUri. If it opens, the callback waits
 * for one "finance-pay-openQuickResult" event from RN and passes on that event's JSON. If it does
 * not open, the callback receives {"resultStatus":-2} at once.
 */
package ctrip.android.pay.business.core.middlepay

import android.content.Context
import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.business.openapi.IPayCallbackV2
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.foundation.util.threadUtils.ThreadUtils
import org.json.JSONObject

class OpenQuickPay {

    val PAY_RESULT_ACTION = "finance-pay-openQuickResult"

    fun startPay(mContext: Context, payLink: String, iPayCallback: IPayCallbackV2) {
        payFullLinkLog(
            traceName = "o_pay_native_open_crn",
            desc = "Native开始加载RN",
            extend = hashMapOf("url" to payLink)
        )
        // A missing pay config gives null, which takes the failure path just like false.
        val result = CtripPayInit.getCtripPayConfig()?.openUri(mContext, payLink)
        if (result == true) {
            registerEvent(iPayCallback)
        } else {
            PayLogUtil.logDevTraceWithWarn("o_pay_open_middlePay_fail", "中台支付scheme跳转失败", "P1")
            iPayCallback.onCallback(openFailResult(-2))
        }
    }

    /**
     * A failed put is logged, and the object is returned without resultStatus.
     */
    private fun openFailResult(resultStatus: Int = -7): JSONObject {
        val result = JSONObject()
        try {
            result.put("resultStatus", resultStatus)
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_middle_pay_result_exception")
        }
        return result
    }

    private fun registerEvent(iPayCallback: IPayCallbackV2) {
        CtripEventCenter.getInstance()
            .register(this, PAY_RESULT_ACTION, object : CtripEventCenter.OnInvokeResponseCallback {
                override fun invokeResponseCallback(
                    event: String?,
                    jsonObject: JSONObject?
                ) {
                    // The callback runs on the UI thread whatever thread posted the event.
                    ThreadUtils.runOnUiThread {
                        if (event == PAY_RESULT_ACTION) {
                            // The listener is removed on the first matching event, so the callback
                            // fires at most once per registration.
                            CtripEventCenter.getInstance().unregister(this@OpenQuickPay, PAY_RESULT_ACTION)
                            val data = jsonObject?.toString() ?: ""
                            payFullLinkLog(
                                traceName = "o_pay_receive_crn_callback",
                                desc = "Native接收RN的回调",
                                extend = hashMapOf("data" to data)
                            )
                            iPayCallback.onCallback(jsonObject!!)
                        }
                    }
                }

            })
    }
}
