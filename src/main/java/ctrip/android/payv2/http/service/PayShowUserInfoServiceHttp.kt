/*
 * Requests the user information shown during authentication through the "showUserInfoService"
 * service and records the outcome on the PaymentCacheBean. sendRequest resets the error fields and
 * builds the request from the bean's pay token, authentication type and identifiers. It then hands
 * both the caller's callback and an internal callback to PayNetworkClient. The internal callback
 * fills payGetShowUserInfo when the reply is accepted, or sets errorCode to 1 otherwise, and
 * writes file logs outside the production environment.
 */
package ctrip.android.payv2.http.service

import ctrip.android.basebusiness.env.Env
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.http.model.ShowUserInfoServiceRequestType
import ctrip.android.pay.business.http.model.ShowUserInfoServiceResponseType
import ctrip.android.pay.business.utils.IDCardUtil
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.util.PayFileLogUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean

object PayShowUserInfoServiceHttp {

    fun sendRequest(
        authViewModel: PaymentCacheBean,
        mainCallback: PayHttpCallback<ShowUserInfoServiceResponseType>
    ) {
        // Clears the outcome of any earlier call before sending, so errorCode and errorMessage
        // reflect only this request once a callback runs.
        authViewModel.errorCode = 100000
        authViewModel.errorMessage = ""
        PayLogUtil.logDevTrace("o_pay_get_payShowUserInfo", PayLogUtil.getTraceExt(authViewModel.orderInfoModel?.payOrderCommModel))
        val subCallBack: PayHttpCallback<ShowUserInfoServiceResponseType> = object : PayHttpCallback<ShowUserInfoServiceResponseType> {
            override fun onSucceed(t: ShowUserInfoServiceResponseType?) {
                // Head codes 100000, 2 and 4 are all treated as success. A null response matches
                // none of them and goes to the failure branch.
                if (t?.head?.code == 100000 || t?.head?.code == 2
                    || t?.head?.code == 4) {
                    PayLogUtil.logDevTrace("o_pay_get_payShowUserInfo_zero_response", PayLogUtil.getTraceExt(authViewModel.orderInfoModel?.payOrderCommModel))
                    //31002601
                    if (!Env.isProductEnv()) {
                        val logContent = "31002601, " + "服务结果是：" + "bussinessSuccess"
                        PayFileLogUtil.payFileWritePaymentLog(logContent)
                    }
                    // t is non-null here because one of the code comparisons matched.
                    authViewModel.payGetShowUserInfo.userName = t.name
                    // A null idType is passed to getIDCardNameStr as 0.
                    authViewModel.payGetShowUserInfo.IDTypeStr = IDCardUtil.getIDCardNameStr(t.idType?.toInt() ?: 0)
                    authViewModel.payGetShowUserInfo.IDNo = t.idNum
                    authViewModel.payGetShowUserInfo.procotolInfos = t.procotolInfos

                    // 授权类型为2且返回码为2时，记录返回码与信息
                    if (authViewModel.currentUserInfoSaveFlag == 2) {
                        // Only with currentUserInfoSaveFlag 2 and head code 2 are the code and
                        // message copied onto the bean. Codes 100000 and 4 leave errorCode at its
                        // reset value of 100000.
                        val isnameCheckPass = t.head?.code == 2
                        if (isnameCheckPass) {
                            authViewModel.errorCode = t.head?.code ?: 100000
                            authViewModel.errorMessage = t.head.message
                        }
                    }
                } else {
                    // Any other code marks the call as failed with errorCode 1 and an empty
                    // message. The user info fields are left as they were.
                    authViewModel.errorCode = 1
                    authViewModel.errorMessage = ""
                    if (!Env.isProductEnv()) {
                        val logContent = "31002601，" + "服务结果是：bussinessFail" + "；response.resultMessage：" + t?.head?.message
                        PayFileLogUtil.payFileWritePaymentLog(logContent)
                    }
                }
            }

            // A transport failure gets the same errorCode 1 as an unaccepted reply. The error is
            // logged only when it is non-null and the environment is not production.
            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                PayLogUtil.logDevTrace("o_pay_get_payShowUserInfo_nozero_response", PayLogUtil.getTraceExt(authViewModel.orderInfoModel?.payOrderCommModel))
                authViewModel.errorCode = 1
                authViewModel.errorMessage = ""
                if (error != null) {
                    if (!Env.isProductEnv()) {
                        val logContent = "31002601" + ", " +
                                "服务结果是：" + "bussinessFail" + "; errorInfo:" + error
                        PayFileLogUtil.payFileWritePaymentLog(logContent)
                    }
                }
            }
        }
        // Unlike the callbacks, this reads orderInfoModel and payOrderCommModel without null
        // checks.
        var request = ShowUserInfoServiceRequestType().apply {
            payToken = authViewModel.orderInfoModel.payOrderCommModel.payToken
            authenType = authViewModel.currentUserInfoSaveFlag
            alipayUid = authViewModel.aliPayUID
            authenCode = authViewModel.authCode
            cardInfoId = authViewModel.cardInfoId
        }
        // The service code is set on the built request rather than through the builder.
        val payRequest = PayRequest.Builder().setBodyData(request).responseClass(ShowUserInfoServiceResponseType::class.java).build()
        payRequest.setServiceCode("showUserInfoService")
        // The caller's mainCallback goes in the second position and subCallBack in the third.
        PayNetworkClient.sendRequest(
            payRequest, mainCallback,
            subCallBack)
    }
}
