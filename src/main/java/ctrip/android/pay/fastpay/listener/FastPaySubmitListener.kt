package ctrip.android.pay.fastpay.listener

/**
 * What a quick-pay submit tells its page: risk control asked, the SMS code to clear, a discount
 * that can't be used.
 */
interface FastPaySubmitListener {
    fun onRiskControl()
    fun clearSmsCode(isClearReferenceCode: Boolean)
    fun onDiscountCantUse(errorInfo: String?)
}
