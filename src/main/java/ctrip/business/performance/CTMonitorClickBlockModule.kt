/*
 * Detects rapid repeated clicks that cause no redraw of the resumed activity and logs them as an
 * abnormal-behavior metric. start registers lifecycle callbacks. On each resume they fetch that
 * activity's view model, push the configured thresholds into it and make it the target of
 * onClickEvent; on pause they detach it. The view model collects clicks, and any draw of the decor
 * view clears them. Each click is checked 100 ms later, and once enough clicks have come each
 * within the interval of the one before, one metric is logged and the collection restarts.
 */
package ctrip.business.performance

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ctrip.business.performance.config.CTMonitorClickBlockConfig
import ctrip.business.performance.data.CTMonitorClickEvent
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.UBTLogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CTMonitorClickBlockModule(private val config: CTMonitorClickBlockConfig) : CTMonitorModule {

    /**
     * View model of the activity resumed most recently. It is null after any pause, so clicks
     * arriving before the next resume are dropped.
     */
    private var currentViewModel: CTMonitorClickBlockViewModel? = null

    class CTMonitorClickBlockViewModel : ViewModel() {

        /**
         * True only between activityResumed and activityPaused. Clicks and delayed checks are
         * ignored otherwise.
         */
        private var isActive: Boolean = false
        /**
         * These defaults are overwritten from config on every resume.
         */
        var clickIntervalMs = 2000L
        var clickCountThreshold = 3
        private var lastClickEvent: CTMonitorClickEvent? = null
        private val clickEvents = mutableListOf<CTMonitorClickEvent>()

        fun activityResumed(activity: Activity) {
            isActive = true
            // Any redraw of the window clears the collected clicks, so a click that changes the
            // screen never counts toward a block.
            activity.window.decorView.viewTreeObserver.addOnDrawListener(globalLayoutListener)
            clearEvent("activityResumed")
        }

        fun activityPaused(activity: Activity) {
            isActive = false
            activity.window.decorView.viewTreeObserver.removeOnDrawListener(globalLayoutListener)
            clearEvent("activityPaused")
        }

        fun onClick(clickEvent: CTMonitorClickEvent) {
            // Click handling is moved onto the UI thread, where the draw listener also clears the
            // same list.
            if (ThreadUtils.isMainThread()) {
                onClickMainThread(clickEvent)
            } else {
                ThreadUtils.runOnUiThread {
                    onClickMainThread(clickEvent)
                }
            }
        }

        private fun onClickMainThread(clickEvent: CTMonitorClickEvent) {
            if (isActive) {
                val xPath = clickEvent.xPath
                // Such clicks are neither recorded nor stored as lastClickEvent.
                if (xPath != null && xPath.contains("EditText")) {
                    LogUtil.i("CTMonitorClickBlock", "filter xpath: $xPath")
                    return
                }
            } else {
                return
            }
            // This is swapped before the delayed check runs, so the next click compares against
            // this one even if the check is still pending.
            val lastClickEvent = this.lastClickEvent
            this.lastClickEvent = clickEvent

            // First click after a clear: it is recorded with no delayed check.
            if (lastClickEvent == null) {
                LogUtil.i("CTMonitorClickBlock", "first click event")
                clickEvents.add(clickEvent)
                return
            }
            // 延迟100ms判断，若点击后页面发生绘制，事件已被清除
            ThreadUtils.postDelayed({
                // The activity paused within the 100 ms window, so the check is dropped.
                if (!isActive) {
                    return@postDelayed
                }
                // Example with interval 2000 and threshold 3: clicks at 0, 800 and 1500 ms each
                // fall within 2000 ms of the one before, so the list reaches 3 and a report fires.
                // A click at 4000 instead would restart the list with only itself.
                if (isQuickClick(lastClickEvent, clickEvent)) {
                    clickEvents.add(clickEvent)
                    val reported = reportData()
                    // Only the list is emptied; lastClickEvent is kept, so a quick next click
                    // starts a new list of one.
                    if (reported) {
                        clickEvents.clear()
                    }
                } else {
                    // A slow click starts a new sequence with itself as the first element.
                    clickEvents.clear()
                    clickEvents.add(clickEvent)
                }
            }, 100)
        }

        private fun clearEvent(reason: String) {
            if (clickEvents.isNotEmpty()) {
                LogUtil.d("CTMonitorClickBlock", "clear event reason = $reason")
                clickEvents.clear()
            }
            // The next click is then treated as a first click, but delayed checks already posted
            // still run with the events they captured.
            lastClickEvent = null
        }

        private fun isQuickClick(lastClickEvent: CTMonitorClickEvent, clickEvent: CTMonitorClickEvent): Boolean {
            // The comparison is strict, so a gap equal to the interval is not quick. A negative
            // gap from out-of-order times counts as quick.
            if (clickEvent.timeMs - lastClickEvent.timeMs < clickIntervalMs) {
                return true
            }
            return false
        }

        /**
         * The same instance is kept so that removeOnDrawListener in activityPaused removes exactly
         * what activityResumed added.
         */
        private val globalLayoutListener = object : ViewTreeObserver.OnDrawListener {
            override fun onDraw() {
                clearEvent("draw")
            }
        }

        /**
         * Returns false without logging until the threshold count is reached, so the caller keeps
         * collecting.
         */
        private fun reportData(): Boolean {
            val clickCount = clickEvents.size
            if (clickCount < clickCountThreshold) {
                return false
            }
            val data = HashMap<String, Any>()
            data["clickCount"] = clickCount.toString()
            data["clickThreshold"] = clickCountThreshold.toString()
            data["intervalThreshold"] = clickIntervalMs.toString()
            val details = JSONArray()
            for (event in clickEvents) {
                val eventJSON : JSONObject = JSONObject();
                // If JSON rejects a field, that event is left out of details while the rest are
                // still reported.
                try {
                    eventJSON.put("time", event.timeMs)
                    eventJSON.put("token", event.token)
                    // Extra entries go into the same object, so an extra key named time or token
                    // overwrites that field.
                    event.extra?.let {
                        for (entry in it) {
                            eventJSON.put(entry.key, entry.value)
                        }
                    }
                    details.put(eventJSON)
                }  catch (e : JSONException) {}
            }
            // Uses the xPath of the first click in the sequence, or an empty string when it is
            // null.
            data["xpath"] = clickEvents[0].xPath ?: ""
            data["details"] = details.toString()
            data["type"] = "click_block"
            data["pageId"] = CTMonitorContext.getPageId()
            UBTLogUtil.logMetric("o_abnormal_behavior", 1.0, data)
            return true
        }
    }

    fun Activity.getClickBlockViewModel(): CTMonitorClickBlockViewModel? {
        // Only ComponentActivity instances get a view model, which is shared per activity under
        // this key. Other activities are never monitored.
        return if (this is ComponentActivity) {
            ViewModelProvider(this)
                .get(
                    "CTMonitorClickBlock",
                    CTMonitorClickBlockViewModel::class.java
                )
        } else null
    }

    /**
     * stop unregisters the same lifecycle instance, so start and stop must be called in pairs on
     * this module.
     */
    override fun start() {
        CTMonitorContext.getApplication()
            .registerActivityLifecycleCallbacks(lifecycle)
    }

    override fun stop() {
        CTMonitorContext.getApplication()
            .unregisterActivityLifecycleCallbacks(lifecycle)
    }

    private val lifecycle = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityResumed(activity: Activity) {
            activity.getClickBlockViewModel()?.let {
                // Config is reread on every resume, so new values apply from the next resume.
                it.clickIntervalMs = config.getClickInterval()
                it.clickCountThreshold = config.getClickCount()
                it.activityResumed(activity)
                currentViewModel = it
            }
        }

        override fun onActivityPaused(activity: Activity) {
            activity.getClickBlockViewModel()?.let {
                it.activityPaused(activity)
            }
            // Cleared even when the paused activity had no view model.
            currentViewModel = null
        }

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) = Unit
    }

    /**
     * Clicks are dropped while no activity is resumed.
     */
    fun onClickEvent(clickEvent: CTMonitorClickEvent) {
        currentViewModel?.onClick(clickEvent)
    }
}
