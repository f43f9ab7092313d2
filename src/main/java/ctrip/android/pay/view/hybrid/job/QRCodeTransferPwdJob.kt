/*
 * Base for QR-code jobs that stores the business code passed to either constructor. The public
 * doJob forwards the input with a fresh Intent to a protected overload whose body is empty;
 * QRCodeShowCodeJob overrides the public one.
 */
package ctrip.android.pay.view.hybrid.job

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.Fragment

import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener

import org.json.JSONObject

open class QRCodeTransferPwdJob : AbstractJob {

    protected var mBusinessCode = ""
    constructor(activity: Activity, businessCode: String): super(activity) {
        mBusinessCode = businessCode
    }

    constructor(h5Fragment: Fragment, businessCode: String): super(h5Fragment) {
        mBusinessCode = businessCode
    }

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener) {
        doJob(inJsonObj, Intent())
    }

    protected fun doJob(inJsonObj: JSONObject?, intent: Intent = Intent()) {

    }

}
