/*
 * Requests the user's identity details from "showUserInfoService" and records the outcome on the
 * PaymentCacheBean. sendRequest resets the error fields, logs a trace, and builds the request from
 * the cache bean's pay token, authentication flag, Alipay UID, auth code and card info ID. It
 * sends the request with both the caller's callback and an internal one. On an accepted head code,
 * the internal callback fills payGetShowUserInfo; otherwise it sets errorCode to 1, and outside
 * production each outcome is also written to the payment file log.
 */
package ctrip.android.pay.http.service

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
import ctrip.android.pay.sender.cachebean.PaymentCacheBean

object PayShowUserInfoServiceHttp {

    fun sendRequest(
        authViewModel: PaymentCacheBean,
        mainCallback: PayHttpCallback<ShowUserInfoServiceResponseType>
    ) {

        // Resetting first keeps an error from an earlier call from surviving into this one. 100000
        // is also one of the head codes treated as accepted below.
        authViewModel.errorCode = 100000
        authViewModel.errorMessage = ""
        val orderInfoModel = authViewModel.orderInfoModel

        PayLogUtil.logDevTrace(
            "o_pay_get_payShowUserInfo",
            PayLogUtil.getTraceExt(orderInfoModel?.payOrderCommModel)
        )

        val subCallBack = object : PayHttpCallback<ShowUserInfoServiceResponseType> {
            override fun onSucceed(response: ShowUserInfoServiceResponseType?) {
                // Head codes 100000, 2 and 4 all fill the user info. Any other code, including a
                // null response, goes to the failure branch.
                if (response?.head?.code == 100000 ||
                    response?.head?.code == 2 ||
                    response?.head?.code == 4
                ) {
                    PayLogUtil.logDevTrace(
                        "o_pay_get_payShowUserInfo_zero_response",
                        PayLogUtil.getTraceExt(authViewModel.orderInfoModel?.payOrderCommModel)
                    )
                    if (!Env.isProductEnv()) {
                        PayFileLogUtil.payFileWritePaymentLog("31002601, 服务结果是：bussinessSuccess")
                    }

                    authViewModel.payGetShowUserInfo.userName = response?.name
                    // A missing idType becomes 0 before IDCardUtil turns it into a display name.
                    authViewModel.payGetShowUserInfo.IDTypeStr = IDCardUtil.getIDCardNameStr(response?.idType?.toInt() ?: 0)
                    authViewModel.payGetShowUserInfo.IDNo = response?.idNum
                    authViewModel.payGetShowUserInfo.procotolInfos = response?.procotolInfos

                    // Code 2 is recorded as an error only when currentUserInfoSaveFlag is 2. In
                    // that case errorCode becomes 2 and the server message is kept, even though
                    // the user info above was still filled.
                    if (authViewModel.currentUserInfoSaveFlag == 2 && response?.head?.code == 2) {
                        authViewModel.errorCode = response?.head?.code ?: 100000
                        authViewModel.errorMessage = response?.head?.message
                    }
                } else {
                    // Business failure leaves payGetShowUserInfo unchanged and only sets errorCode
                    // 1 with an empty message.
                    authViewModel.errorCode = 1
                    authViewModel.errorMessage = ""
                    if (!Env.isProductEnv()) {
                        PayFileLogUtil.payFileWritePaymentLog("31002601，服务结果是：bussinessFail；response.resultMessage：${response?.head?.message}")
                    }
                }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                PayLogUtil.logDevTrace(
                    "o_pay_get_payShowUserInfo_nozero_response",
                    PayLogUtil.getTraceExt(authViewModel.orderInfoModel?.payOrderCommModel)
                )
                authViewModel.errorCode = 1
                authViewModel.errorMessage = ""
                // Error details are written only when an error object exists and the app is not in
                // the production environment.
                if (error != null && !Env.isProductEnv()) {
                    PayFileLogUtil.payFileWritePaymentLog("31002601, 服务结果是：bussinessFail; errorInfo:${error}")
                }
            }
        }

        val requestParams = ShowUserInfoServiceRequestType().also {
            it.payToken = authViewModel.orderInfoModel.payOrderCommModel.payToken
            // authenType reuses currentUserInfoSaveFlag, the same flag that decides whether head
            // code 2 is kept as an error.
            it.authenType = authViewModel.currentUserInfoSaveFlag
            it.alipayUid = authViewModel.aliPayUID
            it.authenCode = authViewModel.authCode
            it.cardInfoId = authViewModel.cardInfoId
        }
        val req = PayRequest.Builder().setBodyData(requestParams)
            .responseClass(ShowUserInfoServiceResponseType::class.java).build()
        // The service code is set on the built request rather than through the builder.
        req.setServiceCode("showUserInfoService")

        // Both callbacks are handed to PayNetworkClient. Only subCallBack writes the cache bean
        // fields that callers read afterwards.
        PayNetworkClient.sendRequest(req, mainCallback, subCallBack)
    }
}
