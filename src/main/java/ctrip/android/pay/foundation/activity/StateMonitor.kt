package ctrip.android.pay.foundation.activity

/**
 * Tells whether the pay activity is between onResume and onPause.
 */
interface StateMonitor {
    fun isTargetResumed(): Boolean
}
