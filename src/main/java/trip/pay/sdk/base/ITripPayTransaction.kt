/*
 * Flow contract: a Boolean parameter check and a start step taking an Activity.
 */
package trip.pay.sdk.base

import android.app.Activity

//流程通用
interface ITripPayTransaction {
    fun startProcess(activity: Activity)
    fun checkParam(params: String?, extraInfo: String?): Boolean
}
