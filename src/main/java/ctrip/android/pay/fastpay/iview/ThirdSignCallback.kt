/*
 * Callbacks through which the fast-pay flow reports third-party signing results and switches
 * pages.
 */
package ctrip.android.pay.fastpay.iview

interface ThirdSignCallback {
    // 签约成功
    fun paymentSigned(brandID: String?, querySignSuccess: Boolean?)
    // 签约失败
    fun paymentSignFailed(brandID: String?)
    // 返回选择支付方式页面
    fun goToSelectPayWayPage()
    // 付款成功回调给三方
    fun sendSuccessCallback()
    // 去普通支付
    fun jumpToRegularPay()
}
