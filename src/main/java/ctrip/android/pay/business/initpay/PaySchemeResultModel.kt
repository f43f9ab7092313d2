/*
 * Carries a payment scheme result and serialises it to JSON for the caller. Only resultStatus is
 * always written. Optional strings are added only when they are non-empty, and errorCode is added
 * only for statuses that are not success-like.
 */
package ctrip.android.pay.business.initpay

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.business.ViewModel
import org.json.JSONObject

data class PaySchemeResultModel(var resultStatus: Int = 0,var outTradeNo: String?,var errorCode: Int = 0,var errorMessage: String?,var extend: String?,var seqID: String?,var tradeNo: String?,var authNo: String?):ViewModel() {
    /**
     * Builds a fresh JSONObject on each call and omits absent fields instead of writing nulls.
     */
    fun getJsonObject(): JSONObject {
        val resultJson: JSONObject = JSONObject()
        try {
            resultJson.put("resultStatus", resultStatus)
            if (!outTradeNo.isNullOrEmpty()) {
                resultJson.put("outTradeNo", outTradeNo)
            }
            if (!tradeNo.isNullOrEmpty()) {
                resultJson.put("tradeNo", tradeNo)
            }
            if (!authNo.isNullOrEmpty()) {
                resultJson.put("authNo", authNo)
            }
            // errorCode is written for any status other than 0 or 1; for example, status 2 with
            // errorCode 0 still writes errorCode 0.
            if (resultStatus != 0 && resultStatus != 1)
                resultJson.put("errorCode", errorCode)
            if (!errorMessage.isNullOrEmpty())
                resultJson.put("errorMessage", errorMessage)
            if (!extend.isNullOrEmpty())
                resultJson.put("extend", extend)
            if (!seqID.isNullOrEmpty())
                resultJson.put("seqID", seqID)
        } catch (throwable: Throwable) {
            PayLogUtil.logExceptionWithDevTrace(throwable, "o_pay_result_error")
        }
        return resultJson
    }
}
