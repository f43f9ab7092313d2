/*
 * CtripPayImpl calls preCheck first, which may throw, and then calls doOperate with the activity.
 */
package ctrip.android.pay.business.initpay

import android.app.Activity
import ctrip.android.pay.foundation.exception.CtripPayException
import ctrip.android.pay.foundation.exception.CtripPayNeedAlertException

interface ICtripPayTransaction {
    @Throws(CtripPayException::class, CtripPayNeedAlertException::class)
    fun preCheck()

    fun doOperate(activity: Activity)
}
