/*
 * Runs a sixty-second countdown and publishes Start, then a Tick each second, then End through
 * LiveData. start replaces any running Timer. If the last full countdown began less than sixty
 * seconds ago, the new Timer runs only for the time that remains. cancel, also called from
 * onCleared, drops both the timer and that start time, so the next start runs the full minute.
 */
package ctrip.android.pay.view.viewmodel

import android.os.CountDownTimer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ctrip.android.pay.front.sms.Countdown
import ctrip.android.pay.front.sms.End
import ctrip.android.pay.front.sms.Start
import ctrip.android.pay.front.sms.Tick

import java.util.concurrent.TimeUnit

class CountdownViewModel : ViewModel() {
    private val mutableCountdownLiveData = MutableLiveData<Countdown>()
    val countdownLiveData: LiveData<Countdown> get() = mutableCountdownLiveData
    private var sTimer: Timer? = null
    private var startCountdownTime = -1L
    private val finishCallback = {
        mutableCountdownLiveData.value = End
    }
    private val tickCallback = { millisUntilFinished: Long ->
        mutableCountdownLiveData.value = Tick(millisUntilFinished)
    }

    fun start() {
        if (sTimer != null) {
            sTimer?.cancel()
            sTimer = null
        }
        val nowTime = System.currentTimeMillis()
        // Example: a full countdown begins at t=0 and start is called again at t=20s, so the new
        // Timer runs 40s; from t=60s onward a call runs 60s again.
        sTimer = if (startCountdownTime > 0 && nowTime - startCountdownTime < COUNT_DOWN_TIME) {
            Timer(COUNT_DOWN_TIME - (nowTime - startCountdownTime), finishCallback, tickCallback)
        } else {
            Timer(COUNT_DOWN_TIME, finishCallback, tickCallback)
        }
        sTimer?.start()
        // LiveData.value may only be set on the main thread, so start must be called from there.
        mutableCountdownLiveData.value = Start
        // This is recorded only when a full countdown begins, so a restart measures elapsed time
        // from that start.
        if (startCountdownTime <= 0 || nowTime - startCountdownTime >= COUNT_DOWN_TIME) {
            startCountdownTime = nowTime
        }
    }

    override fun onCleared() {
        cancel()
    }

    fun cancel() {
        // -1 means no countdown has begun, so the next start takes the full-length branch.
        startCountdownTime = -1
        sTimer?.cancel()
        sTimer = null
    }

    class Timer(millisInFuture: Long, val finishCallback: () -> Unit, val tickCallback: (Long) -> Unit) : CountDownTimer(millisInFuture, TimeUnit.SECONDS.toMillis(1)) {

        override fun onFinish() {
            finishCallback()
        }

        override fun onTick(millisUntilFinished: Long) {
            tickCallback(millisUntilFinished)
        }

    }

    companion object {
        const val COUNT_DOWN_TIME = 60 * 1000L
    }
}
