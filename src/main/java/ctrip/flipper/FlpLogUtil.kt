/*
 * Writes debug text to the Android log under one tag, gated by a global switch; d is the only
 * public entry, and it hands text to show, which cuts it into fixed-size pieces.
 */
package ctrip.flipper

import android.util.Log

object FlpLogUtil {

    /**
     * Checked on every call to d; when false, messages are dropped before any splitting.
     */
    var logEnable = true

    @JvmField
    val LOG_SEGMENT_SIZE = 3 * 1024

    private val LOG_I = 1

    private val LOG_V = 2

    private val LOG_D = 3

    private val LOG_W = 4

    private val LOG_E = 5


    @JvmField
    val TAG = "FlpLog"

    @JvmStatic
    fun d(msg: String?) {
        if (!logEnable) {
            return
        }
        // A null message is dropped silently.
        msg?.let { show(LOG_D, it) }
    }

    // 按 LOG_SEGMENT_SIZE 分段输出,避免单条日志过长
    private fun show(logType: Int, msg: String) {
        run {
            var i = 0
            while (i < msg.length) {
                var newStr: String
                // The last piece takes the rest of the text: a 7000-char message logs 0–3072,
                // 3072–6144, then the final 856 chars.
                if (msg.length <= i + LOG_SEGMENT_SIZE) {
                    newStr = msg.substring(i)
                } else {
                    newStr = msg.substring(i, i + LOG_SEGMENT_SIZE)
                }
                when (logType) {
                    LOG_I -> Log.i(TAG, newStr)
                    LOG_V -> Log.v(TAG, newStr)
                    LOG_D -> Log.d(TAG, newStr)
                    LOG_W -> Log.w(TAG, newStr)
                    LOG_E -> Log.e(TAG, newStr)
                    else -> {}
                }
                i += LOG_SEGMENT_SIZE
            }
        }
    }
}
