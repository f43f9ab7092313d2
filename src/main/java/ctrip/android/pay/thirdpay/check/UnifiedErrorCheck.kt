/*
 * Checks the request id, order id and merchant id of a ThirdPaymentVO in that order, and stores
 * code 2, 3 or 4 for the first failure so that handleError can show it in a toast.
 */
package ctrip.android.pay.thirdpay.check

import ctrip.android.pay.thirdpay.viewmodel.ThirdPaymentVO
import ctrip.foundation.util.StringUtil

class UnifiedErrorCheck(private val paymentInfo: ThirdPaymentVO) : IErrorCheck {
    var errorCode: String = ""

    override fun checkIsError(): Boolean {
        if (StringUtil.emptyOrNull(paymentInfo.requestId)) {
            errorCode = "2"
            return true
        }
        // Zero or negative order ids fail here, not just -1 as in ParamsErrorCheck.
        if (paymentInfo.orderId <= 0L) {
            errorCode = "3"
            return true
        }
        if (StringUtil.emptyOrNull(paymentInfo.merchantId)) {
            errorCode = "4"
            return true
        }
        return false
    }

    override fun handleError() {
        ErrorHandled.toastParamsError(errorCode)
    }
}
