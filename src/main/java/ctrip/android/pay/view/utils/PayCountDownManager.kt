/*
 * Counts down a given number of seconds and passes each tick and the finish to the registered
 * listeners. The timer starts as soon as the manager is built. As a lifecycle observer, it drops
 * all listeners and cancels the timer on ON_DESTROY.
 */
package ctrip.android.pay.view.utils

import android.os.CountDownTimer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import ctrip.android.pay.foundation.base.PayLifecycleObserver

class PayCountDownManager(time: Long) : PayLifecycleObserver {

    private val listeners = mutableListOf<PayCountDownListener>()
    private var mTimer: PayCountDownTimer? = null

    init {
        // time is in seconds, so 30 becomes a 30000 ms countdown that ticks every 1000 ms; with 0
        // no timer is made, so listeners never fire.
        mTimer = if (time != 0L) {
            PayCountDownTimer(time * 1000, 1000).also {
                it.start()
            }
        } else {
            null
        }
    }

    inner class PayCountDownTimer : CountDownTimer {

        constructor(millisInFuture: Long, countDownInterval: Long) : super(
            millisInFuture,
            countDownInterval
        )

        /**
         * time is the number of milliseconds left, as CountDownTimer passes it.
         */
        override fun onTick(time: Long) {
            listeners.forEach { listener ->
                listener.onTick(time)
            }
        }

        override fun onFinish() {
            listeners.forEach { listener ->
                listener.onFinish()
            }
        }
    }

    fun addListener(listener: PayCountDownListener?) {
        listener?.also {
            // Null listeners and listeners already added are ignored, so each listener gets each
            // event once.
            if (!listeners.contains(it)) listeners.add(it)
        }
    }

    fun removeListener(listener: PayCountDownListener?) {
        if (null == listener) return
        listeners.remove(listener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        listeners.clear()
        mTimer?.cancel()
    }

    interface PayCountDownListener {
        fun onTick(time: Long)
        fun onFinish()
    }
}
