/*
 * Starts a fast payment from an H5 entry string parsed by H5PayEntryParser, and logs the result
 * alongside the caller's callback.
 */
package ctrip.android.pay.view.component

import androidx.fragment.app.Fragment
import ctrip.android.pay.business.initpay.H5PayEntryParser
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.openapi.CtripPayTask

class H5FastPayAdapter(private val container: Fragment?, private val payCallback: IPayCallback?) {
    fun excute(param: String?) {
        // Unparsable input returns silently; the pair's first item becomes the payment string and
        // its second the log map.
        val parserParam = H5PayEntryParser.inParser(param) ?: return
        val activity = container?.activity
        if (activity != null) {
            val payTask = CtripPayTask(activity)
            payTask.fastPay(parserParam.first.toString(), payCallback(parserParam.second))
        }
    }

    private fun payCallback(mapLog: HashMap<String, String>?): IPayCallback? {
        // Forwards data first, then records it under result, with null stored as empty, and sends
        // the trace.
        return object : IPayCallback {
            override fun onCallback(data: String?) {
                payCallback?.onCallback(data)
                mapLog?.put("result", data ?: "")
                PayLogUtil.logDevTrace("o_pay_hybrid_to_fastpay_result_Status", mapLog)
            }
        }
    }
}
