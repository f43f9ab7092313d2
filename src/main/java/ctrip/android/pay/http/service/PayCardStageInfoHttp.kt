/*
 * Queries the installment options for the selected bank card and stores them in the payment cache.
 * sendRequest fills a cardStageInfoQuery request from the card model and the cache bean. It passes
 * PayNetworkClient both the caller's callback and an internal one. The internal onSucceed clears
 * the first-query flag, replaces the cached installment list and rule, and hands result code 34 to
 * the discount handler; its onFailed changes nothing.
 */
package ctrip.android.pay.http.service

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.http.model.CardInstallmentDetail
import ctrip.android.pay.http.model.CardStageInfoQueryRequestType
import ctrip.android.pay.http.model.CardStageInfoQueryResponseType
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.PayCardStageUtils
import ctrip.android.pay.view.viewmodel.BankCardItemModel

/**
 * 银行卡分期信息查询
 */
object PayCardStageInfoHttp {

    fun sendRequest(
        cacheBean: PaymentCacheBean?,
        cardAmount: Long,
        discountInfo: PayDiscountInfo?,
        selectCardModel: BankCardItemModel?,
        mainThreadCallback: PayHttpCallback<CardStageInfoQueryResponseType>
    ) {
        val bankCardInfo = selectCardModel?.bankCardInfo
        val request = CardStageInfoQueryRequestType()
        request.payToken = cacheBean?.orderInfoModel?.payOrderCommModel?.payToken
        // Missing card fields go out as empty strings, while cardInfoId and cardNum stay null.
        request.paymentWayToken = bankCardInfo?.paymentWayToken ?: ""
        request.routerWayId = bankCardInfo?.routerWayId ?: ""
        request.cardAmount = PayAmountUtils.formatF2Y(cardAmount).toString()
        request.brandId = bankCardInfo?.brandId ?: ""
        request.cardInfoId = bankCardInfo?.cardInfoId
        request.cardNum = selectCardModel?.cardNum
        request.selectedInsNum = cacheBean?.let { cacheBean.selectedInsNum.toString() } ?: ""
        request.payDiscountToken = cacheBean?.discountCacheModel?.currentDiscountModel?.token
        // This starts from the cache flag, or 0 without a cache bean. A successful response resets
        // the flag to 0 for later queries.
        request.operateType = cacheBean?.isFirstQueryInstallment ?: 0
        request.serviceCharge = ""
        request.serviceChargeType = -1
        val payReq = PayRequest
            .Builder()
            .setBodyData(request)
            .serviceCode("cardStageInfoQuery")
            .responseClass(CardStageInfoQueryResponseType::class.java)
            .build()

        PayNetworkClient.sendRequest(payReq, mainThreadCallback, object : PayHttpCallback<CardStageInfoQueryResponseType> {
            override fun onSucceed(response: CardStageInfoQueryResponseType?) {
                cacheBean?.isFirstQueryInstallment = 0
                // Items that transformCardStage maps to null are dropped. A missing response or
                // detail list yields an empty list, so a previous list is replaced rather than
                // kept.
                cacheBean?.cardInstallemtModel?.installmentDetailsList = (ArrayList(response?.installmentDetails?.mapNotNull { item: CardInstallmentDetail? ->
                    PayCardStageUtils.transformCardStage(
                        item
                    )
                } ?: emptyList()))
                // The rule is overwritten even when the response carries none.
                cacheBean?.cardInstallemtModel?.rule = response?.rule
                val code = response?.head?.code
                // Code 34 passes the selected discount key and the cache to
                // DiscountUtils.handlenDisabledDiscountRC.
                if (code == 34) {
                    DiscountUtils.handlenDisabledDiscountRC(code, cacheBean, discountInfo?.discountKey)
                }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {

            }
        })
    }
}
