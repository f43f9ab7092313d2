/*
 * A standalone result contract, not a ThirdPayResponseListener, covering the outcome codes, launch
 * failure text and a missing callback.
 */
package ctrip.android.pay.business.listener

interface IThirdPayResult {
    /**
     * 第三方支付结果
     */
    fun payResult(responseCode: Int?=-1, statusCode: Int?=-1, responseStr: String?)

    /**
     * 唤起第三方失败
     */
    fun skipThirdPayFailed(msg: String?)

    /**
     * 支付后第三方未回调
     */
    fun thirdPayNotCallback()
}
