/*
 * Callback taking an activity and a result string, answering with a Boolean.
 */
package ctrip.android.pay.business.initpay

import android.app.Activity

interface IOnPayCallBack {

    fun onResult(activity: Activity?, resultJsonString: String?): Boolean
}
