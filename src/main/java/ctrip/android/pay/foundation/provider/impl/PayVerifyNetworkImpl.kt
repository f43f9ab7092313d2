/*
 * Sends verify requests through PayNetworkClient and maps its callback onto
 * PayHttpAdapterCallback. On success and on failure alike, the caller's callback runs first, and
 * the outcome is then logged through PayPwdNetworkWriteLogError.
 */
package ctrip.android.pay.foundation.provider.impl

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse
import ctrip.android.pay.foundation.provider.IVerifyNetworkProvider
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.PayPwdNetworkWriteLogError

class PayVerifyNetworkImpl : IVerifyNetworkProvider {
    override fun <T : PayHttpBaseResponse> sendRequest(request: PayRequest, block: PayHttpAdapterCallback<T>?) {
        PayNetworkClient.sendRequest(request,object : PayHttpCallback<PayHttpBaseResponse> {
            override fun onSucceed(response: PayHttpBaseResponse?) {
                // The base response is cast to the caller's T; a null block skips delivery while
                // logging still runs.
                block?.onSucceed(response as T)
                // Logs the service code together with the response head's code and message.
                PayPwdNetworkWriteLogError.sendWriteLogRequset(request.real()?.serviceNumCode, response?.head?.code,
                    response?.head?.message)
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                // Message and code come from the error's exception and are both null when error is
                // null.
                block?.onFailed(error?.exception?.message, error?.exception?.errorCode)
                PayPwdNetworkWriteLogError.sendWriteLogBaseRequset(request.real()?.serviceNumCode,
                    error?.exception?.errorCode, error?.exception?.message)
            }
        })
    }
}
