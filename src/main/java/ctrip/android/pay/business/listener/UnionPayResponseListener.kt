/*
 * Delivers the result as a string code and a string, with signature and launch failures. onResult
 * is a no-op.
 */
package ctrip.android.pay.business.listener

/**
 * 银联支付返回信息
 */
interface UnionPayResponseListener: ThirdPayResponseListener {
    /**
     * 银联支付结果回调
     */
    fun onPayResult(resultCode: String?="", resultStr: String?="")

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
