/*
 * Sends a payment request and delivers a typed response or a failure to an optional callback.
 */
package ctrip.android.pay.foundation.provider

import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse

interface IVerifyNetworkProvider {
    fun <T: PayHttpBaseResponse> sendRequest(request: PayRequest, mainCallback: PayHttpAdapterCallback<T>?)
}
