/*
 * A countdown that keeps whole seconds left in leftCount.
 */
package ctrip.android.pay.view.component

import android.os.CountDownTimer

class TimerCounter(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    var leftCount = 0
    override fun onFinish() {
        leftCount = 0
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates: 4500 ms left gives 4; onFinish sets 0.
        leftCount = (millisUntilFinished / 1000).toInt()
    }
}
