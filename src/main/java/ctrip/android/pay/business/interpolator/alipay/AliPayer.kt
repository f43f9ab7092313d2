/*
 * Starts an Alipay SDK payment on the IO thread and hands the outcome to the caller's Handler. pay
 * creates a PayTask and logs the SDK version. It then calls payV2 with the order string. Its
 * finally block posts one Message, tagged ALIPAY_INDEX, whose obj is the result map, or null if
 * payV2 threw.
 */
package ctrip.android.pay.business.interpolator.alipay

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

class AliPayer private constructor() {
    companion object {
        const val ALIPAY_INDEX = 1
        /**
         * The constructor is private, so INSTANCE and getInstance() are the only way to reach an
         * AliPayer.
         */
        val INSTANCE = AliPayer()

        fun getInstance() = INSTANCE
    }

    fun pay(
        context: Activity,
        orderInfo: String,
        handler: Handler
    ) {
        // payV2 blocks until the payment flow ends, so it runs off the main thread.
        ThreadUtils.runOnIOThread(object : Runnable {
            override fun run() {
                val alipay = PayTask(context)
                PayLogUtil.payLogDevTrace("o_pay_alipay_will_start_pay", "alipay_version" + alipay.version)
                var result: Map<String?, String?>? = null
                try {
                    result = alipay.payV2(orderInfo, true)
                } catch (throwable: Throwable) {
                    PayLogUtil.logExceptionWithDevTrace(throwable, "o_pay_alipay_error")
                    PayLogUtil.payLogDevTrace("o_pay_alipay_error", "alipay_version" + alipay.version)
                } finally {
                    // result stays null when payV2 failed
                    val msg = Message()
                    msg.what = ALIPAY_INDEX
                    msg.obj = result
                    handler.sendMessage(msg)
                }
            }
        })
    }


}
