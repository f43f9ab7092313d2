/*
 * Builds and sends the "sendMessage" SMS verification request for the selected credit card, then
 * copies the reply into a PhoneVerifyCodeResultModel. requestSmsCode collects the pay token,
 * amount, routing tokens, card elements, optional billing address, discount and point cache tokens
 * into one SendMessageRequest and passes it to PayNetworkClient. It wraps the caller's callback:
 * on success the wrapper first writes the result code, reference ID, message and a sorted discount
 * list into the result model, and only then forwards the response. getPayAmount works out the
 * amount string placed in the card info.
 */
package ctrip.android.pay.http.service

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.bankcard.util.PayCardUtil
import ctrip.android.pay.business.http.model.RouterInfo
import ctrip.android.pay.business.utils.PayDiscountCommonUtil
import ctrip.android.pay.business.viewmodel.PhoneVerifyCodeResultModel
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.http.model.BillingAddress
import ctrip.android.pay.http.model.CardInfo
import ctrip.android.pay.http.model.SendMessageRequest
import ctrip.android.pay.http.model.SendMessageResponse
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.utils.PayCardStageUtils
import ctrip.android.pay.view.utils.PayDiscountTransUtils
import ctrip.android.pay.view.viewmodel.CardViewPageModel
import ctrip.business.handle.PriceType
import ctrip.business.util.ListUtil
import kotlin.jvm.JvmStatic
import org.json.JSONObject

@Suppress("unused")
object PaySendMessageHTTP {

    /**
     * Every argument may be null, and missing tokens are sent as empty strings through orEmpty.
     * needLoading is only handed to needPayLoading on the request builder.
     */
    @Suppress("LongParameterList")
    @JvmStatic
    fun requestSmsCode(
        cacheBean: PaymentCacheBean?,
        cardViewPageModel: CardViewPageModel?,
        serviceResultModel: PhoneVerifyCodeResultModel?,
        callback: PayHttpCallback<SendMessageResponse>?,
        needLoading: Boolean = false
    ) {
        val signCallback = object : PayHttpCallback<SendMessageResponse> {
            override fun onSucceed(response: SendMessageResponse?) {
                // The result code is replaced only when the response carries one, so a missing
                // head keeps the model's earlier result. The message, in contrast, falls back to
                // an empty string.
                response?.head?.code?.let { serviceResultModel?.result = it }
                serviceResultModel?.referenceID = response?.verifyRequestId
                serviceResultModel?.reulstMessage = response?.head?.message ?: ""
                // Each backend discount goes through discountTrans. A null discountInfos leaves
                // backendPriceList null, and the isNullOrEmpty check below treats that the same as
                // an empty list.
                val backendPriceList = response?.discountInfos?.map {
                    PayDiscountTransUtils.discountTrans(it)
                }
                val pDiscountList =
                    ArrayList<PDiscountInformationModel>().apply {
                        if (!backendPriceList.isNullOrEmpty()) {
                            for (backendPrice in backendPriceList) {
                                // Entries for which parseDiscountBackExtend returns null are
                                // dropped, so three backend discounts with one unparsable entry
                                // give a list of two.
                                val discount = PayDiscountCommonUtil.parseDiscountBackExtend(backendPrice)
                                discount?.let { this.add(it) }
                            }
                        }
                    }
                // The sort is applied to the result of ListUtil.cloneList, not to pDiscountList
                // itself.
                val cloneDiscountList = ListUtil.cloneList(pDiscountList)

                // 对营销信息进行排序
                val sortDiscountList = PayDiscountCommonUtil.sortDiscountList(cloneDiscountList)
                serviceResultModel?.discounts = sortDiscountList
                callback?.onSucceed(response)
            }

            // A failure is passed straight through and the result model is not touched, so it
            // keeps whatever values it held before.
            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                callback?.onFailed(error)
            }
        }

