/*
 * Listener for signature and launch failures. The inherited onResult is overridden to do nothing.
 */
package ctrip.android.pay.business.listener

interface DyPayResponseListener: ThirdPayResponseListener {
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
