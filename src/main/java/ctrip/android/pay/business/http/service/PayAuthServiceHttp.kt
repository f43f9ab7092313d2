/*
 * Builds and sends the getAccountInfo request for an auth flow. The pay token, key GUID and device
 * information are copied from the AuthViewModel, so a null view model yields a request with those
 * fields null. The operation list holds exactly one entry. A loading indicator is tied to the
 * given fragment manager, and the response is handed straight to the caller's callback.
 */
package ctrip.android.pay.business.http.service

import androidx.fragment.app.FragmentManager
import ctrip.android.pay.business.auth.model.AuthViewModel
import ctrip.android.pay.business.http.model.GetAccountInfoRequestType
import ctrip.android.pay.business.http.model.GetAccountInfoResponseType
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest

object PayAuthServiceHttp {
    fun sendRequest(
        supportFragmentManager: FragmentManager?,
        viewModel: AuthViewModel?,
        mainThreadCallBack: PayHttpCallback<GetAccountInfoResponseType>
    ) {
        val request = GetAccountInfoRequestType()
        request.payToken = viewModel?.payToken
        request.keyGUID = viewModel?.paymentDeviceInfo?.mKeyGUID
        request.deviceInfo = viewModel?.paymentDeviceInfo?.mPayDeviceInformationModel
        val operations: ArrayList<String> = ArrayList()
        operations.add("4")
        request.opBitMap = operations
        val payRequest = PayRequest.Builder()
            .setBodyData(request)
            .serviceCode("getAccountInfo")
            .setPayLoading(PayRequest.PayLoading(supportFragmentManager))
            .responseClass(GetAccountInfoResponseType::class.java)
            .build()
        PayNetworkClient.sendRequest(payRequest, mainThreadCallBack)
    }
}
