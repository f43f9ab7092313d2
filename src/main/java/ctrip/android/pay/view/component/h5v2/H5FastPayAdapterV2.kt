/*
 * Passes a fast-pay request from an H5 page to the native pay task. excute parses the parameter
 * string, starts fastPay on the hosting fragment's activity, and wraps the caller's callback so
 * that each result is also logged.
 */
package ctrip.android.pay.view.component.h5v2

import ctrip.android.pay.business.initpay.H5PayEntryParser
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.openapi.CtripPayTask
import ctrip.android.view.h5v2.view.H5Fragment

class H5FastPayAdapterV2(private val container: H5Fragment?, private val payCallback: IPayCallback?) {

    fun excute(param: String){
        // Returns silently when parsing yields null. The pair's first element becomes the fast-pay
        // argument, and its second is the log map.
        val result = H5PayEntryParser.inParser(param)?:return
        // Nothing runs when the fragment is null or has no activity.
        container?.activity?.let { act->
            CtripPayTask(act)
                .fastPay(result.first.toString(), payCallback(result.second))
        }
    }

    private fun payCallback(mapLog:HashMap<String,String>?): IPayCallback {
        return object:IPayCallback{
            override fun onCallback(data: String?) {
                payCallback?.onCallback(data)
                // The caller is notified before logging. A null result is stored as an empty
                // string, and nothing is stored when the map is null.
                mapLog?.put("result", data ?: "")
                PayLogUtil.logDevTrace("o_pay_hybrid_to_fastpay_result_Status", mapLog)
            }
        }
    }
}