        val sendMessageRequest = SendMessageRequest()
        sendMessageRequest.payToken = cacheBean?.orderInfoModel?.payOrderCommModel?.payToken.orEmpty()
        sendMessageRequest.vChainToken = ""
        sendMessageRequest.cardInfo = CardInfo()
        sendMessageRequest.cardInfo.payAmount = getPayAmount(cacheBean, cardViewPageModel)
        sendMessageRequest.cardInfo.routerInfo = RouterInfo()
        sendMessageRequest.cardInfo.routerInfo.paymentWayToken = cardViewPageModel?.selectCreditCard?.bankCardInfo?.paymentWayToken.orEmpty()
        sendMessageRequest.cardInfo.routerInfo.routerWayId = cardViewPageModel?.selectCreditCard?.bankCardInfo?.routerWayId.orEmpty()
        sendMessageRequest.cardInfo.operateType = PayCardUtil.buildSubmitOperateType(cardViewPageModel?.selectCreditCard)
        sendMessageRequest.cardInfo.cardElementInfo = PayCardStageUtils.buildCardElementInfo(
            cardViewPageModel?.bankCardPageModel,
            cardViewPageModel?.selectCreditCard?.bankCardInfo,
            cardViewPageModel?.selectCreditCard?.cardNum.orEmpty()
        )
        // The billing address is read from cacheBean's own cardViewPageModel, not from the
        // cardViewPageModel parameter, and is attached only when present. Card bank and street
        // fields are sent empty, and cardBankCountry repeats the country value.
        cacheBean?.cardViewPageModel?.billAddress?.let {
            val billingAddress = BillingAddress()
            billingAddress.cardBankCountry = it.country
            billingAddress.cardBank = ""
            billingAddress.contractPhoneNum = it.contractPhoneNum
            billingAddress.postNo = it.postNo
            billingAddress.email = it.email
            billingAddress.country = it.country
            billingAddress.province = it.province
            billingAddress.city = it.city
            billingAddress.address = it.address
            billingAddress.streetName = ""
            billingAddress.streetNumber = ""
            // This must run after cardElementInfo is assigned above, because assigning
            // buildCardElementInfo's result later would replace the object holding the address.
            sendMessageRequest.cardInfo.cardElementInfo.billingAddress = billingAddress
        }
        // transType is 1 when the card's attachAttributes contains "3", and 2 otherwise, including
        // when any link in the chain is null.
        sendMessageRequest.cardInfo.transType =
            if (cardViewPageModel?.selectCreditCard?.bankCardInfo?.attachAttributes?.contains("3")
                    ?: false
            ) 1 else 2
        sendMessageRequest.cardInfo.discountCacheToken =
            cacheBean?.discountCacheModel?.currentDiscountModel?.token.orEmpty()
        // Point fields are set only when the selected card has pointInfo, the submit model reports
        // a positive usedPointAmount, points are supported and a point query result exists. The
        // value sent is that amount as formatted by priceValueForDisplay.
        cacheBean.let { it ->
            it?.cardViewPageModel?.selectCreditCard?.pointInfo?.let { pointInfo ->
                val orderSubmitPaymentModel = PayUtil.getOrderSubmitPaymentModel(it)
                if (orderSubmitPaymentModel.usedPointAmount > 0 && pointInfo.pointSupported) {
                    if (pointInfo.pointQueryInfo != null) {
                        sendMessageRequest.cardInfo.cardPointCacheToken = pointInfo.pointQueryInfo?.token
                        sendMessageRequest.cardInfo.cardPointValue = PriceType(orderSubmitPaymentModel.usedPointAmount)
                            .priceValueForDisplay
                    }
                }
            }
        }
        // extend is a JSON object with the single key isFrontCashier, for example
        // {"isFrontCashier":"T"}. A null cacheBean gives "F".
        val externalInfoJSON = JSONObject()
        externalInfoJSON.put(
            "isFrontCashier",
            if (cacheBean?.isFrontCashier == true) "T" else "F"
        )
        sendMessageRequest.cardInfo.extend = externalInfoJSON.toString()
        val payRequest = PayRequest.Builder()
            .setBodyData(sendMessageRequest)
            .serviceCode("sendMessage")
            .needPayLoading(needLoading)
            .responseClass(SendMessageResponse::class.java)
            .build()
        // The wrapper signCallback is sent here instead of the caller's callback, so the result
        // model is filled before the caller is told of the outcome.
        PayNetworkClient.sendRequest(payRequest, signCallback, null)
    }

    /**
     * Starts from the main order amount and subtracts any travel money used, then qualifying
     * points, then the trip-point deduction, and returns the total as formatted by formatF2Y. For
     * example, priceValue 10000 with travel money 2000 gives 8000, and with usedPointAmount 500 on
     * a qualifying card it gives 7500. A null cache bean returns an empty string.
     */
    @Suppress("LongMethod", "LongParameterList", "ReturnCount")
    private fun getPayAmount(
        payCacheBean: PaymentCacheBean?,
        bankCardPageModel: CardViewPageModel?
    ): String? {
        val selectCard = bankCardPageModel?.selectCreditCard

        if (payCacheBean == null) {
            return ""
        }

        var payAmount =
            if ((payCacheBean.giftCardViewPageModel?.travelMoneyOfUsedWithoutServiceFee ?: 0) > 0) {
                payCacheBean.orderInfoModel.mainOrderAmount.priceValue -
                    payCacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee
            } else {
                payCacheBean.orderInfoModel.mainOrderAmount.priceValue
            }
        // Points are subtracted only when bit 4 of pointStatus is set, the cache bean's own
        // usedPointAmount is positive, points are supported and a query result exists. Otherwise
        // payAmount is left as it was.
        selectCard?.pointInfo?.also { pointInfoModel ->
            if ((pointInfoModel.pointStatus and 4) == 4) {
                payAmount = if (payCacheBean.usedPointAmount > 0 &&
                    pointInfoModel.pointSupported && pointInfoModel.pointQueryInfo != null
                ) {
                    payAmount - payCacheBean.usedPointAmount
                } else {
                    payAmount
                }
            }
        }
        // 积分抵扣
        val isUseOldTripPoint = payCacheBean.payTripPointInfo?.tripPointOpen == true
        // The trip-point deduction is converted with formatY2F before it is subtracted. It applies
        // only when infoModelV2 exists and tripPointOpen is true.
        payCacheBean.payTripPointInfo?.infoModelV2?.also {
            if (isUseOldTripPoint) {
                payAmount -= PayAmountUtils.formatY2F(it.deductionAmount)
            }
        }

        // If formatF2Y returns null, the method returns null rather than an empty string.
        return PayAmountUtils.formatF2Y(payAmount)?.toString()
    }
}
