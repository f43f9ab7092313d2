/*
 * Receives QQ payment outcomes, a skip-on-failure signal and signature parse errors.
 */
package ctrip.android.pay.business.listener

/**
 * QQ支付反馈结果
 */
interface QQPayResponseListener : ThirdPayResponseListener {
    //实际传参 int(支付结果), String(支付结果描述)
    fun onPayResult(
        code: Int? = -1,//处理支付结果
        message: String? = ""
    )

    fun skipThirdPayFail()

    /**
     * This default is empty, so implementers need only handle onPayResult.
     */
    override fun onResult(result: Int?, token: String?) {
        //默认不使用
    }

    /**
     * 签名解析失败
     */
    fun signatureParseError()
}
