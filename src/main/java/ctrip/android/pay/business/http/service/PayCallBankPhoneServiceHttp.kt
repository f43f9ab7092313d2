/*
 * Sends the callBankPhoneService request built from CallBankPhoneInfo and hands the parsed
 * CallBankPhoneResponseType to the given callback.
 */
package ctrip.android.pay.business.http.service

import androidx.fragment.app.FragmentManager

import ctrip.android.pay.business.http.model.CallBankPhoneInfo
import ctrip.android.pay.business.http.model.CallBankPhoneRequestType
import ctrip.android.pay.business.http.model.CallBankPhoneResponseType
import ctrip.android.pay.business.http.model.RouterInfo
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest

/**
 * 拉起打电话弹框请求
 */
object PayCallBankPhoneServiceHttp {

    fun sendRequest(
        supportFragmentManager: FragmentManager?,
        callBankPhoneInfo: CallBankPhoneInfo?,
        mainThreadCallBack: PayHttpCallback<CallBankPhoneResponseType>
    ) {
        // A null info still sends a request, with a null pay token and a RouterInfo built from two
        // nulls.
        val bodyData = CallBankPhoneRequestType().apply {
            this.payToken = callBankPhoneInfo?.payToken
            this.routerInfo = RouterInfo(
                callBankPhoneInfo?.routerWayId,
                callBankPhoneInfo?.paymentWayToken
            )
        }
        // The request asks for no pay loading view, so any loading indicator is up to the caller.
        val request = PayRequest.Builder()
            .setBodyData(bodyData)
            .serviceCode("callBankPhoneService")
            .needPayLoading(false)
            .responseClass(CallBankPhoneResponseType::class.java)
            .build()
        // Parsing into responseClass and delivery to the callback are done by PayNetworkClient.
        PayNetworkClient.sendRequest(request, mainThreadCallBack)
    }
}
