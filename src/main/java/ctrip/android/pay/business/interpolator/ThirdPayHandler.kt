/*
 * Main-looper Handler that passes every message to its interpolator and catches any Exception,
 * printing its stack trace.
 */
package ctrip.android.pay.business.interpolator

import android.os.Handler
import android.os.Looper
import android.os.Message

class ThirdPayHandler(val interpolator: ThirdPayInterpolator) : Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        try {
            interpolator.handleResponse(msg)
            super.handleMessage(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
