/*
 * Requests the selected card's point information under the "queryPoint" service code. The request
 * body is built from the cache bean and the given card model. The caller's callback is wrapped by
 * one that traces each outcome and filters responses: only head code 100000 with a non-blank
 * ruleId reaches onSucceed. Any other response goes to onFailed with a null error. Network
 * failures pass their error through and are traced after forwarding. Point status bits are turned
 * into string codes by parsePointStatus.
 */
package ctrip.android.pay.http.service

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.http.model.QueryPointRequestType
import ctrip.android.pay.http.model.QueryPointResponseType
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.viewmodel.CardViewPageModel

object PayQueryPointHttp {

    fun sendRequest(mCacheBean: PaymentCacheBean?,
                    mCardModel: CardViewPageModel?,
                    payOrderInfoViewModel: PayOrderInfoViewModel?,
                    businessEType: Int?,
                    resultCallback: PayHttpCallback<QueryPointResponseType>) {
        // Captured once, so the success and failure traces both log the same request id.
        val requestId = mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId
        val checkPointCallback = object : PayHttpCallback<QueryPointResponseType> {
            override fun onSucceed(response: QueryPointResponseType?) {
                // The head code is appended to the event name, for example
                // "o_pay_requestPointInfo_success_rc_100000". The trace runs before any check, so
                // every response is traced.
                PayUbtLogUtil.payLogTrace("o_pay_requestPointInfo_success_rc_" + response?.head?.code, payOrderInfoViewModel?.payOrderCommModel?.orderId?.toString(),
                        requestId, businessEType?.toString())
                if (response?.head?.code == 100000) {
                    val ruleId = response?.pointqueryinfo?.ruleId
                    // This also catches a missing pointqueryinfo, since ruleId is then null.
                    if (ruleId.isNullOrBlank()) {
                        // A null error marks a business-level rejection rather than a network
                        // error.
                        resultCallback.onFailed(null)
                        return
                    }
                    resultCallback.onSucceed(response)
                } else {
                    resultCallback.onFailed(null)
                }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                // The caller is notified before the trace. The trace formats the exception as
                // "message(errorCode)".
                resultCallback.onFailed(error);
                PayUbtLogUtil.payLogTrace("o_pay_requestPointInfo_failure", payOrderInfoViewModel?.payOrderCommModel?.orderId?.toString(),
                        requestId, businessEType?.toString(),
                        "${error?.exception?.message}(${error?.exception?.errorCode})")
            }

        }

        val request = QueryPointRequestType().apply {
            payToken = mCacheBean?.orderInfoModel?.payOrderCommModel?.payToken
            // The payment tokens come from the cache bean's card page model, while bindId, card
            // number, expiry and phone below come from the mCardModel argument.
            paymentWayToken = mCacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.paymentWayToken
            routerWayId = mCacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.routerWayId
            // bindId and cardInfoId default to empty strings, while cardNum, validity and phoneNum
            // may stay null.
            bindId = mCardModel?.selectCreditCard?.bankCardInfo?.bindId ?: ""
            cardNum = mCardModel?.bankCardPageModel?.cardInfoModel?.cardNameModel?.bankCardNO
            cardInfoId = mCardModel?.selectCreditCard?.bankCardInfo?.cardInfoId ?: ""
            validity = mCardModel?.bankCardPageModel?.expireDate
            cvv2 = ""
            idType = ""
            idNum = ""
            phoneNum = mCardModel?.selectCreditCard?.bankCardInfo?.phoneNum
            // The main order amount is used here, not a remaining or point-reduced amount.
            payAmount = mCacheBean?.orderInfoModel?.mainOrderAmount?.priceValue.toString()
            // Missing point info is treated as status 0, which yields an empty list.
            pointStatus = parsePointStatus(mCacheBean?.cardViewPageModel?.selectCreditCard?.pointInfo?.pointStatus
                    ?: 0)
        }
        val req = PayRequest.Builder().setBodyData(request)
                .responseClass(QueryPointResponseType::class.java).build()
        req.setServiceCode("queryPoint")
        PayNetworkClient.sendRequest(req, checkPointCallback)
    }

    // Maps the point status bit flags to the status codes sent to the server
    private fun parsePointStatus(status: Int): MutableList<String> {
        // Example: status 5 gives ["1","3"] and status 7 gives ["1","2","3"]. The bit with value 4
        // maps to code "3", and bits above 4 are ignored.
        var pointStatusArr = mutableListOf<String>()
        if ((status and 1) == 1) {
            pointStatusArr.add("1");
        }

        if ((status and 2) == 2) {
            pointStatusArr.add("2");
        }

        if ((status and 4) == 4) {
            pointStatusArr.add("3");
        }
        return pointStatusArr;
    }
}
