/*
 * Hands a payment result object to an H5 page's listener, after logging whether a result exists
 * and what its resultCode is.
 */
package ctrip.android.pay.foundation.util

import ctrip.common.hybrid.pluginv2.H5BusinessJob

import org.json.JSONObject

object H5Helper {
    @JvmStatic
    fun callBackToH5(outObj: JSONObject?, listener: H5BusinessJob.BusinessResultListener?) {
        if (listener == null) {
            PayLogUtil.payLogDevTrace("o_pay_callback_to_h5", "listener is null")
            return
        }
        // An empty object counts as having no result.
        val hasResult = outObj != null && outObj.toString() != "{}"
        var resultCode: String? = null
        if (outObj != null) {
            try {
                // A missing resultCode throws and is caught, which leaves null in the log. The
                // listener gets the success code whatever this value holds.
                resultCode = outObj.getString("resultCode")
            } catch (e: Exception) {
            }
        }
        PayLogUtil.logDevTrace("o_pay_callback_to_h5_result", mutableMapOf("hasResult" to hasResult, "resultCode" to resultCode))
        listener.businessResult(H5BusinessJob.eBusinessResultCode.BusinessResultCode_Sucess, outObj, "")
    }
}
