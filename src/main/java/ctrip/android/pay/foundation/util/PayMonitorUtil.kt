/*
 * Logs the main thread's stack trace when a main-thread message runs longer than 300 ms.
 * startMonitor schedules the dump on a background thread, and removeMonitor cancels it if the
 * message ends first.
 */
package ctrip.android.pay.foundation.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import ctrip.foundation.util.LogUtil

internal object PayMonitorUtil {
    private const val TAG = "PayLogMonitor"
    private const val TIME_BLOCK: Long = 300
    private var mUIHandler: Handler? = null
    val mLogRunnable: Runnable

    init {
        val thread = HandlerThread("payLog")
        thread.start()
        mUIHandler = Handler(thread.looper)
        // A single Runnable instance is kept so that removeCallbacks matches the one posted by
        // startMonitor.
        mLogRunnable = Runnable {
            val builder = StringBuilder()
            val stackTrace = Looper.getMainLooper().thread.stackTrace
            for (s in stackTrace) {
                builder.append(s).append("\n")
            }
            LogUtil.e(TAG, builder.toString())
        }
    }

    fun startMonitor() {
        mUIHandler?.postDelayed(mLogRunnable, TIME_BLOCK)
    }

    fun removeMonitor() {
        mUIHandler?.removeCallbacks(mLogRunnable)
    }
}
