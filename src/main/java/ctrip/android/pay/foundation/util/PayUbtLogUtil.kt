package ctrip.android.pay.foundation.util

import ctrip.foundation.ubt.UBTPageInfo

object PayUbtLogUtil {

    /**
     * The currency the business handed over with the fast-pay cache (FastPayParamParser), on the
     * business-transfer trace PayUtil.logTraceBuTransfer writes.
     */
    fun logTraceBuTransfer(currency: String?) {
        PayLogUtil.logDevTrace("o_pay_bu_transfer", hashMapOf<String, Any>("currency" to (currency ?: "")))
    }

    /**
     *@param code 必需参数
     *@param businessError 可选参数
     *@param networkError 可选参数
     *@param extend 可选参数
     */
    @Deprecated(message = "Please use the PayLogUtil Class")
    fun payLogTrace(code:String,
                    orderID: String? = "",
                    requestID: String? = "",
                    businessType: String? = "",
                    businessError: String? = "",
                    networkError: String? = "",
                    extend: String? = ""){

        // merchantId is not passed here, so these traces never carry it.
        val hashMap = payGetBasicData(orderID,requestID,businessType)
        //参数检测  key vlaue
        if (!businessError.isNullOrEmpty()){
            hashMap["businessError"] = businessError
        }
        if (!networkError.isNullOrEmpty()){
            hashMap["networkError"] = networkError
        }
        if (!extend.isNullOrEmpty()){
            hashMap["extend"] = extend
        }

        PayLogUtil.logDevTrace(code,hashMap)
    }


    /**
     * Dev trace with the order's basic data and its merchant id.
     */
    fun payLogTraceMerchantId(code: String, orderID: String?, requestID: String?, merchantId: String?) {
        PayLogUtil.logDevTrace(code, payGetBasicData(orderID, requestID, "", merchantId))
    }

    @Deprecated(message = "Please use the PayLogUtil Class")
    fun payGetBasicData(orderID: String? = "",
                        requestID: String? = "",
                        businessType: String? = "",
                        merchantId: String? = "")
            :HashMap<String,Any>{

        //参数检测 并拼接key vlaue
        val map = hashMapOf<String,Any>()

        if (!orderID.isNullOrEmpty()){
            map["orderId"] = orderID
        }

        if (!requestID.isNullOrEmpty()){
            map["requestId"] = requestID
        }

        if (!businessType.isNullOrEmpty()){
            map["businessType"] = businessType
        }

        if (!merchantId.isNullOrEmpty()){
            map["merchantId"] = merchantId
        }
        return map
    }


    @Deprecated(message = "Please use the PayLogUtil Class")
    fun payLogTraceSource(sourceType:Int,
                          orderID: String? = "",
                          requestID: String? = "",
                          businessType: String? = ""){

        // Types 2 and 4 both log as hybrid. Any type other than 1 to 4 logs nothing.
        when(sourceType){
            2,
            4 ->{ payLogTrace("o_pay_source_hybrid",orderID,requestID,businessType) }
            1 ->{ payLogTrace("o_pay_source_native",orderID,requestID,businessType)}
            3 -> {payLogTrace("o_pay_source_crn",orderID,requestID,businessType)}
        }
    }

    /**
     * Action with the order it belongs to.
     */
    @JvmStatic
    @JvmOverloads
    fun payLogAction(code: String, orderID: String? = "", requestID: String? = "", businessType: String? = "") {
        PayLogUtil.logAction(code, payGetBasicData(orderID, requestID, businessType))
    }

    /**
     * Trace of how long a step took (timeCost in ms, as text).
     */
    @JvmStatic
    fun payLogTraceTimeCost(code: String, orderID: String?, requestID: String?, businessType: String?, timeCost: String?) {
        val map = payGetBasicData(orderID, requestID, businessType)
        map["timeCost"] = timeCost ?: ""
        PayLogUtil.logDevTrace(code, map)
    }

    @JvmStatic
    @JvmOverloads
    fun payLogPage(pageCode: String, orderID: String? = "", requestID: String? = "", businessType: String? = "", pageInfo: UBTPageInfo? = null) {
        PayLogUtil.logPage(pageCode, HashMap<String, Any>(payGetBasicData(orderID, requestID, businessType)), pageInfo)
    }

    /**
     * Click on a take-spend (credit) item: which kind (clickType, e.g. TERM) and the stage count.
     */
    @JvmStatic
    fun payTakeSpendClickLogTrace(code: String?, clickType: String?, stageCount: Int?, orderID: String?, requestID: String?, businessType: String?) {
        val map = payGetBasicData(orderID, requestID, businessType)
        map["clickType"] = clickType ?: ""
        map["stageCount"] = stageCount ?: 0
        PayLogUtil.logDevTrace(if (code.isNullOrEmpty()) "c_pay_takespend_click" else code, map)
    }
}

fun payLogTrace(code: String, orderID: String? = "", requestID: String? = "", businessType: String? = "") =
    PayUbtLogUtil.payLogTrace(code, orderID, requestID, businessType)

/**
 * Logs the show of a pay page with the order it belongs to.
 */
fun payLogPage(pageCode: String, orderID: String? = "", requestID: String? = "", businessType: String? = "") =
    PayUbtLogUtil.payLogPage(pageCode, orderID, requestID, businessType)
