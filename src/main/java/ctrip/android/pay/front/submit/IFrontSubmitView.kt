/*
 * Callbacks through which front payment submission reports failure, refreshes discounts, and
 * switches verification or pay type.
 */
package ctrip.android.pay.front.submit

interface IFrontSubmitView {

    fun onPayFail(errorCode: Int, errorInfo: String?)

    fun onUpdateDiscount()

    fun go2SelectPayTypePage(errorCode: Int? = -1)

    fun changeVerify(validatePolicy: Int, isAutoVerify: Boolean = false)
}
