/*
 * Keeps one shared CountDownTimer that ticks every second and records whether it has finished and
 * how many milliseconds were left at the last tick. start cancels any earlier timer before making
 * a new one, so only one countdown writes the shared state.
 */
package ctrip.android.pay.business.common.util

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

object CountdownClocks {

    private var sTimer: Timer? = null
    private val sFinished = AtomicBoolean(true)
    /**
     * Only onTick sets this. start and cancel leave it alone, so it keeps the last tick's value
     * until the next tick.
     */
    private val sCurrentTime = AtomicLong(0)

    fun start(millisInFuture: Long = TimeUnit.SECONDS.toMillis(60)/*总时长, 默认60s*/) {
        sTimer?.cancel()
        sTimer = Timer(millisInFuture).apply { start() }
        sFinished.set(false)
    }

    fun cancel() {
        sTimer?.cancel()
        sFinished.set(true)
    }

    fun isFinished(): Boolean {
        return sFinished.get()
    }

    @get:JvmName("currentTimeMillisValue")
    val currentTimeMillis: Long get() = getCurrentTimeMillis()

    fun getCurrentTimeMillis(): Long {
        return sCurrentTime.get()
    }

    class Timer(millisInFuture: Long) : CountDownTimer(
        millisInFuture,
        TimeUnit.SECONDS.toMillis(1)
    ) {
        override fun onFinish() {
            sFinished.set(true)
        }

        override fun onTick(millisUntilFinished: Long) {
            sCurrentTime.set(millisUntilFinished)
        }
    }
}
