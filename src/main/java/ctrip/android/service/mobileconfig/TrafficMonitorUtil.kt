/*
 * Measures this app's network traffic from the per-uid counters of TrafficStats, always in KB.
 * getPageBytesByTraffic logs the traffic used since its previous call as a metric. loopShowTraffic
 * adds a floating TextView through showTrafficView and runs a timer task every 3000 ms that
 * recomputes traffic since the companion was first initialised. The volatile fields are shared
 * between the caller, the timer thread and the UI thread. The loop reschedules itself only while
 * hasStartLoop is true and it is still the latest runTask, so removeView, which clears
 * hasStartLoop, ends it.
 */
package ctrip.android.service.mobileconfig

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.PixelFormat
import android.net.TrafficStats
import android.os.Build
import android.os.Build.VERSION_CODES
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.UBTLogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

class TrafficMonitorUtil {
    companion object {
        private var appStartTime: Long = 0

        private var trafficLogRunnable: Runnable? = null

        @Volatile
        private var startTime: Long = System.currentTimeMillis() - 3000

        @Volatile
        private var endTime: Long = System.currentTimeMillis()

        /**
         * Both baselines are read once, when the companion is first initialised, so
         * FoundationContextHolder must already hold the application by then.
         */
        @Volatile
        private var lastTotalTraffic: Long = getTotalTraffic()

        @Volatile
        private var appPreStartTotalTraffic: Long = getTotalTraffic()

        private var trafficView: TextView? = null

        @Volatile
        var hasStartLoop: Boolean = false
        private lateinit var windowManager: WindowManager
        private val application: Application = FoundationContextHolder.getApplication()

        fun getUid(context: Context): Int {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            return info.uid
        }


        /**
         * Returns the KB used since the last call, or since companion initialisation, and moves
         * the shared baseline forward. pv names the current page when the previous page is the
         * background marker. Send and receive are divided separately, so they need not add up to
         * total: 1600 rx plus 1600 tx bytes give a total of 3200 / 1024 = 3, but 1 + 1.
         */
        fun getPageBytesByTraffic(prePageName: String, currentPageName: String): Long {
            var totalTraffic = getTotalTraffic()
            val value = totalTraffic - lastTotalTraffic
            lastTotalTraffic = totalTraffic
            val pageInfo = mapOf("pv" to if (prePageName == "sdk_enter_background") currentPageName else prePageName,
                    "value" to value,
                    "total" to totalTraffic,
                    "sendBytes" to getSendTrafficBytes(),
                    "receiveBytes" to getReceivedTrafficBytes())
            UBTLogUtil.logMetric("o_app_traffic_log", 0, pageInfo)
            return value
        }

        /**
         * 当前应用 uid 的总流量（KB）
         */
        fun getTotalTraffic(): Long {
            val application = FoundationContextHolder.getApplication()
            val uid = getUid(application)
            // Integer division happens after summing: 3000 rx plus 2000 tx bytes give 5000 / 1024
            // = 4 KB.
            return (TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid)) / 1024
        }

        private fun getSendTrafficBytes(): Long {
            val application = FoundationContextHolder.getApplication()
            val uid = getUid(application)
            return TrafficStats.getUidTxBytes(uid) / 1024
        }

        private fun getReceivedTrafficBytes(): Long {
            val application = FoundationContextHolder.getApplication()
            val uid = getUid(application)
            return TrafficStats.getUidRxBytes(uid) / 1024
        }

        fun load() {
            ThreadUtils.runOnBackgroundThread(TrafficLoadTask)
        }

        private object TrafficLoadTask : Runnable {

            override fun run() = Unit
        }

        fun loopShowTraffic(context: Activity) {
            val trafficView = showTrafficView(context)
            // Each call builds a new runnable, and an older loop stops after its next run because
            // runTask no longer equals it, so only one loop keeps going.
            runTask = object : Runnable {

                override fun run() {
                    val curTotalTraffic = getTotalTraffic()
                    // Measured from the companion's initial baseline, not from the previous tick.
                    val trafficDelta = (curTotalTraffic - appPreStartTotalTraffic)
                    ThreadUtils.runOnUiThread(TrafficViewUpdater(trafficView, trafficDelta))
                    if (hasStartLoop && runTask === this) {
                        ThreadUtils.runOnTimerThread(this, 3000)
                    }
                }
            }
            // The first run is immediate, and hasStartLoop is set before the loop is scheduled.
            hasStartLoop = true
            ThreadUtils.runOnTimerThread(runTask, 0)
        }

        /**
         * Assigned in loopShowTraffic before it is scheduled, so the identity check in run never
         * reads it uninitialised.
         */
        private lateinit var runTask: Runnable

        private class TrafficViewUpdater(private val trafficView: TextView?, private val trafficDelta: Long) : Runnable {

            override fun run() = Unit
        }

        fun showTrafficView(context: Activity): TextView? {

            if (trafficView?.parent != null) {
                return trafficView
            }
            // Comes from the latest activity passed in, and removeView later uses this same
            // manager.
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            trafficView = TextView(context)
            if (trafficView!!.isAttachedToWindow) {
                return trafficView
            }
            val resources: Resources = context.resources
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.width = 500
            layoutParams.height = 200
            // Both overlay types need the draw-over-other-apps permission for addView to succeed.
            if (Build.VERSION.SDK_INT >= VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
            }
            layoutParams.x = 300
            layoutParams.y = 300
            // Not focusable, so key input keeps going to the windows beneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            layoutParams.gravity = Gravity.NO_GRAVITY
            layoutParams.format = PixelFormat.TRANSLUCENT
            if (trafficView!!.isAttachedToWindow && trafficView?.parent != null) {
                return trafficView
            }
            windowManager.addView(trafficView, layoutParams)

            return trafficView
        }

        fun removeView(context: Activity) {
            // Does nothing unless a view was added and is still attached; clearing hasStartLoop
            // lets the pending timer run finish without rescheduling.
            if (::windowManager.isInitialized && trafficView != null && trafficView?.parent != null) {
                windowManager.removeView(trafficView)
                trafficView = null
                hasStartLoop = false
            }
        }

    }
}
