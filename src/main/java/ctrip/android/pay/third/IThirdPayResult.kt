/*
 * Receives third-party payment outcomes: a result with codes defaulting to -1, a failed launch, or
 * no callback.
 */
package ctrip.android.pay.third

interface IThirdPayResult {
    fun payResult(responseCode: Int? = -1, statusCode: Int? = -1, response: String?)
    fun skipThirdPayFailed(message: String?)
    fun thirdPayNotCallback()
}
