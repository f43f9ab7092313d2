/*
 * Builds and sends the "sendMessage" request that asks for an SMS verification code for the
 * selected credit card, then copies the reply into a PhoneVerifyCodeResultModel. requestSmsCode
 * fills a SendMessageRequest from the PaymentCacheBean and the CardViewPageModel: the pay token,
 * card routing, card elements, an optional billing address, the transaction type, the discount
 * token and, when points are used, the points token and value. getPayAmount works out the card
 * amount by starting from the main order amount and subtracting used travel money, card points and
 * the trip point deduction. A wrapper callback fills the result model first and only then passes
 * success or failure on to the caller's callback.
 */
package ctrip.android.payv2.http.service

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.http.model.RouterInfo
import ctrip.android.pay.business.utils.PayDiscountCommonUtil
import ctrip.android.pay.business.viewmodel.PhoneVerifyCodeResultModel
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.payv2.bankcard.util.PayCardUtil
import ctrip.android.payv2.http.model.BillingAddress
import ctrip.android.payv2.http.model.CardInfo
import ctrip.android.payv2.http.model.CreditDeduction
import ctrip.android.payv2.http.model.SendMessageRequest
import ctrip.android.payv2.http.model.SendMessageResponse
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.utils.PayCardStageUtils
import ctrip.android.payv2.view.utils.PayDiscountTransUtils
import ctrip.android.payv2.view.viewmodel.CardViewPageModel
import ctrip.business.handle.PriceType
import ctrip.business.util.ListUtil

/**
 * 发送短信
 */
object PaySendMessageHTTP {

    /**
     * Every argument may be null. Missing values become empty strings or leave fields unset, so
     * the request is still sent. A null callback means only serviceResultModel is updated.
     */
    @JvmStatic
    fun requestSmsCode(
        cacheBean: PaymentCacheBean?,
        cardViewPageModel: CardViewPageModel?,
        serviceResultModel: PhoneVerifyCodeResultModel?,
        callback: PayHttpCallback<SendMessageResponse>?
    ) {
        // Wraps the caller's callback so that serviceResultModel is already filled by the time the
        // caller's onSucceed runs. Failures are passed straight through and leave the model
        // untouched.
        val mainCallback = object : PayHttpCallback<SendMessageResponse> {
            override fun onSucceed(response: SendMessageResponse?) {
                // result is overwritten only when the head carries a code, so a missing code keeps
                // the previous value. referenceID, by contrast, is always assigned and becomes
                // null for a null response.
                response?.head?.code?.let { serviceResultModel?.result = it }
                serviceResultModel?.referenceID = response?.verifyRequestId

                serviceResultModel?.reulstMessage = response?.head?.message ?: ""

                // Stays null when the response or its discountInfos is null. In that case the loop
                // below is skipped and discounts ends up built from an empty list.
                val discountModelList = response?.discountInfos?.let {
                    it.map { info ->
                        PayDiscountTransUtils.discountTrans(info)
                    }
                }
                val copeDiscountList = ArrayList<PDiscountInformationModel?>()
                if (!discountModelList.isNullOrEmpty()) {
                    for (info in discountModelList) {
                        // Entries that parseDiscountBackExtend turns into null are dropped. For
                        // example, three transformed infos where one parses to null leave two
                        // entries.
                        val model = PayDiscountCommonUtil.parseDiscountBackExtend(info)
                        model?.run {
                            copeDiscountList.add(model)
                        }
                    }
                }
                // The list that gets sorted is a clone of copeDiscountList. What is stored on the
                // model is whatever sortDiscountList returns.
                val result = PayDiscountCommonUtil.sortDiscountList(
                    ListUtil.cloneList(
                        copeDiscountList
                    )
                )
                serviceResultModel?.discounts = result
                // Runs after discounts is assigned, so the caller can read the updated model
                // inside onSucceed.
                callback?.onSucceed(response)
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                callback?.onFailed(error)
            }
        }
        val payOrderBaseRequest = SendMessageRequest().apply {
            payToken = cacheBean?.orderInfoModel?.payOrderCommModel?.payToken ?: ""
            vChainToken = ""
            cardInfo = CardInfo()
            // The amount comes from getPayAmount. It is an empty string when cacheBean is null.
            cardInfo.payAmount = getPayAmount(
                cacheBean,
                cardViewPageModel
            )
            cardInfo.routerInfo = RouterInfo().apply {
                paymentWayToken = cardViewPageModel?.selectCreditCard?.bankCardInfo?.paymentWayToken ?: ""
                routerWayId = cardViewPageModel?.selectCreditCard?.bankCardInfo?.routerWayId ?: ""
            }
            cardInfo.operateType = PayCardUtil.buildSubmitOperateType(cardViewPageModel?.selectCreditCard)
            cardInfo.cardElementInfo = PayCardStageUtils.buildCardElementInfo(cardViewPageModel?.bankCardPageModel, cardViewPageModel?.selectCreditCard?.bankCardInfo, cardViewPageModel?.selectCreditCard?.cardNum ?: "")
            // The billing address is read from cacheBean's own cardViewPageModel, not from the
            // cardViewPageModel parameter. It is attached only when that address exists. cardBank,
            // streetName and streetNumber are always sent empty.
            if (cacheBean?.cardViewPageModel?.billAddress != null) {
                val billingAddress = BillingAddress().apply {
                        cardBankCountry = cacheBean.cardViewPageModel.billAddress.country
                        cardBank = ""
                        contractPhoneNum = cacheBean.cardViewPageModel.billAddress.contractPhoneNum
                        postNo = cacheBean.cardViewPageModel.billAddress.postNo
                        email = cacheBean.cardViewPageModel.billAddress.email
                        country = cacheBean.cardViewPageModel.billAddress.country
                        province = cacheBean.cardViewPageModel.billAddress.province
                        city = cacheBean.cardViewPageModel.billAddress.city
                        address = cacheBean.cardViewPageModel.billAddress.address
                        streetName = ""
                        streetNumber = ""
                    }
                cardInfo.cardElementInfo.billingAddress = billingAddress
            }
            val attribs = cardViewPageModel?.selectCreditCard?.bankCardInfo?.attachAttributes
            // A null attachAttributes, or one without "3", gives transType 2. Only a non-null
            // value containing "3" gives 1.
            cardInfo.transType = if (attribs?.contains("3") == true) {
                1
            } else {
                2
            }
            cardInfo.discountCacheToken = cacheBean?.discountCacheModel?.currentDiscountModel?.token ?: ""
            val pointsInfo = cacheBean?.cardViewPageModel?.selectCreditCard?.pointInfo
            // 积分相关信息
            if (cacheBean != null) {
                if (cacheBean.cardViewPageModel != null) {
                    if (cacheBean.cardViewPageModel.selectCreditCard != null) {
                        if (pointsInfo != null) {
                            val orderSubmitPaymentModel = PayUtil.getOrderSubmitPaymentModel(cacheBean)
                            // All three conditions must hold before the points fields are set. If
                            // usedPointAmount is 0, points are unsupported or there is no query
                            // info, cardPointCacheToken and cardPointValue keep whatever CardInfo
                            // starts with.
                            if (orderSubmitPaymentModel.usedPointAmount > 0 && pointsInfo.pointSupported && pointsInfo.pointQueryInfo != null) {
                                // pointsInfo非空并使用了积分才设置以下相关信息
                                cardInfo.cardPointCacheToken = pointsInfo.pointQueryInfo?.token
                                // 将"分"为单位的数据转化为"元"为单位展示
                                val priceType = PriceType(orderSubmitPaymentModel.usedPointAmount)
                                cardInfo.cardPointValue = priceType.priceValueForDisplay
                            }
                        }
                    }
                }
            }
        }
        // needPayLoading(false) is passed to the builder for this request.
        val request = PayRequest.Builder()
            .setBodyData(payOrderBaseRequest)
            .serviceCode("sendMessage")
            .needPayLoading(false)
            .responseClass(SendMessageResponse::class.java)
            .build()
        // Only mainCallback is supplied; the third argument is null.
        PayNetworkClient.sendRequest(request, mainCallback, null)
    }

