/*
 * Watches every activity through application lifecycle callbacks that start registers and stop
 * removes. Each ComponentActivity that the config's hitch callback does not exclude gets a view
 * model stored under the key "CTMonitorHitch". That model is set up on create, marked started
 * after resume and marked stopped on pause.
 */
package ctrip.business.performance

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import ctrip.business.performance.config.CTMonitorHitchConfig
import ctrip.business.performance.hitch.CTMonitorHitchViewModel

/**
 * Frame (hitch) monitor: every ComponentActivity gets a CTMonitorHitchViewModel that tracks its
 * frames while it is resumed, unless the config's callback leaves the page out.
 */
class CTMonitorHitchModule(private val config: CTMonitorHitchConfig) : CTMonitorModule {

    private fun Activity.hitchViewModel(): CTMonitorHitchViewModel? {
        if (this !is ComponentActivity) return null
        val callback = config.hitchCallback
        // The callback is asked again on every lifecycle event; with no callback set, every
        // ComponentActivity is tracked.
        if (callback != null && !callback.isPageEnableDetect(this)) return null
        // ViewModelProvider returns the same instance for this activity and key, so create, resume
        // and pause all reach one object, which survives configuration changes.
        return ViewModelProvider(this).get("CTMonitorHitch", CTMonitorHitchViewModel::class.java)
    }

    private val lifecycle = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activity.hitchViewModel()?.let {
                it.init(activity, config)
                it.activityCreate()
            }
        }

        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityResumed(activity: Activity) {
            activity.hitchViewModel()?.let {
                it.activityResume()
                it.start = true
            }
        }

        override fun onActivityPaused(activity: Activity) {
            // Pausing only clears the flag; nothing runs on stop or destroy.
            activity.hitchViewModel()?.start = false
        }

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) = Unit
    }

    override fun start() {
        CTMonitorContext.getApplication().registerActivityLifecycleCallbacks(lifecycle)
    }

    override fun stop() {
        CTMonitorContext.getApplication().unregisterActivityLifecycleCallbacks(lifecycle)
    }
}
