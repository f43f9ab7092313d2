/*
 * Receives a payment HTTP call's outcome: onSucceed with the typed response, onFailed with the
 * error; both may be null.
 */
package ctrip.android.pay.foundation.http

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest

interface PayHttpCallback<T> {

    /**
     * 支付接口调用成功
     */
    fun onSucceed(response: T?)

    /**
     * 支付接口调用失败
     */
    fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?)
}
