package ctrip.android.pay.fastpay.listener

/**
 * The quick-pay result handed back to the business line.
 */
interface FastPayCallBacktoBU {
    fun paymentSuccess()
    fun paymentSubmitted()
    fun paymentFailedCallBackBU(errorInfo: String?, errorCode: Int)
}
