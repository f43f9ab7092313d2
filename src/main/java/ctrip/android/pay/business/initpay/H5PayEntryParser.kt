/*
 * Turns the parameter string an H5 page passes into payment into a JSON object for the payment
 * entry, plus a small map of identifiers for log tracing. Both public parsers first cut the string
 * down to the part after "#index?". They then read single keys from the &-separated remainder with
 * getParam_SplitUrl. Missing keys come back as empty strings rather than null, so a successful
 * parse always carries requestId, orderId, merchantId, payToken and userId. extData and
 * isH5Callback are added only when present.
 */
package ctrip.android.pay.business.initpay

import android.text.TextUtils
import android.util.Pair
import ctrip.android.pay.business.viewmodel.PayErrorMonitorUtil
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayFileLogUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.service.clientinfo.ClientID
import ctrip.foundation.util.StringUtil
import org.json.JSONException
import org.json.JSONObject

object H5PayEntryParser {

    /**
     * Marker after which the real parameter string starts; everything up to and including it is
     * dropped.
     */
    private val H5_INDEX = "#index?"

    /**
     * 校验H5 入参
     */
    fun inParser(param: String?, isH5Callback: Boolean? = null): Pair<JSONObject, HashMap<String, String>>? {
        // An empty or null param yields null before any parsing, which is what lets the non-null
        // assertion below hold.
        if (TextUtils.isEmpty(param)) return null
        val finalParamString = getFinalParamString(param)!!
        val requestId = getParam_SplitUrl(finalParamString, "requestId")
        val orderId = getParam_SplitUrl(finalParamString, "orderId")
        val merchantId = getParam_SplitUrl(finalParamString, "merchantId")
        val payToken = getParam_SplitUrl(finalParamString, "payToken")
        val extData = getParam_SplitUrl(finalParamString, "extData")
        val userId = getParam_SplitUrl(finalParamString, "userId")

        var uriJsonObject = JSONObject()
        try {
            uriJsonObject.put("requestId", requestId)
            uriJsonObject.put("orderId", orderId)
            uriJsonObject.put("merchantId", merchantId)
            uriJsonObject.put("payToken", payToken)
            uriJsonObject.put("userId", userId)
            // An empty extData is left out of the JSON rather than stored as an empty value.
            if (!TextUtils.isEmpty(extData)) {
                uriJsonObject.put("extData", extData)
            }
            // isH5Callback is added only when the caller passes it, so the default null keeps the
            // key absent.
            if (isH5Callback != null) {
                uriJsonObject.put("isH5Callback", isH5Callback)
            }
        } catch (e: JSONException) {
            PayFileLogUtil.payFileWritePaymentLog("HYBRID_LOG_TAG | excuteOrdinaryPay Exception--" + PayCommonUtil.getErrorInfoFromThrowable(e))
            PayLogUtil.payLogDevTrace("o_pay_hybrid_excuteOrdinaryPay_exception", e.message)
            PayFoundationSOTPClient.sendMonitorErrorLogService(
                PayErrorMonitorUtil.buildPayMonitorErrorModel(
                    0,
                    merchantId,
                    requestId,
                    orderId,
                    PayMonitorError.PAY_JSON_PARSE_ERROR,
                    "",
                    "",
                    ClientID.getClientID(),
                    "",
                    2
                ))
            return null
        }
        val monitorKeyMap =  HashMap<String, String>()
        monitorKeyMap.put("orderId", orderId)
        monitorKeyMap.put("requestId", requestId)
        monitorKeyMap.put("merchantId", merchantId)
        // The second element is built fresh by getLogTraceMap from the same three identifiers.
        return Pair.create(uriJsonObject, getLogTraceMap(orderId, requestId, merchantId))
    }

    /**
     * Logs the raw string, keeps only the text after the first "#index?" if there is one, then
     * logs the result. For example, "page#index?a=1&orderId=7&b=2" becomes "a=1&orderId=7&b=2".
     */
    private fun getFinalParamString(param: String?): String? = param.run {
        PayLogUtil.payLogDevTrace("o_pay_hybrid_param_original", param ?: "")
        if (param!!.contains(H5_INDEX)) param.substring(param.indexOf(H5_INDEX) + H5_INDEX.length) else param
    }.run {
        PayLogUtil.payLogDevTrace("o_pay_hybrid_param_current", this ?: "")
        this
    }

    /**
     * Null identifiers become empty strings, so the map never holds null values.
     */
    fun getLogTraceMap(orderId: String?, requestId: String?, merchantId: String?): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("orderId", orderId ?: "")
            put("requestId", requestId ?: "")
            put("merchantId", merchantId ?: "")
        }
    }

    /**
     * Returns the text after the first '=' of the first piece containing key=, or "" when no piece
     * matches or its value is blank. With key orderId, "a=1&orderId=7&b=2" gives "7", while
     * "orderId=7&b=2" has only two pieces and gives "". A value such as extData=k=v keeps its
     * inner '=' and yields "k=v".
     */
    fun getParam_SplitUrl(paramString: String, key: String): String {
        var paramValue = ""
        val strings = paramString.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val len = strings.size

        // only parameter strings with more than two parts are searched
        if (len > 2) {
            for (i in strings.indices) {
                val piece = strings[i]
                if (piece.contains("$key=")) {
                    val subStringAfter = StringUtil.subStringAfter(piece, "$key=")
                    if (!subStringAfter.isNullOrBlank()) {
                        paramValue = piece.substringAfter("=")
                    }
                    // The search stops at the first matching piece even when its value is blank,
                    // so a later piece with the same key is never read.
                    break
                }
            }
        }
        return paramValue
    }

    fun parseH5CallbackParam(param: String?) : Boolean {
        if (TextUtils.isEmpty(param)) return false
        val finalParamString = getFinalParamString(param)!!
        val isH5CallbackParam = getParam_SplitUrl(finalParamString, "isH5Callback")
        // Only the exact lowercase string "true" counts; "TRUE", "1" or a missing key all give
        // false.
        return isH5CallbackParam == "true"
    }
}
