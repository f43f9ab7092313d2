/*
 * Reopens the scan-pay screen when H5 calls this job, passing along the card id from the JSON
 * payload. Any failure while building or launching the intent is logged rather than thrown.
 */
package ctrip.android.pay.scan.job

import android.app.Activity
import android.content.Intent

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.scan.view.ScanPayActivity
import ctrip.android.pay.view.hybrid.job.AbstractJob
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener
import androidx.fragment.app.Fragment

import org.json.JSONObject

/**
 * Brings ScanPayActivity back to the front with the card id passed from H5.
 */
class ScanPaymentWalletCallback : AbstractJob {

    var requestId: String? = ""

    constructor(h5Fragment: Fragment) : super(h5Fragment) {

    }

    constructor(activity: Activity) : super(activity) {

    }

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener) {
        try {
            val intent = Intent()
            intent.setClass(h5Container, ScanPayActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP finishes anything stacked above an existing
            // ScanPayActivity and hands that instance the new intent, instead of creating a second
            // copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // A missing "cardId" key makes getString throw JSONException, which the catch below
            // logs. A null payload puts a null extra.
            intent.putExtra("cardId", inJsonObj?.getString("cardId"))
            h5Container.startActivity(intent)
        } catch (e: Throwable) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_exception_ScanPayActivity_error")
        }
    }

}
