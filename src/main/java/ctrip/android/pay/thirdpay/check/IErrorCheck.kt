package ctrip.android.pay.thirdpay.check

/**
 * @see 支付流程错误检测
 */
interface IErrorCheck {
    //处理错误
    fun handleError()
    //检测是否错误
    fun checkIsError(): Boolean
}
