/*
 * Checks requestId, orderId and merchantId of a ThirdPaymentVO in that order and keeps the code of
 * the first failure (2, 3 or 4) for handleError's toast.
 */
package ctrip.android.payv2.thirdpay.check

import ctrip.android.payv2.thirdpay.viewmodel.ThirdPaymentVO
import ctrip.foundation.util.StringUtil

class UnifiedErrorCheck(private val paymentInfo: ThirdPaymentVO) : IErrorCheck {

    var errorCode = ""

    override fun checkIsError(): Boolean {
        if (StringUtil.emptyOrNull(paymentInfo.requestId)) {
            errorCode = "2"
            return true
        }
        // Any orderId of zero or below fails here, so 0 gives code 3.
        if (paymentInfo.orderId <= 0) {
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
