/*
 * Receives payment result messages on the main thread, reports non-success Alipay statuses to
 * monitoring, then passes every message to its interpolator's handleResponse. Any exception on
 * this path is printed and swallowed so that it does not reach the looper.
 */
package ctrip.android.pay.view.interpolator

import android.os.Handler
import android.os.Looper
import android.os.Message

import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.PayMonitorError

import java.util.HashMap

class ThirdPayHandler(val interpolator: ThirdPayInterpolator) : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        try {
            // Monitoring runs only for what 1 with a map; other messages skip it but still reach
            // handleResponse.
            if (msg.what == 1 && msg.obj != null) {
                val msgObj = msg.obj
                val payResult = if (msgObj is HashMap<*, *>) msgObj as HashMap<String, Any?> else null
                if (payResult != null) {
                    // A resultStatus that is not a String throws here and is caught below, so
                    // handleResponse is skipped for that message.
                    val resultStatus = payResult["resultStatus"] as String?
                    when (resultStatus) {
                        "6001" -> {
                            PayFoundationSOTPClient.sendMonitorErrorLogServiceAndOrderInfo(PayMonitorError.ALI_PAY_CANCEL, resultStatus)
                        }
                        // These statuses are not reported as errors
                        "9000", "8000" -> {
                        }
                        else -> {
                            // Every other status, including a missing one, is reported as
                            // ALI_PAY_FAIL with the raw value.
                            PayFoundationSOTPClient.sendMonitorErrorLogServiceAndOrderInfo(PayMonitorError.ALI_PAY_FAIL, resultStatus)
                        }
                    }
                }
            }
            this.interpolator.handleResponse(msg)
            super.handleMessage(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
