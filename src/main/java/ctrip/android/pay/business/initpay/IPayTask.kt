/*
 * Contract for a payment task: an argument check and an operation run on an activity.
 */
package ctrip.android.pay.business.initpay

import android.app.Activity

interface IPayTask {

    fun checkArgs(): Boolean

    /**
     * 执行支付
     */
    fun doOperate(activity: Activity?)
}
