/*
 * Builds a DCC exchange-rate query from the payment cache bean and sends it through
 * PayNetworkClient under the "queryDccExchangeRate" service code. The caller's callback receives
 * the response unchanged. The amount starts from the gift-card page's still-to-pay price. Used
 * points are subtracted from it when the selected card's point status has bit 4 set, points are
 * supported, query info is present and some points are used.
 */
package ctrip.android.pay.http.service

import ctrip.android.pay.business.http.model.RouterInfo
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.http.model.CardInfo
import ctrip.android.pay.http.model.QueryDccExchangeRateRequest
import ctrip.android.pay.http.model.QueryDccExchangeRateResponse
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.PayCardStageUtils

object PayQueryDCCExchangeHttp {
    fun sendRequest(cacheBean: PaymentCacheBean?, mainThreadCallback: PayHttpCallback<QueryDccExchangeRateResponse>) {
        val queryDccExchangeRateRequest = QueryDccExchangeRateRequest()
        queryDccExchangeRateRequest.payToken = cacheBean?.orderInfoModel?.payOrderCommModel?.payToken
        queryDccExchangeRateRequest.cardInfo = CardInfo().apply {
            // The nullable price is turned into text here, and the point branch below reads it
            // back with toLong().
            payAmount = cacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue.toString()
            // Only the bit with value 4 is tested, so status 5 (1|4) enters this branch and status
            // 3 does not.
            if (cacheBean?.cardViewPageModel?.selectCreditCard?.pointInfo != null &&
                    ((cacheBean.cardViewPageModel.selectCreditCard?.pointInfo?.pointStatus
                            ?: 0) and 4) == 4) {
                //有积分抵扣的情况
                if ((cacheBean?.usedPointAmount ?: 0) > 0 && cacheBean?.cardViewPageModel?.selectCreditCard?.pointInfo?.pointSupported == true &&
                        cacheBean?.cardViewPageModel?.selectCreditCard?.pointInfo?.pointQueryInfo != null) {
                    // Example: payAmount "10000" with usedPointAmount 2500 becomes "7500".
                    payAmount = (this.payAmount.toLong() - (cacheBean?.usedPointAmount ?: 0)).toString()
                }
            }
            routerInfo = RouterInfo().apply {
                paymentWayToken = cacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.paymentWayToken
                routerWayId = cacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.routerWayId
            }
            // With no selected card the card number falls back to an empty string.
            cardElementInfo = PayCardStageUtils.buildCardElementInfo(cacheBean?.cardViewPageModel?.bankCardPageModel,
                    cacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo, cacheBean?.cardViewPageModel?.selectCreditCard?.cardNum ?: "")
            // Reads the token of the discount currently chosen in the discount cache, if there is
            // one.
            discountCacheToken = cacheBean?.discountCacheModel?.currentDiscountModel?.token
        }
        val request = PayRequest.Builder().setBodyData(queryDccExchangeRateRequest)
                .responseClass(QueryDccExchangeRateResponse::class.java).build()
        request.setServiceCode("queryDccExchangeRate")
        PayNetworkClient.sendRequest(request, mainThreadCallback)
    }
}
