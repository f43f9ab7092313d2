/*
 * Keeps PayActivityStackV2 in step with destroyed payment-platform CRN pages. init runs its body
 * once: it initializes the stack and registers lifecycle callbacks whose only active hook is
 * onActivityDestroyed. That hook reads the destroyed activity's CRN URL and removes the matching
 * stack entry. parsePayLink pulls a query value from a CRN URL and is also used for seqID checks.
 */
package ctrip.android.pay.common.util

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle

import ctrip.android.pay.foundation.init.PayActivityStackV2
import ctrip.android.reactnative.utils.CRNContainerUtil
import ctrip.foundation.util.CtripURLUtil

object PayActivityLifecycleEvent {

    private var isInit = false

    @JvmStatic
    @Synchronized
    fun init(application: Application) {
        // @Synchronized together with the flag means repeated init calls initialize the stack and
        // register the callbacks only once.
        if(!isInit) {
            isInit = true
            PayActivityStackV2.init()
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            //pass
        }
        override fun onActivityStarted(activity: Activity) {
            //pass
        }
        override fun onActivityResumed(activity: Activity) {
            //pass
        }
        override fun onActivityPaused(activity: Activity) {
            //pass
        }
        override fun onActivityStopped(activity: Activity) {
            //pass
        }
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            //pass
        }
        override fun onActivityDestroyed(activity: Activity) {
            val currentURL = CRNContainerUtil.getBusinessCRNURL(activity)
            // Only pages whose module is rn_payment_middle_plat touch the stack. Any other
            // activity returns early.
            if(currentURL == null || currentURL.moduleName != "rn_payment_middle_plat") {
                return
            }
            val trace = parsePayLink(currentURL.url)
            // With a pageTraceId the exact entry is removed. Without one, the last entry is
            // removed instead.
            if(trace.isNotBlank()) {
                PayActivityStackV2.remove(trace)
            } else {
                PayActivityStackV2.removeLast()
            }
        }
    }
    @JvmStatic
    fun parsePayLink(payLink: String,key:String = "pageTraceId"): String {
        var traceId = ""
        // Non-CRN links yield an empty string, and so does a CRN link that lacks the key.
        if(CtripURLUtil.isCRNURL(payLink)) {
            val map = CtripURLUtil.getValueMap(Uri.parse(payLink))
            traceId = map[key] ?: ""
        }
        return traceId
    }
}