    /**
     * Returns an empty string when payCacheBean is null. Otherwise it returns the remaining main
     * order amount after formatF2Y, as a string.
     */
    private fun getPayAmount(payCacheBean: PaymentCacheBean?, bankCardPageModel: CardViewPageModel?): String? {
        val curCard = bankCardPageModel?.selectCreditCard
        var mainOrderAmount = 0L

        if (payCacheBean == null) {
            return ""
        } else if ((payCacheBean.giftCardViewPageModel?.getTravelMoneyOfUsedWithoutServiceFee() ?: 0L) > 0) {
            // Travel money is subtracted only when it is positive. A null giftCardViewPageModel
            // falls back to 0L and takes the else branch. Example: a priceValue of 10000 with 2000
            // of travel money leaves 8000.
            mainOrderAmount = payCacheBean.orderInfoModel.mainOrderAmount.priceValue - payCacheBean.giftCardViewPageModel!!.getTravelMoneyOfUsedWithoutServiceFee()
        } else {
            mainOrderAmount = payCacheBean.orderInfoModel.mainOrderAmount.priceValue
        }

        // 先处理卡内积分抵扣
        curCard?.pointInfo?.let {
            // Card points are subtracted only when the bit with value 4 is set in pointStatus and
            // the same three conditions used for the request's points fields hold. Continuing the
            // example, 500 used points bring 8000 down to 7500.
            if (it.pointStatus and 4 == 4) {
                if (payCacheBean.usedPointAmount > 0 && it.pointSupported && it.pointQueryInfo != null) {
                    mainOrderAmount -= payCacheBean.usedPointAmount
                }
            }
        }


        // 处理携程积分信息
        val tripPointInfo = payCacheBean.payTripPointInfo
        val creditDeduction: CreditDeduction? = tripPointInfo?.infoModelV2
        // The trip point deduction passes through formatY2F before it is subtracted. It applies
        // only when tripPointOpen is true and infoModelV2 is present.
        if (tripPointInfo?.tripPointOpen == true && creditDeduction != null) {
            mainOrderAmount -=
                PayAmountUtils.formatY2F(creditDeduction.deductionAmount)
        }

        // The result is null if formatF2Y returns null.
        return PayAmountUtils.formatF2Y(mainOrderAmount)?.toString()
    }
}
