/*
 * Maps a CommonSaveUserInfoRequest field by field into a saveUserInfoService request and sends it,
 * leaving all result handling to the caller's callback. The service code is set after the request
 * is built.
 */
package ctrip.android.pay.business.http.service

import ctrip.android.pay.business.http.model.SaveUserInfoServiceRequestType
import ctrip.android.pay.business.http.model.SaveUserInfoServiceResponseType
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.server.service.CommonSaveUserInfoRequest

object PaySaveUserInfoServiceHttp {
    fun sendRequest(saveRequest: CommonSaveUserInfoRequest, mainThreadCallback: PayHttpCallback<SaveUserInfoServiceResponseType>) {
        val requestType = SaveUserInfoServiceRequestType().apply {
            payToken = saveRequest.payToken
            authenType = saveRequest.category
            alipayUid = saveRequest.aliPayUID
            authenCode = saveRequest.authCode
            name = saveRequest.userName
            // idType is parsed as an integer, and a null or unparsable value falls back to 0, so
            // "2" becomes 2 while "abc" or null becomes 0 instead of throwing.
            idType = try {saveRequest.idType?.toInt() ?: 0}catch (e :Throwable){0}
            idNum = saveRequest.idNumber
            cardInfoId = saveRequest.cardInfoID
            idNumLast4 = saveRequest.last4Num
            optType = saveRequest.optType
            guardianToken = saveRequest.guardianToken
        }

        val payRequest = PayRequest.Builder()
            .setBodyData(requestType)
            .responseClass(SaveUserInfoServiceResponseType::class.java)
            .build()
        payRequest.setServiceCode("saveUserInfoService")
        PayNetworkClient.sendRequest(payRequest,mainThreadCallback)
    }
}
