/*
 * Fetches the user info shown during authentication and records the outcome on the AuthViewModel.
 * Before sending, the error state is reset to code 100000 with an empty message. The inline
 * callback then either marks failure with code 1 or copies the name, ID type, ID number and
 * protocol infos into payGetShowUserInfo. The caller's mainCallback is handed to PayNetworkClient
 * alongside this inline callback. Outside the production environment, each outcome is also written
 * to a file log.
 */
package ctrip.android.pay.business.http.service

import ctrip.android.basebusiness.env.Env
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.auth.model.AuthViewModel
import ctrip.android.pay.business.http.model.ShowUserInfoServiceRequestType
import ctrip.android.pay.business.http.model.ShowUserInfoServiceResponseType
import ctrip.android.pay.business.utils.IDCardUtil
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.util.PayFileLogUtil
import ctrip.android.pay.foundation.util.PayLogUtil

object PayShowUserInfoServiceHttp {
    fun sendRequest(authViewModel: AuthViewModel, mainCallback: PayHttpCallback<ShowUserInfoServiceResponseType>) {
        authViewModel.errorCode = 100000
        authViewModel.errorAuthMessage = ""
        PayLogUtil.logDevTrace("o_pay_get_payShowUserInfo", authViewModel.orderID, authViewModel.requestID, "", authViewModel.payToken,"")
        val requestType = ShowUserInfoServiceRequestType().apply {
            payToken = authViewModel.payToken
            authenType = authViewModel.currentUserInfoSaveFlag
            alipayUid = authViewModel.aliPayUID
            authenCode = authViewModel.authCode
            cardInfoId = authViewModel.cardInfoID
        }

        val payRequest = PayRequest.Builder()
            .setBodyData(requestType)
            .responseClass(ShowUserInfoServiceResponseType::class.java)
            .build()
        payRequest.setServiceCode("showUserInfoService")
        PayNetworkClient.sendRequest(payRequest,mainCallback,  object : PayHttpCallback<ShowUserInfoServiceResponseType> {
            override fun onSucceed(response: ShowUserInfoServiceResponseType?) {
                // Head codes 100000, 2 and 4 count as usable; any other code, including a null
                // response whose code is therefore null, sets errorCode to 1 and skips the field
                // copy.
                if (response?.head?.code != 100000 && response?.head?.code != 2 && response?.head?.code != 4) {
                    authViewModel.errorCode = 1;
                    authViewModel.errorAuthMessage = "";
                    if (!Env.isProductEnv()) {
                        PayFileLogUtil.payFileWritePaymentLog("31002601，服务结果是：bussinessFail；response.resultMessage：${response?.head?.message}");
                    }
                    return
                }

                 PayLogUtil.logDevTrace("o_pay_get_payShowUserInfo_zero_response", authViewModel.orderID, authViewModel.requestID, "", authViewModel.payToken,"")
                 if (!Env.isProductEnv()) {
                    PayFileLogUtil.payFileWritePaymentLog("31002601, 服务结果是：bussinessSuccess");
                }

                authViewModel.payGetShowUserInfo.userName = response?.name;
                // A missing idType becomes 0 before IDCardUtil maps it to a display string.
                authViewModel.payGetShowUserInfo.IDTypeStr = IDCardUtil.getIDCardNameStr(response?.idType?.toInt() ?:0)
                authViewModel.payGetShowUserInfo.IDNo = response?.idNum;
                authViewModel.payGetShowUserInfo.procotolInfos = response?.procotolInfos

                // Only when the save flag is 2 and the head code is 2 do code 2 and the head
                // message replace the reset state; code 4, or code 2 with another flag, leaves
                // errorCode at 100000.
                if(authViewModel.currentUserInfoSaveFlag == 2){
                    if (response?.head?.code == 2){
                        authViewModel.errorCode = response?.head?.code ?: 100000;
                        authViewModel.errorAuthMessage = response.head.message;
                    }
                }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                PayLogUtil.logDevTrace("o_pay_get_payShowUserInfo_nozero_response", authViewModel.orderID, authViewModel.requestID, "", authViewModel.payToken,"")
                // Every failure sets errorCode to 1, while the file log is written only when an
                // error object is present.
                authViewModel.errorCode = 1
                authViewModel.errorAuthMessage = ""
                if (error != null) {
                    if (!Env.isProductEnv()) {
                        PayFileLogUtil.payFileWritePaymentLog("31002601, 服务结果是：bussinessFail; errorInfo:$error")
                    }
                }
            }
        })
    }
}
