/*
 * Callback contract for Alipay outcomes and for signature or launch failures. The inherited
 * onResult is overridden as a no-op.
 */
package ctrip.android.pay.business.listener

interface AliPayResponseListener : ThirdPayResponseListener {
    fun onAliPayResult(resultCode: Int? = 0, resultStr: HashMap<String, String>?)

    /**
     * 验签错误
     */
    fun signatureParseError()

    /**
     * 跳第三方失败
     */
    fun skipThirdPayFail()

    override fun onResult(result: Int?, token: String?) {
    }
}
