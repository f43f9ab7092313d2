/*
 * Routes an H5 QR-code request by its csource field. Only the one listed value is handled, by
 * passing the same JSON and listener to HandlePointAfterBindingCardJob. Any other value, or null
 * input, returns without calling the listener.
 */
package ctrip.android.pay.view.hybrid.job

import android.app.Activity

import androidx.fragment.app.Fragment

import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener

import org.json.JSONException
import org.json.JSONObject

//支付设置 显示二维码Job
class QRCodeShowCodeJob : QRCodeTransferPwdJob {

    constructor(h5Fragment: Fragment, businessCode: String): super(h5Fragment, businessCode) {}

    constructor(activity: Activity, businessCode: String): super(activity, businessCode) {}

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener) {
        if (inJsonObj == null) {
            return
        }
        var source: String
        try {
            source = inJsonObj.optString("csource")
        } catch (e: JSONException) {
            e.printStackTrace()
            source = ""
        }
        when(source){
            "CTRNONGH" -> {
                // Needs h5Container to be a non-null Activity, or the cast throws.
                HandlePointAfterBindingCardJob(this.h5Container as Activity).doJob(inJsonObj, listener)
            }
        }
    }
}
