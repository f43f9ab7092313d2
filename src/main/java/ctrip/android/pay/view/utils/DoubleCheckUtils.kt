/*
 * Flags a second click on the same view id within a given interval, using one state shared by
 * every caller.
 */
package ctrip.android.pay.view.utils

import android.view.View

object DoubleCheckUtils {
    private var mLastClickTime: Long = 0
    private var mLastClickViewId = 0

    fun isFastDoubleClick(v: View, intervalMillis: Long): Boolean {
        val viewId = v.id
        val time = System.currentTimeMillis()
        // A blocked click does not reset the stored time, so the interval counts from the last
        // accepted click.
        if (Math.abs(time - mLastClickTime) < intervalMillis && viewId == mLastClickViewId) return true
        mLastClickTime = time
        mLastClickViewId = viewId
        return false
    }
}
