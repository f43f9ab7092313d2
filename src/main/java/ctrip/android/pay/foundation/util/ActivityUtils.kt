/*
 * Opens the pay activity for a pay controller. The controller goes into GlobalDataController, and
 * the intent carries only its class name and the close type, so the activity reaches the
 * controller through that shared store.
 */
package ctrip.android.pay.foundation.util

import android.app.Activity
import android.content.Intent

import ctrip.android.pay.foundation.R
import ctrip.android.pay.foundation.activity.CtripPayActivity2
import ctrip.android.pay.foundation.controller.IPayController
import ctrip.android.pay.foundation.data.GlobalDataController

object ActivityUtils {

    @JvmStatic
    fun startCtripPayActivity2(activity: Activity?, paycontroller: IPayController?, closeType: Int = 0) {
        // Nothing happens when either argument is null.
        if (activity != null && paycontroller != null) {
            GlobalDataController.putPayController(paycontroller)
            val intent = Intent(activity, CtripPayActivity2::class.java)
            intent.putExtra("CLASS_NAME", paycontroller.javaClass.name)
            intent.putExtra("CLOSE_TYPE", closeType)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.pay_loading_enter, 0)
        }
    }
}
