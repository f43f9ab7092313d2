/*
 * Validates refund parameters and opens the React Native refund page. goRefundPage runs checkParam
 * first. A failed check is logged as a P1 warning and shown as a busy toast carrying the error
 * code. Only a passing check logs a trace and opens the page, with the JSON passed on unchanged.
 */
package ctrip.android.pay.refund

import android.content.Context
import android.text.TextUtils

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.utils.PayWriteLogError

import org.json.JSONException
import org.json.JSONObject

object RefundManager {


    /**
     * 进入RN退款页
     */
    fun goRefundPage(context: Context?, paramJson: String?) {

        var errorCheckMap = checkParam(context,paramJson)
        // checkParam uses -1 as its success marker, and any other first value is an error code.
        if(errorCheckMap.first != -1){
            val errorCheckModel = errorCheckMap.second
            errorCheckModel?.run {
                PayLogUtil.logDevTraceWithWarn("o_pay_refund_enter_params_error",this.errorMessage,"P1", hashMapOf(
                    "type" to errorCheckMap.first,
                    "errorType" to this@run.errorType,
                    "errorMessage" to this@run.errorMessage
                ))
            }
            // The toast ends with the code, e.g. "(P3101)".
            CommonUtil.showToast("系统繁忙,请稍后重试(P${errorCheckMap.first})")
            return
        }

        PayLogUtil.payLogDevTrace("o_pay_refund_new_1")
        // The page opens from the current activity rather than the passed context, which is only
        // checked for null.
        PayJumpUtil.jumpToRNPage(CtripPayInit.getCurrentActivity(), "/rn_payment/index.android.bundle?CRNModuleName=rnpayment&CRNType=1&initialPage=RefundPage&isTransparentBg=YES&disableAnimation=YES",paramJson)

    }

    /**
     * Returns the first failed rule as (code, error), checked in this order: context, JSON,
     * orderID, businesstype, then the external and bill numbers. (-1, null) means every rule
     * passed.
     */
    private fun checkParam(context: Context?, paramJson: String?): Pair<Int, PayWriteLogError?> {
        if (context == null) {
            return Pair(ERROR_EMPTY_CONTEXT, PayWriteLogError.REFUND_CONTEXT_NULL)
        }

        if (TextUtils.isEmpty(paramJson)) {
            return Pair(ERROR_EMPTY_ORDERID, PayWriteLogError.REFUND_ORDERID_NULL)
        }

        var paramJsonObject: JSONObject? = null
        try {
            paramJsonObject = JSONObject(paramJson!!)
        } catch (e: JSONException) {
            e.printStackTrace()
            // Malformed JSON is reported with the same code as empty input, 3101.
            return Pair(ERROR_EMPTY_ORDERID, PayWriteLogError.REFUND_ORDERID_NULL)
        }

        if (null == paramJsonObject) {
            return Pair(ERROR_EMPTY_ORDERID, PayWriteLogError.REFUND_ORDERID_NULL)
        }

        // optLong falls back to -1 when the key is missing or not numeric, so {"orderID":"abc"}
        // fails here with 3101, and a literal -1 fails as well.
        val orderID = paramJsonObject.optLong("orderID", -1)
        if (orderID == -1L) {
            return Pair(ERROR_EMPTY_ORDERID, PayWriteLogError.REFUND_ORDERID_NULL)
        }

        // A numeric string such as "2" passes, because optInt converts it, while a missing or
        // non-numeric value gives 3102.
        val businesstype = paramJsonObject.optInt("businesstype", -1)
        if (businesstype == -1) {
            return Pair(ERROR_EMPTY_BUSINESSTYPE,PayWriteLogError.REFUND_BUSINESSTYPE_NULL)
        }

        val externalNO = PayResourcesUtil.getStringFromJson(paramJsonObject, "externalNO")
        val billNO = PayResourcesUtil.getStringFromJson(paramJsonObject, "billNO")

        // Exactly one of externalNO and billNO must be set: both empty gives 3103, and both set
        // gives 3104.
        if (TextUtils.isEmpty(externalNO) && TextUtils.isEmpty(billNO)) {
            return Pair(ERROR_EMPTY_EXTERNALNO_WITHB_ILLNO, PayWriteLogError.REFUND_EXTERNALNO_BILLNO_NULL)
        }

        if (!TextUtils.isEmpty(externalNO) && !TextUtils.isEmpty(billNO)) {
            return Pair(ERROR_EXIST_EXTERNALNOWithBill, PayWriteLogError.REFUND_EXTERNALNO_BILLNO_REPEAT)
        }

        return Pair(-1,null)
    }

    /**
     * These codes appear after P in the toast, and 3101 also covers empty and unparseable JSON.
     */
    private const val ERROR_EMPTY_ORDERID = 3101
    private const val ERROR_EMPTY_BUSINESSTYPE = 3102
    private const val ERROR_EMPTY_EXTERNALNO_WITHB_ILLNO = 3103
    private const val ERROR_EXIST_EXTERNALNOWithBill = 3104
    private const val ERROR_EMPTY_CONTEXT = 3105
}
