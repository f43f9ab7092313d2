/*
 * Runs the Alipay SDK PayTask on an IO thread and reports the outcome to the caller's Handler as a
 * Message whose what is ALIPAY_INDEX. On success obj carries the payV2 result. If payV2 throws,
 * the error and SDK version are logged and obj is null, so the handler tells the two cases apart
 * with a null check.
 */
package ctrip.android.pay.view.alipay

import android.app.Activity
import android.os.Handler
import android.os.Message

import com.alipay.sdk.app.PayTask

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

class AliPayer private constructor() {

    companion object {
        /**
         * This is the Message.what value the receiving handler should match for Alipay results.
         */
        const val ALIPAY_INDEX = 1

        val INSTANCE = AliPayer()

        val instance: AliPayer
            get() = INSTANCE
    }

    //调用支付宝SDK支付
    fun pay(context: Activity, orderInfo: String, handler: Handler) {

        // Because the SDK call runs here, off the caller's thread, the result comes back only
        // through the handler.
        ThreadUtils.runOnIOThread(Runnable {
            val alipay = PayTask(context)

            // 将支付宝版本加进trace里
            PayLogUtil.payLogDevTrace("o_pay_alipay_will_start_pay", "alipay_version" + alipay.version)

            val result = try {
                alipay.payV2(orderInfo, true)
            } catch (th: Throwable) {
                // The finally block sends the null-result message even if logging itself throws,
                // so the handler still learns of the failure.
                try {
                    PayLogUtil.logExceptionWithDevTrace(th, "o_pay_alipay_error")
                    PayLogUtil.payLogDevTrace("o_pay_alipay_error", "alipay_version" + alipay.version)
                } finally {
                    val msg = Message()
                    msg.what = ALIPAY_INDEX
                    msg.obj = null
                    handler.sendMessage(msg)
                }
                // Leaving the Runnable here keeps the success message below from also being sent.
                return@Runnable
            }

            val msg = Message()
            msg.what = ALIPAY_INDEX
            msg.obj = result
            handler.sendMessage(msg)
        })
    }

}
