package ctrip.android.pay.business.initpay

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.business.ViewModel
import org.json.JSONObject

data class PaySchemeResultModel(var resultStatus: Int = 0,var outTradeNo: String?,var errorCode: Int = 0,var errorMessage: String?,var extend: String?,var seqID: String?,var tradeNo: String?,var authNo: String?):ViewModel() {
    fun getJsonObject(): JSONObject {
        val object1: JSONObject = JSONObject()
        // If a put fails, the error is logged and the partly filled object is still returned.
        try {
            object1.put("resultStatus", resultStatus)
            // Null or empty strings are left out rather than written as empty values.
            if (!outTradeNo.isNullOrEmpty()) {
                object1.put("outTradeNo", outTradeNo)
            }
            if (!tradeNo.isNullOrEmpty()) {
                object1.put("tradeNo", tradeNo)
            }
            if (!authNo.isNullOrEmpty()) {
                object1.put("authNo", authNo)
            }
            // errorCode is written only when resultStatus is neither 0 nor 1; status 2 with
            // errorCode 0 still adds "errorCode": 0.
            if (resultStatus != 0 && resultStatus != 1)
                object1.put("errorCode", errorCode)
            if (!errorMessage.isNullOrEmpty())
                object1.put("errorMessage", errorMessage)
            if (!extend.isNullOrEmpty())
                object1.put("extend", extend)
            if (!seqID.isNullOrEmpty())
                object1.put("seqID", seqID)
        } catch (throwable: Throwable) {
            PayLogUtil.logExceptionWithDevTrace(throwable, "o_pay_result_error")
        }
        return object1
    }
}
