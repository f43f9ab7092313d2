/*
 * Hybrid job that can be built from either an H5 fragment or an activity; its doJob returns
 * without reading the input or calling the listener.
 */
package ctrip.android.pay.view.hybrid.job

import android.app.Activity

import androidx.fragment.app.Fragment

import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener

import org.json.JSONObject

/**
 * 获取支付成功信息Job
 */
class GetPaySuccessInfoJob : AbstractJob {
    constructor(h5Fragment: Fragment): super(h5Fragment)
    constructor(activity: Activity): super(activity)

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener) {
    }
}
