/*
 * Builds and sends the unionLogin request and translates the network layer's callback into
 * PayHttpAdapterCallback calls. The request body wraps the token with a fixed access code and the
 * client and device ids. The URL comes from PayUnionLoginUrlGenerator, and the reply is parsed
 * into UnionLoginResponseType. A reply counts as success only when it is present and has
 * returnCode 0. In that case the ticket and DUID are written as cookies for the CFT login URL
 * before the caller's onSucceed runs. Any other reply, and any transport error, goes to onFailed
 * with a message and a code and is logged.
 */
package ctrip.android.pay.common.cft.cticket

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.common.cft.cticket.model.ClientInfo
import ctrip.android.pay.common.cft.cticket.model.UnionLoginRequestType
import ctrip.android.pay.common.cft.cticket.model.UnionLoginResponseType
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.http.env.PayBaseUrlUtils
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.business.util.CtripCookieManager
import ctrip.foundation.config.AppInfoConfig
import ctrip.foundation.util.DeviceUtil

object PayCticketHttp {

    /**
     * resultCallback is nullable, so the request can be sent with no one to notify, and the
     * cookies are still set on success.
     */
    fun sendUnionLoginRequest(uidToken: String?, hideLoading:Boolean, resultCallback: PayHttpAdapterCallback<UnionLoginResponseType>?) {
        val requestContent = UnionLoginRequestType().apply {
            token = ViewUtil.checkString(uidToken)
            accessCode = "CFTPERSONAPPAUTHENTICATE"
            clientInfo = ClientInfo().apply {
                clientId = AppInfoConfig.getClientId()
                androidId = DeviceUtil.getAndroidID()
            }
        }
        val request: PayRequest = PayRequest.Builder()
                .serviceCode("unionLogin")
                .serviceNumCode("00804556")
                .urlGenerator(PayUnionLoginUrlGenerator())
                .setBodyData(requestContent)
                .needPayLoading(!hideLoading)
                .responseClass(UnionLoginResponseType::class.java)
                .build()
        val callback: PayHttpCallback<UnionLoginResponseType> = object : PayHttpCallback<UnionLoginResponseType> {
            override fun onSucceed(responseType: UnionLoginResponseType?) {
                // A non-null reply with a non-zero returnCode, e.g. 1, is treated as a business
                // failure even though the HTTP call itself succeeded.
                if (responseType != null && responseType.returnCode == 0) {
                    // The cookies are written before resultCallback.onSucceed, so by the time
                    // PayCticketHelp stores the uid and answers its caller, the ticket and DUID
                    // cookies are already in place.
                    CtripCookieManager.instance().setCookie(PayBaseUrlUtils.getCFTLoginUrl(), "cticket="+ ViewUtil.checkString(responseType.ticket) + ";")
                    CtripCookieManager.instance().setCookie(PayBaseUrlUtils.getCFTLoginUrl(), "DUID="+ ViewUtil.checkString(responseType.duid) + ";")
                    resultCallback?.onSucceed(responseType)
                } else { // 明显的返回异常
                    PayLogUtil.logDevTrace("o_pay_unionLogin_fail", hashMapOf<String, Any?>("desc" to  "业务失败", "rc" to responseType?.returnCode
                            , "message" to responseType?.message))
                    // The failure reported upward takes its message and code from head, not from
                    // the top-level message logged just above. The code may be null, and
                    // PayCticketHelp then maps it to -1.
                    resultCallback?.onFailed(responseType?.head?.message, responseType?.head?.code)
                }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                // Here the code defaults to -1 directly, and the caller is notified before the
                // failure is logged.
                resultCallback?.onFailed(error?.exception?.message, error?.exception?.errorCode ?: -1)
                PayLogUtil.logDevTrace("o_pay_unionLogin_fail", hashMapOf<String, Any?>("desc" to  "框架失败", "errorCode" to error?.exception?.errorCode
                    , "message" to error?.exception?.message))
            }
        }
        PayNetworkClient.sendRequest(request, callback)
    }
}
