/*
 * A job that can be built from either an H5 fragment or an activity, but whose doJob does nothing:
 * it neither reads the input JSON nor calls the listener.
 */
package ctrip.android.pay.view.hybrid.job

import android.app.Activity
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener
import ctrip.android.view.h5.view.H5Fragment
import org.json.JSONObject

class ScanPaymentWalletJob : AbstractJob {
    var requestId: String? = ""
    constructor(h5Fragment: H5Fragment) : super(h5Fragment)
    constructor(activity: Activity) : super(activity)

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener) {
        // 无需处理
    }

}
