/*
 * Opens the city selector screen through one static entry point, and ignores repeat calls that
 * arrive within half a second of the last call that went through.
 */
package ctrip.business.cityselectorv2

import android.app.Activity
import android.os.SystemClock
import ctrip.business.cityselectorv2.business.activity.CitySelectorActivity
import ctrip.business.cityselectorv2.config.CitySelectorConfig
import kotlin.jvm.JvmStatic

object CitySelector {
    private var lastClickTime: Long = -1L

    @JvmStatic
    fun open(activity: Activity, citySelectorConfig: CitySelectorConfig) {
        val lastElapsed = SystemClock.elapsedRealtime() - lastClickTime
        // The elapsed time is measured from the last call that went through, because skipped calls
        // leave lastClickTime unchanged. For example, after an open at 1000 ms, a call at 1300 ms
        // gives 300 and returns, while a call at 1600 ms gives 600 and opens.
        if (lastElapsed in 1..499) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()

        CitySelectorActivity.start(activity, citySelectorConfig)
    }
}
