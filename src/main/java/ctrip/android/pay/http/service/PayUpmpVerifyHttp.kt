/*
 * Sends the "upmpVerify" request built from a VerifyUnionPayModel, with the pay loading indicator
 * enabled, and delivers the CTPUpmpVerifyResponse to the callback.
 */
package ctrip.android.pay.http.service

import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.http.model.CTPUpmpVerifyRequest
import ctrip.android.pay.http.model.CTPUpmpVerifyResponse
import ctrip.android.pay.sender.model.VerifyUnionPayModel

object PayUpmpVerifyHttp {
    fun verify(verifyModel: VerifyUnionPayModel?, mainThreadCallBack: PayHttpCallback<CTPUpmpVerifyResponse>?) {

        // A null model sends nothing, and the callback is never invoked.
        verifyModel ?: return

        val bodyModel = CTPUpmpVerifyRequest().apply {
            // Each null field in the model becomes an empty string in the request;
            // tripCouponAmount goes into couponAmout.
            payToken = verifyModel.payToken ?: ""
            data = verifyModel.data ?: ""
            sign = verifyModel.sign ?: ""
            referenceNo = verifyModel.referenceNo ?: ""
            couponAmout = verifyModel.tripCouponAmount ?: ""
            billNo = verifyModel.billNo ?: ""
        }

        val request = PayRequest.Builder()
                .serviceCode("upmpVerify")
                .setBodyData(bodyModel)
                .responseClass(CTPUpmpVerifyResponse::class.java)
                .build()

        // Loading is switched on and given a fresh PayLoading on the built request, after build
        // has been called.
        request.apply {
            needPayLoading(true)
            setPayLoading(PayRequest.PayLoading())
        }
        PayNetworkClient.sendRequest(request, mainThreadCallBack)
    }
}
