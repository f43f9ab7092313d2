/*
 * Rejects a second click on the same view id within a time window, using one last-click record
 * shared by all views.
 */
package ctrip.android.pay.foundation.util

import android.view.View

object DoubleCheckUtils {

    private var mLastClickTime: Long = 0
    private var mLastClickViewId: Int = 0

    fun isFastDoubleClick(v: View, intervalMillis: Long): Boolean {
        val viewId = v.id
        val time = System.currentTimeMillis()
        // A rejected click does not move the timestamp, so the window counts from the last
        // accepted click.
        if (Math.abs(time - mLastClickTime) < intervalMillis && viewId == mLastClickViewId) {
            PayLogUtil.payLogDevTrace("c_pay_fast_double_click")
            return true
        }
        mLastClickTime = time
        mLastClickViewId = viewId
        return false
    }

}
