/*
 * Holds the outcome of a payment and turns it into a JSON object for the caller. getJsonObject
 * always writes resultStatus, orderId and outTradeNo, and adds every other field only when it is
 * set.
 */
package ctrip.android.pay.business.initpay

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.business.ViewModel

import org.json.JSONObject

data class PayResultModel(
    var payType:Int = 0,
    var billNo:String?,
    var orderId: Long?,
    var errorCode: Int = 0,
    var errorMessage:String?,
    var extData:String?,
    var extend:String?,
    var tradeNo:String?,
    var authNo:String?
):ViewModel() {
    @JvmOverloads
    fun getJsonObject(resultStatus: Int, quitScene: Int = 0): JSONObject {
        val resultJson = JSONObject()
        try {
            resultJson.put("resultStatus", resultStatus)
            resultJson.put("orderId", orderId)
            // outTradeNo carries the same value as orderId, so both keys are always present
            // together.
            resultJson.put("outTradeNo", orderId)
            if (tradeNo.isNullOrEmpty().not()) {
                resultJson.put("tradeNo", tradeNo)
            }
            if (authNo.isNullOrEmpty().not()) {
                resultJson.put("authNo", authNo)
            }
            if (payType != 0) {
                resultJson.put("payType", payType)
            }
            if (! billNo.isNullOrEmpty()) {
                resultJson.put("billNo",billNo)
            }
            // errorCode is written only for statuses other than 0 and 1; for example, resultStatus
            // 2 adds errorCode, while resultStatus 1 does not.
            if (resultStatus != 0 && resultStatus != 1) {
                resultJson.put("errorCode", errorCode)
            }
            if (! errorMessage.isNullOrEmpty()) {
                resultJson.put("errorMessage", errorMessage)
            }
            if (! extData.isNullOrEmpty()) {
                resultJson.put("extData", extData)
            }
            if (! extend.isNullOrEmpty()) {
                resultJson.put("extend", extend)
            }
            if (quitScene != 0) {
                resultJson.put("quitScene", quitScene)
            }
        }catch (e:Throwable){
            // A failed put is only logged, and the partly filled object is still returned.
            PayLogUtil.logExceptionWithDevTrace(e,"o_pay_result_error")
        }
        return resultJson
    }
}
