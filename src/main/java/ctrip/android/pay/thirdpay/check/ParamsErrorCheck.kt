/*
 * Validates a ThirdPaymentVO field by field and records the 600x code of the first missing value
 * for handleError to show. Text fields count as missing when empty or null, and numeric fields
 * count as missing when they equal -1. handleError only reads errorCode, so it must run after
 * checkIsError has returned true.
 */
package ctrip.android.pay.thirdpay.check

import ctrip.android.pay.thirdpay.viewmodel.ThirdPaymentVO
import ctrip.foundation.util.StringUtil

class ParamsErrorCheck(private val paymentInfo: ThirdPaymentVO) : IErrorCheck {
    val ERROR_CODE_REQUEST_ID = "6001"
    val ERROR_CODE_BUS_TYPE = "6002"
    val ERROR_CODE_ORDER_ID = "6003"
    val ERROR_CODE_ORDER_DESC = "6004"
    val ERROR_CODE_CURRENCY = "6005"
    val ERROR_CODE_ORDER_AMOUNT = "6006"
    val ERROR_CODE_PAY_TYPE = "6007"
    /**
     * Stays empty until checkIsError finds a fault, and then keeps the code of the most recent
     * failing check.
     */
    var errorCode: String = ""

    /**
     * The checks run in a fixed order and stop at the first failure; with an empty requestId and
     * an orderId of -1, only 6001 is stored.
     */
    override fun checkIsError(): Boolean {
        if (StringUtil.emptyOrNull(paymentInfo.requestId)) {
            errorCode = ERROR_CODE_REQUEST_ID
            return true
        }
        if (paymentInfo.busType == -1) {
            errorCode = ERROR_CODE_BUS_TYPE
            return true
        }
        if (paymentInfo.orderId == -1L) {
            errorCode = ERROR_CODE_ORDER_ID
            return true
        }
        if (StringUtil.emptyOrNull(paymentInfo.orderDesc)) {
            errorCode = ERROR_CODE_ORDER_DESC
            return true
        }
        if (StringUtil.emptyOrNull(paymentInfo.currency)) {
            errorCode = ERROR_CODE_CURRENCY
            return true
        }
        if (paymentInfo.orderAmount == -1L) {
            errorCode = ERROR_CODE_ORDER_AMOUNT
            return true
        }
        if (paymentInfo.payType == -1) {
            errorCode = ERROR_CODE_PAY_TYPE
            return true
        }
        return false
    }

    override fun handleError() {
        ErrorHandled.toastParamsError(errorCode)
    }
}
