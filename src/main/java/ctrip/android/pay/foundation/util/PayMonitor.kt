/*
 * In test environments, or when Env.isBaolei is true, hooks the main Looper's message log. It
 * starts a PayMonitorUtil timer when each message begins dispatching and cancels it when the
 * message finishes. After end is called, the hook ignores every line.
 */
package ctrip.android.pay.foundation.util

import android.os.Looper
import ctrip.android.basebusiness.env.Env

internal object PayMonitor {
    private const val START = ">>>>> Dispatching"
    private const val END = "<<<<< Finished"
    private var isEnd = false

    fun start() {
        if (Env.isTestEnv() || Env.isBaolei()) {
            Looper.getMainLooper().setMessageLogging {
                if (isEnd) return@setMessageLogging
                if (it.startsWith(START)) {
                    PayMonitorUtil.startMonitor()
                } else if (it.startsWith(END)) {
                    PayMonitorUtil.removeMonitor()
                }
            }
        }
    }

    fun end() {
        isEnd = true
    }
}
