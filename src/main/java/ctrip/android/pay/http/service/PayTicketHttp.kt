/*
 * Sends the "convertToTicket" service call with both tokens placed as given, nulls included, in a
 * ConvertToTicketRequest, and hands the response to the caller's callback.
 */
package ctrip.android.pay.http.service

import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.http.model.ConvertToTicketRequest
import ctrip.android.pay.http.model.ConvertToTicketResponse

object PayTicketHttp {
    /**
     * 调用 convertToTicket 服务
     *
     * @param uidToken
     * @param payToken
     * @param mainThreadCallback 主线程回调
     */
    fun sendRequest(uidToken: String?, payToken: String?, mainThreadCallback: PayHttpCallback<ConvertToTicketResponse>) {
        val bodyModel = ConvertToTicketRequest().apply {
            this.uidToken = uidToken
            this.payToken = payToken
        }

        val request = PayRequest.Builder()
                .setBodyData(bodyModel)
                .serviceCode("convertToTicket")
                .responseClass(ConvertToTicketResponse::class.java)
                .build()

        // The third argument is null, so unlike the submitPayment call no second callback is
        // registered.
        PayNetworkClient.sendRequest(request, mainThreadCallback, null)
    }
}
