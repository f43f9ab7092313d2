/*
 * Passes messages to android.util.Log at each level only while one shared switch is on. The switch
 * starts as true unless TripPayEnvConfig.env is 0 and can be changed at runtime with setDebugable.
 */
package trip.pay.sdk.util

import android.util.Log

import trip.pay.sdk.app.TripPayEnvConfig

// 打印日志类
object TripPayLogUtil {
    // 日志开关，环境为0时不打印
    private var isDebugable = TripPayEnvConfig.env != 0
    
    fun e(tag: String, message: String?) {
        if (isDebuggable().not()) return
        // A null message is logged as an empty string.
        Log.e(tag, message.orEmpty())
    }

    fun w(tag: String, message: String?) {
        if (isDebuggable().not()) return
        Log.w(tag, message.orEmpty())
    }

    fun d(tag: String, message: String?) {
        if (isDebuggable().not()) return
        Log.d(tag, message.orEmpty())
    }

    fun v(tag: String, message: String?) {
        if (isDebuggable().not()) return
        Log.v(tag, message.orEmpty())
    }

    fun i(tag: String, message: String?) {
        if (isDebuggable().not()) return
        Log.i(tag, message.orEmpty())
    }
    
    /**
     * isDebugable and isDebuggable return the same flag.
     */
    fun isDebugable(): Boolean {
        return isDebugable
    }

    fun isDebuggable(): Boolean {
        return isDebugable
    }

    fun setDebugable(isDebugable: Boolean) {
        this.isDebugable = isDebugable
    }
}
