/*
 * Requests the ali info string for a pay token and reports the result through a wrapping callback.
 * On any delivered response, the raw infoStr is first copied into responseModel. Only a head code
 * of 100000 is then passed on as success; other codes become onFailed(null), and transport
 * failures pass their error through.
 */
package ctrip.android.pay.business.http.service

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.http.model.GetAliInfoStrServiceRequestType
import ctrip.android.pay.business.http.model.GetAliInfoStrServiceResponseType
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.server.service.CommonGetAliInfoRequest
import ctrip.android.pay.foundation.server.service.CommonGetAliInfoResponse

object PayGetAliInfoStrServiceHttp {
    fun sendRequest(
        requestModel: CommonGetAliInfoRequest,
        responseModel: CommonGetAliInfoResponse,
        resultCallback: PayHttpCallback<GetAliInfoStrServiceResponseType>
    ) {
        val requestType = GetAliInfoStrServiceRequestType().apply {
            payToken = requestModel.payToken
        }
        val payRequest = PayRequest.Builder()
            .setBodyData(requestType)
            .responseClass(GetAliInfoStrServiceResponseType::class.java)
            .build()
        // The service code is set on the built request rather than through the builder.
        payRequest.setServiceCode("getAliInfoStrService")
        PayNetworkClient.sendRequest(payRequest,object : PayHttpCallback<GetAliInfoStrServiceResponseType> {
            override fun onSucceed(response: GetAliInfoStrServiceResponseType?) {
                // This is assigned before the code check, so a failing response still overwrites
                // aliAuthInfo, with null if infoStr is absent.
                responseModel.aliAuthInfo = response?.infoStr
                if (response?.head?.code == 100000) {
                    resultCallback.onSucceed(response) 
                } else {
                    resultCallback.onFailed(null)
                }
            }
            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                resultCallback.onFailed(error)
            }
        })
    }
}
