/*
 * Wraps another click listener and drops any click that arrives within 500 ms of the last click it
 * passed on.
 */
package ctrip.android.finance.util

import android.view.View

class FinanceClickListener(listener: View.OnClickListener?) : View.OnClickListener {

    private var mListener: View.OnClickListener? = null

    private var lastClickTime: Long = 0 //上次点击的时间


    init {
        mListener = listener
    }

    override fun onClick(v: View?) {
        var currentClickTime = System.currentTimeMillis();

        // Only clicks that pass update lastClickTime, and a gap of exactly 500 ms is dropped. Taps
        // at 0, 300 and 600 ms pass, drop, pass.
        if (currentClickTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentClickTime
            mListener?.onClick(v)
        }
    }

    companion object {
        const val MIN_CLICK_DELAY_TIME = 500L
    }
}
