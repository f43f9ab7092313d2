/*
 * Decides when to dump logcat: each WeChat launch calls logDataIfShould, and LogcatDumpRunnable
 * runs on a background thread if the previous call got no successCallBack and came over 15 seconds
 * earlier.
 */
package ctrip.android.pay.view.interpolator

import ctrip.foundation.util.threadUtils.ThreadUtils

object WeChatLogListener {

    private const val MIN_TIME_SP = 15 * 1000
    /**
     * Starts true, so the first call never dumps.
     */
    private var callbacked = true
    private var lasTime: Long = 0
    private fun getLogDataFromLogcat() {
        ThreadUtils.runOnBackgroundThread(LogcatDumpRunnable)
    }

    fun logDataIfShould() {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lasTime > MIN_TIME_SP
                && !callbacked) {
            getLogDataFromLogcat()
        }
        lasTime = currentTimeMillis
        callbacked = false
    }

    fun successCallBack() {
        callbacked = true
    }
}
