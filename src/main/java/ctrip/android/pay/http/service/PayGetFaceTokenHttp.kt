/*
 * Builds a getFinFaceToken request from a LivenessModel and sends it through PayNetworkClient,
 * which delivers the typed GetFinFaceTokenResponseType to the caller's callback. Most nullable
 * liveness fields become empty strings, but the nonce is passed through unchanged. The face SDK
 * marker and the supported channels come from PayFaceUtils. The endpoint generator is chosen by
 * PayMobileConfigV2.isUseRestapi, and the loading indicator follows liveness.showLoading.
 */
package ctrip.android.pay.http.service

import ctrip.android.pay.facekit.LivenessModel
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.http.env.PayDefaultUrlGenerator
import ctrip.android.pay.foundation.http.env.PayPciUrlGenerator
import ctrip.android.pay.foundation.http.env.PayUrlGenerator
import ctrip.android.pay.foundation.util.PayFaceUtils
import ctrip.android.pay.foundation.util.PayMobileConfigV2
import ctrip.android.pay.http.model.GetFinFaceTokenRequestType
import ctrip.android.pay.http.model.GetFinFaceTokenResponseType

object PayGetFaceTokenHttp {

    fun sendRequest(liveness: LivenessModel,
                    mainThreadCallBack: PayHttpCallback<GetFinFaceTokenResponseType>) {
        val requestType = GetFinFaceTokenRequestType().apply {
            payToken = liveness.payToken ?: ""
            source = liveness.source ?: ""
            prodNo = liveness.productNo ?: ""
            tppCode = liveness.tppCode ?: ""
            realSource = liveness.realSource ?: ""
            // With the old SDK the field is an empty string; otherwise it is the fixed
            // NEW_FACE_CLIENT value.
            faceSdkVersion = if (PayFaceUtils.isOldSdk()) "" else "NEW_FACE_CLIENT"
            pwdModuleNonce = liveness.nonce
            sdkActionType = liveness.sdkActionType ?: ""
            orgChannel = liveness.orgChannel ?: ""
            needAgreement = liveness.needAgreement ?: ""
            liveCheckType = liveness.liveCheckType ?: ""
            sdkSupportChannels = PayFaceUtils.getSdkSupportChannels()
        }
        val request = PayRequest.Builder()
                .setBodyData(requestType)
                .serviceCode("getFinFaceToken")
                .urlGenerator((if (PayMobileConfigV2.isUseRestapi) PayPciUrlGenerator else PayDefaultUrlGenerator) as PayUrlGenerator)
                .responseClass(GetFinFaceTokenResponseType::class.java).build();
        // The loading flag is set on the built request before sendRequest is called, so it is in
        // place when the request is dispatched.
        request.needPayLoading(liveness.showLoading)
        PayNetworkClient.sendRequest(request, mainThreadCallBack)
    }

}
