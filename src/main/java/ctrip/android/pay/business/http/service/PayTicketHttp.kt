/*
 * Exchanges a uidToken (and, in the first flow, a payToken) for a payment ticket through two
 * separate service calls. Each call has a public entry that handles the result and a private
 * builder that sends the request. The public entries first check CtripPayInit.interceptTicket()
 * and skip the network when it returns true. A ticket counts as received only when the head code
 * is 100000 and a ticket is present. Then it is saved as the payticket cookie and PayNetworkClient
 * is flagged as holding one; otherwise a warning trace is logged. Every branch in the entries ends
 * by calling the caller's CtripDialogHandleEvent.
 */
package ctrip.android.pay.business.http.service

import android.text.TextUtils
import ctrip.android.basebusiness.env.Env
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.http.model.ConvertToMiddleTicketResponse
import ctrip.android.pay.http.model.ConvertToTicketRequest
import ctrip.android.pay.http.model.ConvertToTicketResponse
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.http.env.PayUrlGenerator
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.util.CtripCookieManager

object PayTicketHttp {

    /**
     * 取登录态ticket
     */
    fun sendTicket(uidToken: String?, payToken: String?, callback: CtripDialogHandleEvent) {
        // When interception is on, the caller is released at once without any request, so code
        // waiting on the callback still runs.
        if (CtripPayInit.interceptTicket()) {
            PayLogUtil.payLogDevTrace("o_pay_intercept_ConvertToTicket")
            callback.callBack()
            return
        }
        PayLogUtil.payLogDevTrace("o_pay_ConvertToTicket")
        sendRequest(uidToken, payToken, object : PayHttpCallback<ConvertToTicketResponse> {
            override fun onSucceed(response: ConvertToTicketResponse?) {
                // errCode stays null when the response is null, and 100000 is the only head code
                // treated as success.
                val errCode = response?.let { it.head.code }
                // All four conditions must hold, so a reply with code 100000 but a null ticket
                // still takes the warning branch.
                if (response != null && errCode != null && 100000 == errCode && response.ticket != null) {
                    PayNetworkClient.setHaveTicket(true)
                    CtripCookieManager.instance().setCtripCookie("payticket", response.ticket)
                } else {
                    // The warning's priority depends on whether a uidToken was supplied. With one
                    // it logs o_pay_convertToTicket_fail at P1; an empty or null uidToken logs
                    // o_pay_convertToTicket_order_fail at P5.
                    if (!TextUtils.isEmpty(uidToken)) {
                        PayLogUtil.logDevTraceWithWarn("o_pay_convertToTicket_fail", "换取登录态ticket 为空",
                            "P1")
                    } else {
                        PayLogUtil.logDevTraceWithWarn("o_pay_convertToTicket_order_fail", "换取登录态ticket 为空",
                            "P5")
                    }
                }
                // Called after either branch so the waiting flow continues whether or not a ticket
                // was stored.
                callback.callBack()
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<out Any>>?) {
                val map = HashMap<String, Any>()
                // With a null error the map stays empty, and the failure trace is still logged.
                if (error != null) {
                    val code = error.exception.errorCode
                    val message = error.exception.message
                    // The error code is turned into a string by concatenation, so a code of 0 is
                    // stored as "0".
                    map.put("code", "" + code)
                    map.put("message", message ?: "")
                }
                PayLogUtil.logDevTraceWithWarn("o_pay_convertToTicket_error","convertToTicket服务失败", "P1", map)
                callback.callBack()
            }
        })
    }

    /**
     * Builds the convertToTicket request with no urlGenerator, so the endpoint comes from
     * PayRequest's default handling, and passes the given callback to PayNetworkClient.
     */
    private fun sendRequest(uidToken: String?, payToken: String?, mainThreadCallback: PayHttpCallback<ConvertToTicketResponse>) {
        val request = ConvertToTicketRequest()
        request.uidToken = uidToken
        request.payToken = payToken
        val localRequest = PayRequest.Builder()
            .setBodyData(request).serviceCode("convertToTicket")
            .responseClass(ConvertToTicketResponse::class.java).build()
        PayNetworkClient.sendRequest(localRequest, mainThreadCallback, null)
    }

    /**
     * 取登录态第二个票据 payticket2
     */
    fun sendMiddleTicket(uidToken: String?, callback: CtripDialogHandleEvent) {
        if (CtripPayInit.interceptTicket()) {
            PayLogUtil.payLogDevTrace("o_pay_intercept_ConvertToTicket")
            callback.callBack()
            return
        }
        PayLogUtil.payLogDevTrace("o_pay_ConvertToTicket")
        sendMiddleRequest(uidToken, object : PayHttpCallback<ConvertToMiddleTicketResponse> {
            override fun onSucceed(response: ConvertToMiddleTicketResponse?) {
                val errCode = response?.let { it.head.code }
                // Unlike the first flow, an empty payTicket string also counts as failure, not
                // only a null one.
                if (response != null && errCode != null && 100000 == errCode && !TextUtils.isEmpty(response.payTicket)) {
                    PayNetworkClient.setHaveTicket(true)
                    CtripCookieManager.instance().setCtripCookie("payticket", response.payTicket)
                } else {
                    // Here P1 and o_pay_convertToTicket_fail go with an empty uidToken, and P5 and
                    // o_pay_convertToTicket_order_fail go with a present one.
                    if (TextUtils.isEmpty(uidToken)) {
                        PayLogUtil.logDevTraceWithWarn("o_pay_convertToTicket_fail", "换取登录态ticket2为空",
                            "P1")
                    } else {
                        PayLogUtil.logDevTraceWithWarn("o_pay_convertToTicket_order_fail", "换取登录态ticket2为空",
                            "P5")
                    }
                }
                callback.callBack()
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<out Any>>?) {
                val map = HashMap<String, Any>()
                if (error != null) {
                    val code = error.exception.errorCode
                    val message = error.exception.message
                    map.put("code", "" + code)
                    map.put("message", message ?: "")
                }
                PayLogUtil.logDevTraceWithWarn("o_pay_convertToTicket_error","convertToTicket2服务失败", "P1", map)
                callback.callBack()
            }
        })
    }

    /**
     * Sends only uidToken, reusing ConvertToTicketRequest as the body, but parses the reply as
     * ConvertToMiddleTicketResponse.
     */
    private fun sendMiddleRequest(uidToken: String?, mainThreadCallback: PayHttpCallback<ConvertToMiddleTicketResponse>) {
        val re = ConvertToTicketRequest()
        re.uidToken = uidToken
        val localRequest = PayRequest.Builder()
            .setBodyData(re)
            .serviceCode("getPayTicketByUidToken")
            .urlGenerator(object : PayUrlGenerator {
                // Ignores serviceCode and picks the endpoint from the environment: only a
                // non-production test environment gets the test gateway, and every other case uses
                // the production one.
                override fun generate(serviceCode: String?): String {
                    if (!Env.isProductEnv() && Env.isTestEnv()) {
                        return "https://gateway.secure.fws.qa.pay-test.example/restful/soa2/20553/serviceDoOnDemand?serviceCode=32002006";
                    } else {
                        return "https://gateway.secure.pay-service.example/restful/soa2/20553/serviceDoOnDemand?serviceCode=32002006"
                    }
                }
            })
            .serviceNumCode("32002006")
            .needAdapter(true)
            .responseClass(ConvertToMiddleTicketResponse::class.java).build()
        PayNetworkClient.sendRequest(localRequest, mainThreadCallback, null)
    }
}
