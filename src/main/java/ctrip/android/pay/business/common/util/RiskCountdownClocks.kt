/*
 * Tracks a 60-second window from a caller-supplied start time, along with the last source token.
 * start records the time, and cancel resets it to zero.
 */
package ctrip.android.pay.business.common.util

import java.util.concurrent.TimeUnit

object RiskCountdownClocks {

    private var sLastTime = 0L
    private var lastSourceToken: String? = ""

    /**
     * For example, 15,500 ms after start gives toSeconds(44,500) + 1 = 45 seconds.
     */
    fun getRemainingTime(currentTime: Long): Long {
        return TimeUnit.MILLISECONDS.toSeconds(
            60000L - (currentTime - sLastTime)
        ) + 1
    }

    fun cancel() {
        sLastTime = 0L
    }

    fun getLastSourceToken() = lastSourceToken

    fun getLastTimeMillis() = sLastTime

    fun isFinished(currentTime: Long): Boolean {
        return currentTime - sLastTime >= 60000L
    }

    fun setLastSourceToken(sourceToken: String?) {
        lastSourceToken = sourceToken
    }

    fun start(currentTime: Long) {
        sLastTime = currentTime
    }
}
