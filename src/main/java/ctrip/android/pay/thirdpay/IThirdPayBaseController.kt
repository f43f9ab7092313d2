/*
 * Extends IThirdPayController with a query for the payment result, a getter and setter pair for
 * the aliPay flag, and two Boolean checks: whether the authorization was used and whether the
 * third-party app was invoked.
 */
package ctrip.android.pay.thirdpay

public interface IThirdPayBaseController : IThirdPayController {


    // 查询支付结果
    public fun queryPayResult()

    // aliPay属性
    public fun getAliPay(): Boolean

    public fun setAliPay(isAliPay: Boolean)

    // 支付宝是否使用了授权信息
    public fun isAliPayAuthorization(): Boolean
    // 三方支付是否已吊起
    fun isInvokedApp(): Boolean

}
