/*
 * Declares the lifecycle hooks a host activity forwards to a proxy so the proxy can drive that
 * activity.
 */
package ctrip.android.pay.business.activity

import android.content.Intent
import android.os.Bundle
import ctrip.android.basebusiness.activity.CtripBaseActivity

interface IPayActivityProxy {
    fun onCreate(activity: CtripBaseActivity, savedInstanceState: Bundle?, intent: Intent?)
    fun onActivityResult(
        activity: CtripBaseActivity, requestCode: Int?, resultCode: Int?,
        data: Intent?
    )

    fun onNewIntent(activity: CtripBaseActivity, intent: Intent?)
    fun onPause(activity: CtripBaseActivity)
    fun onDestroy(activity: CtripBaseActivity)
    fun onResume(activity: CtripBaseActivity)
    /**
     * Unlike the other hooks, this one gets no activity, only the bundle to write state into.
     */
    fun onSaveInstanceState(outState: Bundle?)
}
