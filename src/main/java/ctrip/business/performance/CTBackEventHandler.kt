/*
 * Contract for receiving the back-press, page-finish and cancel events that CTBackEventMonitor
 * relays.
 */
package ctrip.business.performance

import android.app.Activity

interface CTBackEventHandler {

    fun onBackPressed(activity: Activity, pageType: String, ext: Map<String, String>?)

    fun onPageFinish(activity: Activity, from: String)

    fun cancel()
}
