/*
 * Starts a payment verification flow from an H5 request and hands its result back to the page. It
 * runs only when a request object is present, and the whole request object is passed through to
 * the verification call unchanged.
 */
package ctrip.android.pay.view.hybrid.job

import android.app.Activity

import androidx.fragment.app.Fragment

import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener
import ctrip.foundation.FoundationContextHolder

import org.json.JSONObject

class StartVerifyJob : AbstractJob {

    constructor(h5Fragment: Fragment) : super(h5Fragment)
    constructor(activity: Activity) : super(activity)

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener?) {
        inJsonObj ?: return
        // The host is the fragment's activity, then h5Container, then the foreground activity; the
        // first non-null one is used.
        PayBusinessUtil.callVerify(h5Fragment?.activity ?: h5Container
                ?: FoundationContextHolder.getCurrentActivity(), inJsonObj, object : ICtripPayVerifyResultCallback {
            override fun onVerifyResult(jsonObject: JSONObject?) {
                // The verification result goes back to H5 with a null first argument. The listener
                // passed to doJob is reused for this reply.
                CtripPayInit.getUriManager()?.callBackToH5(null, jsonObject, listener)
            }
        })
    }
}
