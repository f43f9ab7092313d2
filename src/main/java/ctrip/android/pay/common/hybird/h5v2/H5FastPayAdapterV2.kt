/*
 * Starts fast pay from an H5 container. The entry string is parsed into a pair whose first element
 * becomes the fast-pay argument and whose second is a log map. The payment result is passed to the
 * caller's callback and then logged as a dev trace with that map.
 */
package ctrip.android.pay.common.hybird.h5v2

import android.app.Activity

import ctrip.android.pay.business.initpay.H5PayEntryParser
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.openapi.CtripPayTask
import ctrip.android.view.h5v2.view.H5Fragment

/**
 * 收银台H5极速支付V2
 *
 * @param container   H5Fragment
 * @param payCallback 支付回调接口
 */
class H5FastPayAdapterV2(private val container: H5Fragment?, private val payCallback: IPayCallback?) {

    /**
     * 支付唤起
     */
    fun excute(param: String) {
        // Returns silently when parsing yields null, so the callback is never invoked for input
        // that fails to parse.
        val pair = H5PayEntryParser.inParser(param) ?: return
        // No payment starts when the container is null or has no activity, and the callback is not
        // called in that case either.
        val activity: Activity? = container?.getActivity()
        if (activity != null) {
            val payTask = CtripPayTask(activity)
            payTask.fastPay((pair.first).toString(), payCallback(pair.second))
        }
    }

    private fun payCallback(mapLog: HashMap<String, String>?): IPayCallback {
        return object : IPayCallback {

            override fun onCallback(data: String?) {
                if (payCallback != null) {
                    payCallback.onCallback(data)
                }
                // Adds the result to the parsed log map before tracing, storing null data as an
                // empty string; with a null map the put is skipped.
                mapLog?.put("result", data ?: "")
                PayLogUtil.logDevTrace("o_pay_hybrid_to_fastpay_result_Status", mapLog)
            }
        }
    }
}
