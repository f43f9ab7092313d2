/*
 * Sends the queryOrderExtend service request with the order's pay token and no pay loading
 * indicator, then reports the outcome through the caller's callback on the UI thread. A response
 * succeeds only when its head code is 100000. On success the optional parse callback gets the
 * order extension first, and only then is onSucceed posted. Non-success codes and HTTP failures
 * both post onFailed; HTTP failures also write a payment log line.
 */
package ctrip.android.pay.http.service

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.util.PayFileLogUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.http.model.QueryOrderExtendRequest
import ctrip.android.pay.http.model.QueryOrderExtendResponse
import ctrip.android.pay.view.listener.PayOrderExtendParserCallback
import ctrip.foundation.util.threadUtils.ThreadUtils

object PayGetOrderExtendHttp {
    fun sendGetOrderExtendRequest(
        payOrderCommModel: PayOrderCommModel?,
        mainThreadCallback: PayHttpCallback<QueryOrderExtendResponse>,
        parseCallback: PayOrderExtendParserCallback?) {

        val payHttpCallback : PayHttpCallback<QueryOrderExtendResponse> = object: PayHttpCallback<QueryOrderExtendResponse> {
            override fun onSucceed(response: QueryOrderExtendResponse?) {
                // 100000 is the success code of the response head
                val success: Boolean = response?.head?.code == 100000
                // A null response or head also lands here, so response!! on the success path
                // cannot be null.
                if(!success){
                    ThreadUtils.runOnUiThread { mainThreadCallback.onFailed(null) }
                    return
                }
                // Parsing runs synchronously on the thread delivering onSucceed, before the
                // UI-thread success callback is queued.
                parseCallback?.parseOrderExtend(response!!.orderExtend)
                ThreadUtils.runOnUiThread { mainThreadCallback.onSucceed(response) }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                // Status code and exception message are interpolated as-is and print "null" when
                // absent.
                PayFileLogUtil.payFileWritePaymentLog("31100103 failed:errorCode=${error?.statusCode}  errorInfo=${error?.exception?.message}")
                ThreadUtils.runOnUiThread { mainThreadCallback.onFailed(error) }
            }
        }

        val request = QueryOrderExtendRequest().also {
            // Without a model the request carries a null pay token.
            it.payToken = payOrderCommModel?.payToken
        }
        val payRequest = PayRequest.Builder().setBodyData(request).serviceCode("queryOrderExtend").needPayLoading(false).
        responseClass(QueryOrderExtendResponse::class.java).build()

        // The caller's callback is not passed directly; it is reached only through the wrapper
        // above, which moves each result onto the UI thread.
        PayNetworkClient.sendRequest(payRequest, null, payHttpCallback)

    }
}
