/*
 * Turns an order-submit model and a shared payment cache bean into one payment-submit request,
 * then writes the server's reply back into both objects. makeSubmitPayRequest hands off to a
 * private builder. That builder fills a UnifiedPaymentSubmitSearchRequest by calling one helper
 * per payment channel: card, travel ticket, third party, digital currency, staged credit, cash,
 * guarantee, wallet and trip points. Most helpers return null or an empty list when their channel
 * is not in use. Most channel amounts come from getPayAmount. After the call,
 * handlePaymentSubmitSucceed or handlePaymentSubmitFailure updates the cache bean (error code,
 * seqId, face token, risk info, vChain token), so the next request built from the same bean picks
 * up that state.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import android.text.TextUtils
import android.util.Pair

import ctrip.android.bus.Bus
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.travelticket.TravelTicketTypeEnum
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.utils.PayDiscountCommonUtil
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.business.viewmodel.PayResult
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.enumModel.BasicBusinessTypeEnum
import ctrip.android.pay.foundation.server.enumModel.BasicOperateTypeEnum
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum
import ctrip.android.pay.foundation.server.model.AddCardInformationModel
import ctrip.android.pay.foundation.server.model.BillAddressInformationModel
import ctrip.android.pay.foundation.server.model.CashInformationModel
import ctrip.android.pay.foundation.server.model.CheckCardInformationModel
import ctrip.android.pay.foundation.server.model.ClientInfoModel
import ctrip.android.pay.foundation.server.model.CreditDeductionCommitInfoModel
import ctrip.android.pay.foundation.server.model.DCCInfoEntityModel
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWaySubInformationModel
import ctrip.android.pay.foundation.server.model.GuaranteeCommitInformationModel
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.server.model.PayCreditCardInformationModel
import ctrip.android.pay.foundation.server.model.PayDigitalCurrencyInformationModel
import ctrip.android.pay.foundation.server.model.PayThirdPartyInformationModel
import ctrip.android.pay.foundation.server.model.PayTicketInformationModel
import ctrip.android.pay.foundation.server.model.PayTravelTicketModel
import ctrip.android.pay.foundation.server.model.TouchPayInfoModel
import ctrip.android.pay.foundation.server.model.WalletPayInformationModel
import ctrip.android.pay.foundation.server.service.PaymentSubmitSearchResponse
import ctrip.android.pay.foundation.server.service.UnifiedPaymentSubmitSearchRequest
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.CreditCardUtil
import ctrip.android.pay.foundation.util.PayLocationUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.foundation.viewmodel.ServerResponsedBindCardDataModel
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.interpolator.unionpay.UnionPayHelper
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils
import ctrip.android.pay.view.utils.PayCreditCardUtils
import ctrip.android.pay.view.utils.PaymentUtil
import ctrip.android.pay.view.utils.filterCoupons
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.business.CtripBusinessBean
import ctrip.business.comm.SOTPClient
import ctrip.business.handle.PriceType
import ctrip.business.util.ListUtil
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.CtripTime
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil

import java.util.ArrayList

import kotlin.jvm.JvmStatic

/**
 * The builders read both constructor references. The response handlers also write into them:
 * orderID, billNO and payResult on the order model, and seqId, errorCode and several tokens on the
 * cache bean. One instance therefore works on the same two objects across building and response
 * handling. The request builder and the success handler return early when either reference is
 * null. The failure handler checks only the cache bean.
 */
class PaymentSubmitServiceOperator(private val mOrderSubmitModel: OrderSubmitPaymentModel?, private val mCacheBean: PaymentCacheBean?) {
    companion object{
        /**
         * Builds the client descriptor that goes into every submit request. It reads only global
         * device and app state, never instance fields, so it sits in the companion and is exposed
         * as a static for Java callers. stageCount is forwarded to
         * OrdinaryPayUtil.getExtendBitMap. The default of -1 is also what the request builder
         * passes when the cache bean has no stage count.
         */
        @JvmStatic
        fun buildClientInfo(stageCount:Int = -1): ClientInfoModel {
            val clientInfo = ClientInfoModel()
            // userSourceType is set to 10 only when PayWechatUtil.hasWeChatMark() is true.
            // Otherwise it keeps whatever ClientInfoModel starts with.
            if (PayWechatUtil.hasWeChatMark()) {
                clientInfo.userSourceType = 10
            }
            clientInfo.extendBitMap = OrdinaryPayUtil.getExtendBitMap(stageCount)
            clientInfo.sENameList = UnionPayHelper.getAllSupportPayWays(FoundationContextHolder.context)
            // screenSize is sent as the decimal string of the value from
            // Views.getWindowRealHeight(); a height of 2340 becomes "2340". No width is included.
            clientInfo.screenSize = Views.getWindowRealHeight().toString() + ""
            return clientInfo

        }
    }

//    aliPay
    private val EB_MobileAlipay = "EB_MobileAlipay"
    /**
     * These paymentWayID strings are matched case-insensitively in buildStatistics against the
     * current third-party pay way id. The two scan-code ids are also checked in buildThirdPayInfo
     * to decide whether goodstag goes into extendJson. They are per-instance vals rather than
     * constants, so each operator object holds its own copies.
     */
    private val OGP_Alipay="OGP_Alipay"
    private val WechatScanCode = "WechatScanCode"
    private val OGP_WechatScanCode = "OGP_WechatScanCode"
    //百度
    private val BaiduWallet = "BDPAY"
    private val QQWallet = "QQPAY"
    private val CCBMobile = "EB_CCB"
    private val CMBMobile = "EB_CMB_ONENET"
    private val SamsungPay  = "SXPAY"
    private val QuickPass = "QuickPass"
    private val MiPay = "MiPay"
    private val HuaweiPay = "HuaweiPay"
    private val DigitalCurrency = "Digital_Currency"
    /**
     * Public entry point for building the request. It returns null when either the order model or
     * the cache bean is missing, so callers must handle a null bean before sending.
     */
    fun makeSubmitPayRequest(): CtripBusinessBean? = make311SubmitPayRequest()
    private fun make311SubmitPayRequest(): CtripBusinessBean? {
        // Both references are checked together here. Later lines still use !! on them because they
        // are nullable constructor properties.
        if (mCacheBean == null || mOrderSubmitModel == null) {
            return null
        }
        val unifiedPaymentSubmitSearchRequest = UnifiedPaymentSubmitSearchRequest()
        unifiedPaymentSubmitSearchRequest.oPAdapterBitMap = mOrderSubmitModel!!.opAdapterBitMap
        unifiedPaymentSubmitSearchRequest.payToken = mCacheBean?.orderInfoModel?.payOrderCommModel?.payToken
        unifiedPaymentSubmitSearchRequest.requestId = mCacheBean!!.orderInfoModel.payOrderCommModel.requestId
        unifiedPaymentSubmitSearchRequest.foreignCardCharge = mCacheBean!!.foreignCardCharge
        unifiedPaymentSubmitSearchRequest.seqID = mCacheBean?.seqId
        unifiedPaymentSubmitSearchRequest.orderId = mOrderSubmitModel!!.orderID
        // The request's payEType is derived by PayUtil from the order model. Helpers such as
        // buildDigitalCurrencyPayInfo and buildTripPoint instead read mOrderSubmitModel.payEType
        // directly, not this request field.
        unifiedPaymentSubmitSearchRequest.payEType = PayUtil.buildPayETypeWithinOrderPaymentModel(mOrderSubmitModel)
        // Null unless travel money is in use with a positive amount; see
        // buildTicketInformationModel.
        unifiedPaymentSubmitSearchRequest.travelTicketInfoModel = this.buildTicketInformationModel()
        // The wallet-bind flag selects between two mutually exclusive shapes of the request. When
        // it is false, the card, touch, third-party, digital-currency, staged-credit, cash,
        // guarantee and discount blocks are filled here. When it is true, all of those are skipped
        // and the token payment block further down is sent instead.
        var mIsWalletBindCard = mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true
        if (!mIsWalletBindCard){
            // The result nests two pairs. The first holds the card model and isPasswordPay; the
            // second holds the foreign-card-fee flag and needPassword. needPassword is computed
            // but not read in this method.
            val creditInfo = this.buildCreditCardInformationModel()
            val firstPair = creditInfo.first
            // The foreign card fee is copied from the order model only when the selected card was
            // flagged as foreign-charged. Otherwise the request's foreignCardFee keeps its default
            // value.
            if (creditInfo.second?.first == true) {
                //记录外卡费用
                unifiedPaymentSubmitSearchRequest.foreignCardFee.priceValue = mOrderSubmitModel!!.foreignCardFee.priceValue
            }
            unifiedPaymentSubmitSearchRequest.creditCardInfoModel = firstPair.first
            // buildTouchPayInfo needs isPasswordPay from the card builder, so the card block must
            // be built before this call.
            unifiedPaymentSubmitSearchRequest.touchPayInfoModel = buildTouchPayInfo(firstPair.second)
            unifiedPaymentSubmitSearchRequest.thirdPartyInfoModel = buildThirdPayInfo()
//            数字货币信息
            unifiedPaymentSubmitSearchRequest.digitalCurrencyModel = buildDigitalCurrencyPayInfo()
            unifiedPaymentSubmitSearchRequest.fncExPayWayInfoList = buildFncExPayWayInfoList()
            unifiedPaymentSubmitSearchRequest.cashInfoList = buildCashInfoList()
            unifiedPaymentSubmitSearchRequest.guaranteeInfoList = buildGuaranteeInfoList()
            // The discount is evaluated only when the order model carries one. Otherwise
            // sDiscountInfoModel stays at the request's default.
            if (mOrderSubmitModel!!.discount != null) {
                unifiedPaymentSubmitSearchRequest.sDiscountInfoModel = PaymentUtil.evaluateDiscount(mOrderSubmitModel!!.discount)
            }
        }

        // Runs only when bit 1 of preStatus is set and staged credit is used. For example,
        // preStatus 3 gives 3 and 1 = 1, so the block runs; preStatus 2 gives 0, so it is skipped.
        // A non-blank password wins. Otherwise the touch info built earlier is reused. In the
        // wallet-bind path this method has not yet assigned touchPayInfoModel at this point.
        if ((mCacheBean!!.preStatus and 1) == 1 && mOrderSubmitModel!!.isUseTakeSpend) {
            val password = mCacheBean!!.payUserVerifyInfoModel?.payUserVerifyModel?.passportInformationModel?.password
            if (!password.isNullOrBlank()) {
                unifiedPaymentSubmitSearchRequest.passPortModel.password = mCacheBean!!.payUserVerifyInfoModel?.payUserVerifyModel?.passportInformationModel?.password
            } else {
                unifiedPaymentSubmitSearchRequest.passPortModel.touchPayInfoModel = unifiedPaymentSubmitSearchRequest.touchPayInfoModel
            }
        }
        // The face token is copied unconditionally. Both failure paths clear it, so it is only
        // sent again if something sets it anew.
        unifiedPaymentSubmitSearchRequest.passPortModel.faceRegToken = mCacheBean!!.faceToken
        unifiedPaymentSubmitSearchRequest.forStatistics = this.buildStatistics()
        // Empty unless a passed risk check supplied a code; see buildRiskVerificationCode for
        // which entry is chosen.
        unifiedPaymentSubmitSearchRequest.riskVerifyCode = this.buildRiskVerificationCode()
        unifiedPaymentSubmitSearchRequest.walletPayInfoList = buildWalletInfo()
        unifiedPaymentSubmitSearchRequest.coordinateItemList = PayLocationUtil.buildLocationInfo()
        // A null stageCount falls back to -1, the same default buildClientInfo declares.
        unifiedPaymentSubmitSearchRequest.clientInfoModel = buildClientInfo(mCacheBean?.stageCount ?: -1)
        unifiedPaymentSubmitSearchRequest.creditDeductionInfoModel = buildTripPoint()
        unifiedPaymentSubmitSearchRequest.oPBitMap = mCacheBean!!.opBitmap.toString()
        unifiedPaymentSubmitSearchRequest.verifySerialNo = mCacheBean!!.stageInfoModel.verifySerialNo
        // Traces event 130806 with type Risk when a risk code is sent without a seqID. The same
        // event id is also logged for Card and FNC cases, told apart by the type pair.
        if (!StringUtil.emptyOrNull(unifiedPaymentSubmitSearchRequest.riskVerifyCode) && StringUtil.emptyOrNull(unifiedPaymentSubmitSearchRequest.seqID)) {
            val kv = arrayOf(Pair.create("type", "Risk"), Pair.create("requestID", mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId), Pair.create("orderID", mOrderSubmitModel!!.orderID.toString()), Pair.create("busType", mCacheBean?.busType.toString()))
            PayLogTraceUtil.logTrace("130806", *kv)
        }
        // streamControlBitmap is set to 1 only on devices that report native fingerprint support.
        // Otherwise the request default is kept.
        if (DeviceInfos.getInstance().isNativeSupportFinger) {
            // device supports fingerprint natively
            unifiedPaymentSubmitSearchRequest.streamControlBitmap = 1
        }
        unifiedPaymentSubmitSearchRequest.riskMobileNo = mCacheBean?.riskShowPhoneNumber
        // Wallet-bind path. It logs the token model and whether its token is empty, then sends
        // that token model with the computed amount.
        if (mIsWalletBindCard){
            val tokenPayInfo = mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.tokenPaymentInfoModel
            if (tokenPayInfo != null){
                PayLogUtil.payLogDevTrace("o_pay_wallet_bind_card_submit",tokenPayInfo.toString())//日志打印
                PayLogUtil.payLogDevTrace("o_pay_wallet_bind_card_submit_token","isEmpty:${TextUtils.isEmpty(tokenPayInfo.token)}")
            }
            val payInfoModel = mCacheBean?.selectPayInfo
            // The amount is written into the cache bean's own token model before the same object
            // is attached to the request. The cached selection is therefore changed as a side
            // effect of building the request.
            payInfoModel?.selectCardModel?.walletBindCardModel?.tokenPaymentInfoModel?.amount = getPayAmount()
            unifiedPaymentSubmitSearchRequest.tokenPaymentInfoModel = mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.tokenPaymentInfoModel
            //密码支付
            if (!TextUtils.isEmpty(mCacheBean!!.payUserVerifyInfoModel.payUserVerifyModel.passportInformationModel.password)){
                unifiedPaymentSubmitSearchRequest.passPortModel.password = mCacheBean!!.payUserVerifyInfoModel.payUserVerifyModel.passportInformationModel.password
            } else{ //指纹支付
                val touchPayInfoModel = mCacheBean!!.payUserVerifyInfoModel.payUserVerifyModel.passportInformationModel.touchPayInfoModel.clone()
                if (!TextUtils.isEmpty(touchPayInfoModel.token)) {
                    unifiedPaymentSubmitSearchRequest.touchPayInfoModel = touchPayInfoModel
                }
            }
            LogUtil.d("pay","303request-tokenPaymentInfoModel")
        }
        // Sent as is. handlePaymentSubmitSucceed sets passwordAuthInfo to null after every server
        // reply, so it is used for at most one submit.
        unifiedPaymentSubmitSearchRequest.passwordAuthDataModel = mCacheBean?.passwordAuthInfo
        // The cached vChain token is a (selection key, token) pair saved by the success handler.
        // It is sent only when the key still matches the current selection. Example: a token saved
        // for a stored card with cardRecordId "A" is dropped if the user switches to a pay type
        // whose key is "4".
        mCacheBean?.vChainToken?.let {
            if (it.first == getVChainKey(mCacheBean?.selectPayInfo)) {
                unifiedPaymentSubmitSearchRequest.vChainToken = it.second
            } else {
                mCacheBean?.vChainToken = null
            }
        }
        // Returned as the base business bean type expected by the send path.
        return unifiedPaymentSubmitSearchRequest

    }

    /**
     * Returns null unless travel money is used with an amount above 0. For example,
     * travelMoneyOfUsed of 0 gives null even when isUseTravelMoney is true.
     */
    private fun buildTicketInformationModel(): PayTicketInformationModel? {
        var result: PayTicketInformationModel? = null
        if (mOrderSubmitModel == null || !mOrderSubmitModel!!.isUseTravelMoney || mOrderSubmitModel!!.travelMoneyOfUsed.priceValue <= 0) {
            return null
        }
        // Password, amount and paymentWayID come from the order model; the per-ticket breakdown
        // comes from the cache bean's gift card page model.
        result = PayTicketInformationModel()
        result.password = mOrderSubmitModel!!.travelMoneyOfPassword
        val ticketAmount = PriceType()
        ticketAmount.priceValue = mOrderSubmitModel!!.travelMoneyOfUsed.priceValue
        result.ticketAmount = ticketAmount
        result.paymentWayID = mOrderSubmitModel!!.travelMoneyOfPaymentWayID
        val mTravelTicketList = mCacheBean?.giftCardViewPageModel?.travelTicketList
        // With no ticket list, the model is still returned, just without a travelTicketList.
        if (mTravelTicketList == null || mTravelTicketList.size <= 0) {
            return result
        }
        val ticketList: ArrayList<PayTravelTicketModel> = ArrayList<PayTravelTicketModel>()
        for (item in mTravelTicketList) {
            // Unselected tickets are skipped, and so are tickets of type W. Selected W tickets are
            // reported by buildWalletInfo instead, so each selected ticket is counted in only one
            // of the two lists.
            if (!item.mIsSelected || item.getTicketType() == TravelTicketTypeEnum.W) {//过滤掉 钱包
                continue
            }
            val rechargeTicket = PayTravelTicketModel()
            rechargeTicket.ticketEType = item.getTicketType().changeToBasicEnum()
            rechargeTicket.ticketID = item.mTicketID
            // Each ticket carries its own order pay amount and its own brand, channel and charge
            // mode from its pay way view model.
            rechargeTicket.amount = item.getOrderPayAmount()
            rechargeTicket.brandId = item.mPayWayViewModel.brandID
            rechargeTicket.brandType = item.mPayWayViewModel.brandType
            rechargeTicket.channelId = item.mPayWayViewModel.channelID
            rechargeTicket.chargeMode = item.mPayWayViewModel.chargeMode
            ticketList.add(rechargeTicket)
        }
        result.travelTicketList = ticketList
        return result
    }

    /**
     * Builds the card part of the request plus three flags. A card model is created only when a
     * credit card is used and the page model has a selected card. Otherwise the card model is
     * null, both flags are false, and isPasswordPay is false. The operate type is chosen first,
     * and everything else is keyed off it.
     */
    private fun buildCreditCardInformationModel(): Pair<Pair<PayCreditCardInformationModel?, Boolean>, Pair<Boolean, Boolean>> {
        var payCard: PayCreditCardInformationModel? = null
        var addCardInfo: AddCardInformationModel? = null
        var updateCardInfo: CheckCardInformationModel? = null
        var checkCardInfo: CheckCardInformationModel? = null
        if (mOrderSubmitModel == null || mCacheBean == null) {
            return Pair.create<Pair<PayCreditCardInformationModel?, Boolean>, Pair<Boolean, Boolean>>(null, Pair.create(false, false))
        }
        var foreignCardFeeFlag: Boolean = false
        var isPasswordPay: Boolean = false
        var needPassword: Boolean = false
        // All later reads of cardViewPageModel.selectCreditCard rely on this non-null check.
        if (mOrderSubmitModel!!.isUseCreditCard && mOrderSubmitModel!!.cardViewPageModel != null && mOrderSubmitModel!!.cardViewPageModel.selectCreditCard != null) {
            payCard = PayCreditCardInformationModel()
            payCard.paymentWayID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.paymentWayID
            //记录外卡费用
            if (mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.isHaveForeignCardCharge) {
                PayLogTraceUtil.logTrace("o_pay_card_is_foreign", Pair("foreignCardFee", mOrderSubmitModel!!.foreignCardFee.priceValue.toString() + ""))
                foreignCardFeeFlag = true
            } else {
                foreignCardFeeFlag = false
            }
            // For a new card, the verify model alone decides: it gives Update when card info needs
            // verifying, otherwise Add. For an existing card, operateEnum decides. Any operateEnum
            // value not listed below leaves operateType at the model's default.
            if (mOrderSubmitModel!!.cardViewPageModel.isNewCard) {
                //如果是实名的有单独的boolean
                if (mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.verifyModel.isNeedVerifyCardInfo()) {
                    //走实名---修改
                    payCard.operateType = BasicOperateTypeEnum.Update
                } else {
                    //新增
                    payCard.operateType = BasicOperateTypeEnum.Add
                }
            } else {
                //修改
                when (mOrderSubmitModel!!.cardViewPageModel.operateEnum) {
                    // ADD and HAS_REALNAME share the new-card rule, so real-name verification can
                    // still turn an add into an Update.
                    PayCardOperateEnum.ADD,PayCardOperateEnum.HAS_REALNAME -> {
                        //新增
                        //如果是实名的有单独的boolean
                        if (mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.verifyModel.isNeedVerifyCardInfo()) {
                            //走实名---修改
                            payCard.operateType = BasicOperateTypeEnum.Update
                        } else {
                            //新增
                            payCard.operateType = BasicOperateTypeEnum.Add
                        }
                    }
                    PayCardOperateEnum.UPDATE -> {
                        //修改
                        payCard.operateType = BasicOperateTypeEnum.Update
                    }
                    PayCardOperateEnum.REBIND_CARD -> {
                        payCard.operateType = BasicOperateTypeEnum.Update
                    }
                    PayCardOperateEnum.COMMON_CARD,PayCardOperateEnum.CHECK -> {
                        //检验
                        payCard.operateType = BasicOperateTypeEnum.Check
                    }
                    PayCardOperateEnum.UPDATEPHONE -> {
                        //修改 卡没多大变化
                        payCard.operateType = BasicOperateTypeEnum.Update
                    }
                }

            }
            // operateType picks which one sub-model to fill. Add and ReAdd fill addCardInfo,
            // Update and ReUpdate fill updateCardInfo, and Check fills checkCardInfo. The other
            // two stay null when assigned onto payCard below.
            val expireDate = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.expireDate
            when (payCard.operateType) {
                BasicOperateTypeEnum.Add -> {
                    addCardInfo = AddCardInformationModel()
                    addCardInfo.cardHolder = mOrderSubmitModel!!.cardViewPageModel.cardHolderName
                    addCardInfo.cardNumber = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardNum
                    addCardInfo.cardTypeID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeId
                    addCardInfo.cardTypeMain = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeMain
                    addCardInfo.cVV2 = mOrderSubmitModel!!.cardViewPageModel.cvvNo
                    addCardInfo.expireDate = expireDate
                    if (mOrderSubmitModel!!.cardViewPageModel.idCard != null) {
                        addCardInfo.iDCardNumber = mOrderSubmitModel!!.cardViewPageModel.idCard.iDCardNo
                        addCardInfo.iDCardType = mOrderSubmitModel!!.cardViewPageModel.idCard.iDCardType
                    }
                    addCardInfo.isLast4Pay = mOrderSubmitModel!!.cardViewPageModel.saveAsUsedCard
                    addCardInfo.cardTypeCategory = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeCategory
                    addCardInfo.verifyCode = mOrderSubmitModel!!.cardViewPageModel.verifyNo
                    addCardInfo.referenceID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.referenceID
                    addCardInfo.mobilephone = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.phoneNO
                }
                BasicOperateTypeEnum.Update -> {
                    // Update and Check copy the same field set. The card number travels in
                    // cardNumFirstAndLast with an empty last4Code, plus sCardInfoId and
                    // cardNoRefID for the stored card.
                    updateCardInfo = CheckCardInformationModel()
                    updateCardInfo.cardTypeID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeId
                    updateCardInfo.cardTypeMain = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeMain
                    updateCardInfo.cVV2 = mOrderSubmitModel!!.cardViewPageModel.cvvNo
                    updateCardInfo.expireDate = expireDate
                    updateCardInfo.last4Code = ""//查询为空
                    updateCardInfo.cardNumFirstAndLast = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardNum//查询用 首6地4
                    updateCardInfo.cardTypeCategory = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeCategory
                    updateCardInfo.verifyCode = mOrderSubmitModel!!.cardViewPageModel.verifyNo
                    updateCardInfo.referenceID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.referenceID
                    updateCardInfo.mobilephone = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.phoneNO
                    updateCardInfo.sCardInfoId = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardInfoId
                    if (mOrderSubmitModel!!.cardViewPageModel.idCard != null) {
                        updateCardInfo.iDCardNumber = mOrderSubmitModel!!.cardViewPageModel.idCard.iDCardNo
                        updateCardInfo.iDCardType = mOrderSubmitModel!!.cardViewPageModel.idCard.iDCardType
                    }
                    updateCardInfo.cardHolder = mOrderSubmitModel!!.cardViewPageModel.cardHolderName
                    updateCardInfo.cardNoRefID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.mCardNoRefID
                }
                BasicOperateTypeEnum.Check -> {
                    checkCardInfo = CheckCardInformationModel()
                    checkCardInfo.cardTypeID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeId
                    checkCardInfo.cardTypeMain = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeMain
                    checkCardInfo.cVV2 = mOrderSubmitModel!!.cardViewPageModel.cvvNo
                    checkCardInfo.expireDate = expireDate
                    checkCardInfo.last4Code = ""//查询为空
                    checkCardInfo.cardNumFirstAndLast = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardNum//查询用 首6地4
                    checkCardInfo.cardTypeCategory = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeCategory
                    checkCardInfo.verifyCode = mOrderSubmitModel!!.cardViewPageModel.verifyNo
                    checkCardInfo.referenceID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.referenceID
                    checkCardInfo.mobilephone = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.phoneNO
                    checkCardInfo.sCardInfoId = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardInfoId
                    if (mOrderSubmitModel!!.cardViewPageModel.idCard != null) {
                        checkCardInfo.iDCardNumber = mOrderSubmitModel!!.cardViewPageModel.idCard.iDCardNo
                        checkCardInfo.iDCardType = mOrderSubmitModel!!.cardViewPageModel.idCard.iDCardType
                    }
                    checkCardInfo.cardHolder = mOrderSubmitModel!!.cardViewPageModel.cardHolderName
                    checkCardInfo.cardNoRefID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.mCardNoRefID
                }
                BasicOperateTypeEnum.ReAdd -> {
                    addCardInfo = AddCardInformationModel()
                    addCardInfo.cardHolder = mOrderSubmitModel!!.cardViewPageModel.cardHolderName
                    addCardInfo.cardNumber = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardNum
                    addCardInfo.cardTypeID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeId
                    addCardInfo.cardTypeMain = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeMain
                    addCardInfo.cVV2 = mOrderSubmitModel!!.cardViewPageModel.cvvNo
                    addCardInfo.expireDate = expireDate
                    if (mOrderSubmitModel!!.cardViewPageModel.idCard != null) {
                        addCardInfo.iDCardNumber = mOrderSubmitModel!!.cardViewPageModel.idCard.iDCardNo
                        addCardInfo.iDCardType = mOrderSubmitModel!!.cardViewPageModel.idCard.iDCardType
                    }
                    addCardInfo.isLast4Pay = mOrderSubmitModel!!.cardViewPageModel.saveAsUsedCard
                    addCardInfo.cardTypeCategory = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeCategory
                    addCardInfo.verifyCode = mOrderSubmitModel!!.cardViewPageModel.verifyNo
                    addCardInfo.referenceID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.referenceID
                    addCardInfo.mobilephone = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.phoneNO
                }
                BasicOperateTypeEnum.ReUpdate -> {
                    // Unlike Update, ReUpdate puts the number in cardNumber and does not copy ID
                    // card details or the card holder name.
                    updateCardInfo = CheckCardInformationModel()
                    updateCardInfo.cardNumber = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardNum
                    updateCardInfo.cardTypeID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeId
                    updateCardInfo.cardTypeMain = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeMain
                    updateCardInfo.cVV2 = mOrderSubmitModel!!.cardViewPageModel.cvvNo
                    updateCardInfo.expireDate = expireDate
                    updateCardInfo.cardTypeCategory = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardTypeCategory
                    updateCardInfo.verifyCode = mOrderSubmitModel!!.cardViewPageModel.verifyNo
                    updateCardInfo.referenceID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.referenceID
                    updateCardInfo.mobilephone = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.phoneNO
                    updateCardInfo.sCardInfoId = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardInfoId
                    updateCardInfo.cardNoRefID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.mCardNoRefID
                }
            }
            // keep only the card status bits allowed by the currency selection
            if (mCacheBean!!.paymentRateInfoModel.currencySelect == 1) {
                // Worked example with a selected card bitmap of 5. With currencySelect 1, (5 or
                // 16) and 28 gives 20. With currencySelect 2, 5 and 12 gives 4. Any other value
                // gives 5 and 28 = 4. All three masks clear every bit above 16, so the higher bits
                // added below start from zero.
                payCard.cardStatusMap = (mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardStatusBitMap or 16) and 28
            } else if (mCacheBean!!.paymentRateInfoModel.currencySelect == 2) {
                payCard.cardStatusMap = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardStatusBitMap and 12
            } else {
                payCard.cardStatusMap = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardStatusBitMap and 28
            }

            if (mOrderSubmitModel!!.cardViewPageModel.isCardHolderNameUpdated) {
                // payProperty collects the two edit flags; both edited gives 1 or 2 = 3.
                payCard.payProperty = payCard.payProperty or 1
            }
            if (mOrderSubmitModel!!.cardViewPageModel.isCardIdNoUpdated) {
                payCard.payProperty = payCard.payProperty or 2
            }
            //            获取是否需要密码
            isPasswordPay = PayUtil.needPassword(mOrderSubmitModel!!.cardViewPageModel.selectCreditCard, mOrderSubmitModel!!.cardViewPageModel.operateEnum)
            if (isPasswordPay) {
                payCard.cardStatusMap = payCard.cardStatusMap + 32768
                needPassword = !mCacheBean!!.payUserVerifyInfoModel!!.payUserVerifyModel!!.isUseFingerPay
            }
            // These two bits are read from the original bitmap, since the mask dropped them.
            // Example: an original of 131076 with currencySelect 0 masks down to 4, and this step
            // brings it back to 131076.
            if ((mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardStatusBitMap and 131072) == 131072) {
                payCard.cardStatusMap = payCard.cardStatusMap + 131072
            }
            if ((mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardStatusBitMap and 262144) == 262144) {
                payCard.cardStatusMap = payCard.cardStatusMap + 262144
            }

            // Same +-after-mask pattern for the confirm-charge bit. Each addition assumes its bit
            // is not already set in cardStatusMap.
            if (mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.isConfirmCharge) {
                payCard.cardStatusMap = payCard.cardStatusMap + 33554432
            }
            //分期
            if ((mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardStatusBitMap and 65536) == 65536) {
                payCard.cardStatusMap = payCard.cardStatusMap or 65536
            }
            // DCC currency, exchange and amount are attached only for cards that support DCC.
            // Otherwise dCCInfoModel keeps its default.
            if (mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.isSupportDCC) {
                val dccInfoModel = DCCInfoEntityModel()
                dccInfoModel.dCCCurrency = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.dccCurrency
                dccInfoModel.dCCExchange = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.dccExchange
                dccInfoModel.dCCAmount = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.dccAmount
                payCard.dCCInfoModel = dccInfoModel
            }
            // Starts from the net amount of getPayAmount. It may be lowered again by the point
            // deduction below, which is safe because getPayAmount returns a new PriceType each
            // call.
            payCard.cardAmount = getPayAmount()
            payCard.addCardInfoModel = addCardInfo
            payCard.checkCardInfoModel = checkCardInfo
            payCard.updateCardInfoModel = updateCardInfo
            payCard.paymentWayID = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.paymentWayID
            if (mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.payWayViewModel != null) {
                payCard.brandId = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.payWayViewModel.brandID
                payCard.brandType = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.payWayViewModel.brandType
                payCard.channelId = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.payWayViewModel.channelID
            }
            payCard.bindId = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.bindID
            //            计费地址
            val billAddress = BillAddressInformationModel()
            billAddress.cardBankCountry = mOrderSubmitModel!!.cardViewPageModel.cardBankCountry
            billAddress.cardBank = mOrderSubmitModel!!.cardViewPageModel.cardBank
            if (mOrderSubmitModel!!.cardViewPageModel.billAddress != null) {
                billAddress.contractPhoneNum = mOrderSubmitModel!!.cardViewPageModel.billAddress.contractPhoneNum
                billAddress.postNo = mOrderSubmitModel!!.cardViewPageModel.billAddress.postNo//邮编
                billAddress.email = mOrderSubmitModel!!.cardViewPageModel.billAddress.email//邮箱
                billAddress.country = mOrderSubmitModel!!.cardViewPageModel.billAddress.country//国家
                billAddress.province = mOrderSubmitModel!!.cardViewPageModel.billAddress.province//省
                billAddress.city = mOrderSubmitModel!!.cardViewPageModel.billAddress.city//市
                billAddress.address = mOrderSubmitModel!!.cardViewPageModel.billAddress.address//详细地址
                billAddress.cardHolder = mOrderSubmitModel!!.cardViewPageModel.billAddress.cardHolder//持卡人
                billAddress.idCardType = mOrderSubmitModel!!.cardViewPageModel.billAddress.idCardModel.iDCardType.toString()//证件类型
                billAddress.idCardNo = mOrderSubmitModel!!.cardViewPageModel.billAddress.idCardModel.iDCardNo//证件号码
            }
            payCard.newBillAddressModel = billAddress

            payCard.chargeMode = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.payWayViewModel.chargeMode
            // Point info is sent only when points are used, the card supports them, and point data
            // exists. If pointStatus has bit 4, the used points are also taken off the card
            // amount. Example: cardAmount 10000, usedPointAmount 2000 and pointStatus 6 give 8000.
            // pointStatus 3 leaves 10000.
            val pointInformationViewModel = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.pointInfo
            if (mOrderSubmitModel!!.usedPointAmount > 0 && pointInformationViewModel.pointSupported && pointInformationViewModel.pointData != null) {
                payCard.pointInfoModel.atLeastAmount = pointInformationViewModel.pointData!!.atLeastAmount
                payCard.pointInfoModel.atMostAmount = pointInformationViewModel.pointData!!.atMostAmount
                payCard.pointInfoModel.atMostPercent = pointInformationViewModel.pointData!!.atMostPercent
                payCard.pointInfoModel.pointCountAmount = pointInformationViewModel.pointData!!.pointCountAmount
                payCard.pointInfoModel.pointCountStep = pointInformationViewModel.pointData!!.pointCountStep
                payCard.pointInfoModel.pointRuleId = pointInformationViewModel.pointData!!.pointRuleId
                payCard.pointInfoModel.pointStatus = pointInformationViewModel.pointStatus
                payCard.pointInfoModel.pointValue = PriceType(mOrderSubmitModel!!.usedPointAmount).priceValueForDisplay
                if ((pointInformationViewModel.pointStatus and 4) == 4) {
                    payCard.cardAmount.priceValue = payCard.cardAmount.priceValue - mOrderSubmitModel!!.usedPointAmount
                }
            }
            payCard.bankcode = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.originalBankCode
            payCard.collectionId = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.collectionId
            // installmentNumber is set only when the card has an installment detail and bit 65536
            // is set on the original bitmap, matching the bit copied into cardStatusMap just
            // above.
            if (mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardInstallmentDetailModel != null
                    && (mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardStatusBitMap and 65536) == 65536) {
                payCard.installmentNumber = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardInstallmentDetailModel.insNum
            }
            // Traces event 130806 with type Card when a verify code is present but no reference id
            // came with it.
            if (!StringUtil.emptyOrNull(mOrderSubmitModel!!.cardViewPageModel.verifyNo) && StringUtil.emptyOrNull(mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.referenceID)) {
                val kv = arrayOf(Pair.create("type", "Card"), Pair.create("requestID", mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId), Pair.create("orderID", mOrderSubmitModel!!.orderID.toString()), Pair.create("busType", mCacheBean?.busType.toString()))
                PayLogTraceUtil.logTrace("130806", *kv)
            }

        }

        // Layout: ((payCard, isPasswordPay), (foreignCardFeeFlag, needPassword)).
        return Pair.create(Pair.create(payCard, isPasswordPay), Pair.create(foreignCardFeeFlag, needPassword))
    }


    /**
     * Builds a pipe-separated statistics string. The first code is 1 when the current payment
     * matches the last one, 2 when it does not, and 3 when there was no last payment. Optional
     * travel-money finger codes 4, 5 or 6 follow, then 7 when the mark check holds. Example: same
     * card as last time, travel money with finger pay open and used, and the mark set gives
     * "1|5|7". Missing models give "".
     */
    private fun buildStatistics(): String {
        if (mCacheBean == null || mOrderSubmitModel == null) {
            return ""
        }

        var statics = ""

        if (mCacheBean!!.lastPayInfoModel != null) {
            var same = false
            // compare the pay type bit of the last payment with the current one
            when (mCacheBean!!.lastPayInfoModel.selectPayType) {
                2 -> {
                    // The card counts as the same only when both cardInfoId and bank code (as
                    // compared by CreditCardUtil) match. With either side missing, same stays
                    // false.
                    if (mCacheBean!!.lastPayInfoModel.selectCardModel != null) {
                        if (mOrderSubmitModel!!.cardViewPageModel != null && mOrderSubmitModel!!.cardViewPageModel.selectCreditCard != null) {
                            val lastCardInfoId = mCacheBean!!.lastPayInfoModel.selectCardModel.cardInfoId
                            val currentCardInfoId = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.cardInfoId
                            val lastCardBankCode = mCacheBean!!.lastPayInfoModel.selectCardModel.originalBankCode
                            val currentCardBankCode = mOrderSubmitModel!!.cardViewPageModel.selectCreditCard.originalBankCode
                            same = lastCardInfoId == currentCardInfoId && CreditCardUtil.isSameBankCode(lastCardBankCode, currentCardBankCode)
                        }
                    }
                }
                16 -> same = mOrderSubmitModel!!.isUseCash
                128 -> same = mOrderSubmitModel!!.isUseIntegralGuarantee
                // Every third-party branch first requires isUseThirdPay and then compares the
                // order model's thirdPayInfo paymentWayID case-insensitively with one constant.
                // When third pay is not used, same stays false.
                256 -> if (mOrderSubmitModel!!.isUseThirdPay) {
                    val thirdPayWayId = mOrderSubmitModel!!.thirdPayInfo.paymentWayID
                    same = BaiduWallet.equals(thirdPayWayId, ignoreCase = true)
                }
                512 -> same = mOrderSubmitModel!!.isUseTakeSpend
                1024 -> if (mOrderSubmitModel!!.isUseThirdPay) {
                    val thirdPayWayId = mOrderSubmitModel!!.thirdPayInfo.paymentWayID
                    same = QQWallet.equals(thirdPayWayId, ignoreCase = true)
                }
                2048 -> if (mOrderSubmitModel!!.isUseThirdPay) {
                    val thirdPayWayId = mOrderSubmitModel!!.thirdPayInfo.paymentWayID
                    same = SamsungPay.equals(thirdPayWayId, ignoreCase = true)
                }
                8192 -> if (mOrderSubmitModel!!.isUseThirdPay) {
                    val thirdPayWayId = mOrderSubmitModel!!.thirdPayInfo.paymentWayID
                    same = CCBMobile.equals(thirdPayWayId, ignoreCase = true)
                }
                32768 -> if (mOrderSubmitModel!!.isUseThirdPay) {
                    val thirdPayWayId = mOrderSubmitModel!!.thirdPayInfo.paymentWayID
                    same = QuickPass.equals(thirdPayWayId, ignoreCase = true)
                }
                4 -> if (mOrderSubmitModel!!.isUseThirdPay) {
                    val thirdPayWayId = mOrderSubmitModel!!.thirdPayInfo.paymentWayID
                    // Two ids count as the same for this pay type, so switching between them still
                    // yields 1.
                    same = EB_MobileAlipay.equals(thirdPayWayId, ignoreCase = true) || OGP_Alipay.equals(thirdPayWayId, ignoreCase = true)
                }
                8 -> if (mOrderSubmitModel!!.isUseThirdPay) {
                    val thirdPayWayId = mOrderSubmitModel!!.thirdPayInfo.paymentWayID
                    same = WechatScanCode.equals(thirdPayWayId, ignoreCase = true) || OGP_WechatScanCode.equals(thirdPayWayId, ignoreCase = true)
                }
                65536 -> if (mOrderSubmitModel!!.isUseThirdPay) {
                    val thirdPayWayId = mOrderSubmitModel!!.thirdPayInfo.paymentWayID
                    same = MiPay.equals(thirdPayWayId, ignoreCase = true)
                }
                131072 -> if (mOrderSubmitModel!!.isUseThirdPay) {
                    val thirdPayWayId = mOrderSubmitModel!!.thirdPayInfo.paymentWayID
                    same = HuaweiPay.equals(thirdPayWayId, ignoreCase = true)
                }
                524288 -> if (mOrderSubmitModel!!.isUseThirdPay) {
                    val thirdPayWayId = mOrderSubmitModel!!.thirdPayInfo.paymentWayID
                    same = CMBMobile.equals(thirdPayWayId, ignoreCase = true)
                }
                // This branch is gated by PayUtil.isUseDCPay on payEType instead of isUseThirdPay,
                // and then still reads the id from thirdPayInfo.
                1048576 -> if (PayUtil.isUseDCPay(mOrderSubmitModel!!.payEType)) {
                    val thirdPayWayId = mOrderSubmitModel!!.thirdPayInfo.paymentWayID
                    same = DigitalCurrency.equals(thirdPayWayId, ignoreCase = true)
                }
            }
            statics += if (same) "1" else "2"
        } else {
            statics += "3"
        }

        // Travel-money codes appear only when the used travel money, excluding the service fee, is
        // above 0. 5 means finger pay is open and used, 4 means open but not used, and 6 means not
        // open.
        if (mCacheBean!!.giftCardViewPageModel.getTravelMoneyOfUsedWithoutServiceFee() > 0) {
            if (mCacheBean!!.payUserVerifyInfoModel.payAccountInfoModel.hasOpenFingerPay) {
                if (mCacheBean!!.payUserVerifyInfoModel.giftCardUserVerifyModel.isUseFingerPay) {
                    statics += "|5"
                } else {
                    statics += "|4"
                }
            } else {
                statics += "|6"
            }
        }

        if (PayWechatUtil.hasWeChatMark()) {
            statics += "|7"
        }

        return statics
    }

    /**
     * Returns null unless third pay is used. Pay way details come from the cache bean's
     * selectThirdPayViewModel, not from the order model's thirdPayInfo that buildStatistics reads.
     * thirdTypeID is always 0 and the amount is the net amount of getPayAmount.
     */
    private fun buildThirdPayInfo(): PayThirdPartyInformationModel? {
        if (mCacheBean == null || mOrderSubmitModel == null || !mOrderSubmitModel!!.isUseThirdPay) {
            return null
        }

        val result = PayThirdPartyInformationModel()
        result.thirdTypeID = 0
        result.thirdAmount.priceValue = getPayAmount().priceValue//金额
        result.paymentWayID = mCacheBean!!.selectThirdPayViewModel.infoModel.paymentWayID//渠道key
        result.thirdSubTypeID = mCacheBean!!.selectThirdPayViewModel.thirdSubPayType
        result.brandId = mCacheBean!!.selectThirdPayViewModel.infoModel.brandId//品牌键
        result.brandType = mCacheBean!!.selectThirdPayViewModel.infoModel.brandType//品牌类型
        result.channelId = mCacheBean!!.selectThirdPayViewModel.infoModel.channelId
        result.extend = PayWechatUtil.getWechatAppid()//wechatAppId
        result.couponId = mCacheBean!!.couponID
        result.chargeMode = mCacheBean!!.selectThirdPayViewModel.infoModel.chargeMode

        // goodstag goes into extendJson only for the two scan-code pay way ids, matched
        // case-insensitively, and only when it is non-empty.
        if ((WechatScanCode.equals(result.paymentWayID, ignoreCase = true) || OGP_WechatScanCode.equals(result.paymentWayID, ignoreCase = true)) && !StringUtil.emptyOrNull(mCacheBean!!.goodstag)) {
            result.extendJson = mCacheBean!!.goodstag
        }
        val bankCode = mCacheBean!!.selectThirdPayViewModel.infoModel.bankCode
        // A missing bank code is sent as an empty string rather than null.
        if (bankCode != null) {
            result.bankCode = bankCode
        } else {
            result.bankCode = ""
        }
        // A missing selectPayType is treated as 0 for the union-pay check, and a null brandId is
        // logged as an empty string.
        if (OrdinaryPayThirdUtils.containUnionPayType(mCacheBean?.selectPayInfo?.selectPayType?:0)) {
            PayLogUtil.payLogDevTrace("o_pay_mobileBank_pay", result.brandId ?: "")
        }
        return result
    }

    /**
     * Returns null unless PayUtil.isUseDCPay accepts the order's payEType. Channel fields come
     * from selectDCPayViewModel, while subType comes from the separate digitalCurrencyViewModel.
     */
    private fun buildDigitalCurrencyPayInfo(): PayDigitalCurrencyInformationModel? {
        if (mCacheBean == null || mOrderSubmitModel == null || !PayUtil.isUseDCPay(mOrderSubmitModel!!.payEType)) {
            return null
        }

        val digitalCurrencyInformationModel = PayDigitalCurrencyInformationModel()
        digitalCurrencyInformationModel.payAmount.priceValue = getPayAmount().priceValue//金额
        digitalCurrencyInformationModel.brandId = mCacheBean!!.selectDCPayViewModel.infoModel.brandId
        digitalCurrencyInformationModel.brandType = mCacheBean!!.selectDCPayViewModel.infoModel.brandType//品牌类型
        digitalCurrencyInformationModel.channelId = mCacheBean!!.selectDCPayViewModel.infoModel.channelId
        digitalCurrencyInformationModel.collectionId = mCacheBean!!.selectDCPayViewModel.infoModel.collectionId
        digitalCurrencyInformationModel.chargeMode = mCacheBean!!.selectDCPayViewModel.infoModel.chargeMode
        digitalCurrencyInformationModel.subType = mCacheBean!!.digitalCurrencyViewModel.digitalCurrencyInformationModel.subType

        return digitalCurrencyInformationModel
    }

    /**
     * Returns an empty list when staged credit is not used, otherwise a list with exactly one
     * item.
     */
    private fun buildFncExPayWayInfoList(): ArrayList<FinanceExtendPayWaySubInformationModel> {
        val result = ArrayList<FinanceExtendPayWaySubInformationModel>()

        if (mOrderSubmitModel == null || !mOrderSubmitModel!!.isUseTakeSpend) {
            return result
        }

        val item = FinanceExtendPayWaySubInformationModel()
        val tempPayAmount = getPayAmount()
        item.brandId = mOrderSubmitModel!!.takeSpendStageViewPageModel.brandId
        item.brandType = mOrderSubmitModel!!.takeSpendStageViewPageModel.brandType
        item.channelId = mOrderSubmitModel!!.takeSpendStageViewPageModel.channelId
        item.paymentWayID = mOrderSubmitModel!!.takeSpendStageViewPageModel.paymentWayID
        // canUsedBalance and stageFee are copied into new PriceType objects. payAmount takes the
        // fresh object from getPayAmount, so editing the request does not touch the view page
        // model's prices.
        item.canUsedBalance = PriceType(mOrderSubmitModel!!.takeSpendStageViewPageModel.canUsedBalance.priceValue)
        item.payCurrency = mOrderSubmitModel!!.takeSpendStageViewPageModel.payCurrency
        item.payAmount = tempPayAmount
        item.stageKey = mOrderSubmitModel!!.takeSpendStageViewPageModel.selectStageInfoModel.stageKey
        item.stageCount = mOrderSubmitModel!!.takeSpendStageViewPageModel.selectStageInfoModel.stageCount
        item.stageRepaymentAmount = mOrderSubmitModel!!.takeSpendStageViewPageModel.selectStageInfoModel.stageRepaymentAmount
        item.stageFee = PriceType(mOrderSubmitModel!!.takeSpendStageViewPageModel.selectStageInfoModel.stageFee.priceValue)
        item.repaymentCurrency = mOrderSubmitModel!!.takeSpendStageViewPageModel.selectStageInfoModel.repaymentCurrency
        item.couponInfoList = mOrderSubmitModel!!.takeSpendStageViewPageModel.coupons
        // 设置分期卡的chargeMode
        item.chargeMode = mOrderSubmitModel!!.takeSpendStageViewPageModel.chargeMode
        // 分期鉴权所需
        item.verifyCode = mCacheBean?.stageInfoModel?.verifyCode//	分期鉴权短信验证码
        // All stage verification fields use safe calls, so a missing stageInfoModel leaves them
        // null instead of failing.
        item.seqID = mCacheBean?.stageInfoModel?.referenceID//	分期鉴权短信编号
        item.cid = mCacheBean?.stageInfoModel?.cid//	分期鉴权CID
        item.contractMobile = mCacheBean?.stageInfoModel?.contractMobile
        item.contractIdentityCode = mCacheBean?.stageInfoModel?.contractIdentityCode
        item.contracUserName = mCacheBean?.stageInfoModel?.contracUserName
        item.realSource = mCacheBean?.stageInfoModel?.realSource
        item.pid = mCacheBean?.stageInfoModel?.pID
        item.verifySerialNo = mCacheBean?.stageInfoModel?.verifySerialNo
        result.add(item)

        // Traces event 130806 with type FNC when a stage verify code is present but no referenceID
        // is stored as seqID. It also records whether the app is the main host app, per
        // CtripPayInit.
        if (!StringUtil.emptyOrNull(item.verifyCode) && StringUtil.emptyOrNull(item.seqID)) {
            val kv = Pair.create("type", "FNC")
            val kv2 = Pair.create("isCtrip", CtripPayInit.isCtripAPP().toString())
            val kv3 = Pair.create("requestID", mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId)
            val kv4 = Pair.create("orderID", mOrderSubmitModel!!.orderID.toString())
            val kv5 = Pair.create("busType", mCacheBean?.busType.toString())
            PayLogTraceUtil.logTrace("130806", kv, kv2, kv3, kv4, kv5)
        }

        return result
    }

    /**
     * Returns null when either model is missing or PayUtil.hasTripPoint rejects payEType. When the
     * trip point info has no infoModel, chargeMode and level default to 0 and the other fields
     * stay null.
     */
    private fun buildTripPoint(): CreditDeductionCommitInfoModel? {
        if (mCacheBean == null || mOrderSubmitModel == null) {
            return null
        }

        var result: CreditDeductionCommitInfoModel? = null
        if (PayUtil.hasTripPoint(mOrderSubmitModel!!.payEType)) {
            result = CreditDeductionCommitInfoModel()
            val payTripPoint = mCacheBean!!.payTripPointInfo
            result.deductionAmount = payTripPoint?.infoModel?.deductionAmount
            result.brandId = payTripPoint?.infoModel?.brandId
            result.channelId = mCacheBean!!.payTripPointInfo.infoModel?.channelId
            result.chargeMode = payTripPoint?.infoModel?.chargeMode ?: 0
            result.level = payTripPoint?.infoModel?.level ?: 0
        }

        return result
    }

    /**
     * Returns an empty list unless cash is used, otherwise one entry. Its amount is the net amount
     * and its branch and site come from the cache bean.
     */
    private fun buildCashInfoList(): ArrayList<CashInformationModel> {
        val result = ArrayList<CashInformationModel>()
        if (mOrderSubmitModel == null || !mOrderSubmitModel!!.isUseCash || mCacheBean == null) {
            return result
        }
        val cash = CashInformationModel()
        cash.paymentWayID = mCacheBean!!.cashInfoModel.paymentWayID
        cash.cashAmount = getPayAmount()
        cash.receiveBranch = mCacheBean!!.cashOfReceiveBranch
        cash.receiveSite = mCacheBean!!.cashOfReceiveSite
        cash.brandId = mCacheBean!!.cashInfoModel.brandId
        cash.brandType = mCacheBean!!.cashInfoModel.brandType
        cash.channelId = mCacheBean!!.cashInfoModel.channelId
        cash.chargeMode = mCacheBean!!.cashInfoModel.chargeMode
        result.add(cash)
        return result
    }

    /**
     * Returns an empty list unless integral guarantee is used. The amount is the cached
     * integralGuaranteeAmount times 100, so 5 becomes a priceValue of 500.
     */
    private fun buildGuaranteeInfoList(): ArrayList<GuaranteeCommitInformationModel> {
        val result = ArrayList<GuaranteeCommitInformationModel>()
        if (mOrderSubmitModel == null || !mOrderSubmitModel!!.isUseIntegralGuarantee || mCacheBean == null) {
            return result
        }
        val integral = GuaranteeCommitInformationModel()
        integral.paymentWayID = mCacheBean!!.guaranteeInfoModel?.paymentWayID
        integral.brandId = mCacheBean!!.guaranteeInfoModel.brandId
        integral.brandType = mCacheBean!!.guaranteeInfoModel.brandType
        integral.channelId = mCacheBean!!.guaranteeInfoModel.channelId
        integral.chargeMode = mCacheBean!!.guaranteeInfoModel.chargeMode
        val priceType = PriceType()
        priceType.priceValue = mCacheBean!!.integralGuaranteeAmount * 100
        integral.amount = priceType
        result.add(integral)
        return result
    }

    /**
     * Picks at most one verify code from the risk map, in the map's iteration order. Entries with
     * a null value, a failed check or an empty input code are skipped. The first remaining entry
     * ends the loop whether or not it yields a code. Example: a passed Credit entry for a
     * different card returns "", even if a later entry also passed.
     */
    private fun buildRiskVerificationCode(): String {
        var result = ""
        val auth = mCacheBean?.riskCtrlInfo
        if (auth == null || auth.riskTypeInfoMap == null || auth.riskTypeInfoMap.size <= 0) {
            return result
        }

        for (entry in auth.riskTypeInfoMap.entries) {
            val subtypeInfo = auth.riskTypeInfoMap[entry.key] ?: continue
            if (!subtypeInfo.riskCtrlPassed || StringUtil.isEmpty(subtypeInfo.verifyCodeFromInput)) {
                continue
            }
            //兼容钱包卡绑定逻辑
            val key = entry.key
            // A Credit entry is accepted as is when the order's selected card is wallet-bound.
            // Otherwise a Credit entry needs a recorded selectBankCard equal to the current card
            // per PayCreditCardUtils.
            if (key == BasicPayTypeEnum.Credit
                    && mOrderSubmitModel?.cardViewPageModel?.selectCreditCard?.walletBindCardModel?.isWalletBindCard == true) {
                result = subtypeInfo.verifyCodeFromInput
            }
            else if (key == BasicPayTypeEnum.Credit && subtypeInfo.selectBankCard != null) {
                val currentSelectCard = mOrderSubmitModel?.cardViewPageModel?.selectCreditCard
                if (PayCreditCardUtils.is2CardTheSameCard(currentSelectCard, subtypeInfo.selectBankCard)) {
                    result = subtypeInfo.verifyCodeFromInput
                }
            } else if (key == BasicPayTypeEnum.OtherFncExPayway) {
                result = subtypeInfo.verifyCodeFromInput
            } else if (key == BasicPayTypeEnum.Credit) {
                break
            } else {
                result = subtypeInfo.verifyCodeFromInput
            }
            // only the first verified entry is used
            break
        }

        return result
    }

    /**
     * Always returns a list with one wallet model, even when no wallet ticket is selected. In that
     * case brand fields stay unset and the amount is 0.
     */
    private fun buildWalletInfo(): ArrayList<WalletPayInformationModel> {
        val model = WalletPayInformationModel()
        model.paymentWayID = mCacheBean?.walletMoneyOfPaymentWayID

        var amount = 0
        val giftCardModel = mCacheBean?.giftCardViewPageModel
        if (giftCardModel?.travelTicketList != null) {
            val ticketList = giftCardModel.travelTicketList
            for (item in ticketList) {
                // Only a selected, available ticket of type W counts. The loop stops at the first
                // such ticket, so at most one wallet ticket feeds the amount.
                if (item.getTicketType() !== TravelTicketTypeEnum.W || !item.mIsAvailable || !item.mIsSelected) {
                    continue
                }
                model.brandId = item.mPayWayViewModel.brandID
                model.brandType = item.mPayWayViewModel.brandType
                model.channelId = item.mPayWayViewModel.channelID
                model.chargeMode = item.mPayWayViewModel.chargeMode
                // The ticket's payment price is converted to Int before being wrapped back into a
                // PriceType.
                amount += item.getUsePaymentPrice().priceValue.toInt()
                break
            }
        }

        model.amount = PriceType(amount)
        // The wallet reuses the travel money password from the order model, the same value
        // buildTicketInformationModel sends.
        model.password = mOrderSubmitModel?.travelMoneyOfPassword

        val result = ArrayList<WalletPayInformationModel>()
        result.add(model)

        return result
    }

    /**
     * Returns an empty TouchPayInfoModel unless bit 16 of opAdapterBitMap is set: 48 passes, 32
     * does not. Then the first finger source that applies wins, in this order: card password pay
     * with finger and a token, then gift card finger pay, then staged-credit finger pay. Each is
     * returned as a clone, so the request does not share the cached object.
     */
    private fun buildTouchPayInfo(isPasswordPay: Boolean): TouchPayInfoModel {
        if (mCacheBean == null || mOrderSubmitModel == null) {
            return TouchPayInfoModel()
        }
        if ((mOrderSubmitModel!!.opAdapterBitMap and 16) == 16) {
            if (isPasswordPay && mCacheBean!!.payUserVerifyInfoModel!!.payUserVerifyModel!!.isUseFingerPay && !TextUtils.isEmpty(mCacheBean!!.payUserVerifyInfoModel!!.payUserVerifyModel!!.passportInformationModel.touchPayInfoModel.token)) {
                return mCacheBean!!.payUserVerifyInfoModel!!.payUserVerifyModel!!.passportInformationModel.touchPayInfoModel.clone()
            } else if (mCacheBean!!.payUserVerifyInfoModel.giftCardUserVerifyModel.isUseFingerPay) {
                return mCacheBean!!.payUserVerifyInfoModel.giftCardUserVerifyModel.passportInformationModel.touchPayInfoModel.clone()
            } else if (mCacheBean!!.payUserVerifyInfoModel!!.payTakeSpendInfoModel!!.isTakeSpendUseFingerPay) {
                return mCacheBean!!.payUserVerifyInfoModel!!.payTakeSpendInfoModel!!.takeSpendTouchPayInfoModel.clone()
            }
        }

        return TouchPayInfoModel()
    }

    /**
     * Handles any server reply, including error results. It records timing, then clears seqId and
     * the password auth data. Results 0 and 12 are treated as accepted; every other result resets
     * risk state and refreshes discounts. Fields shared by both cases are updated after the
     * branch, and the vChain token is saved last.
     */
    fun handlePaymentSubmitSucceed(response: PaymentSubmitSearchResponse, startTime: Long) {
        if (mCacheBean == null || mOrderSubmitModel == null) {
            return
        }

        val endMillis = System.currentTimeMillis()
        PayUbtLogUtil.payLogTraceTimeCost("o_pay_timecost_303", "" + mOrderSubmitModel!!.orderID, "" + mCacheBean!!.orderInfoModel.payOrderCommModel.requestId, "" + mCacheBean!!.busType, "" + (endMillis - startTime))

        // seqId is cleared for every reply and set again only for results 16 and 17 below, so the
        // next request carries a seqID only after those results.
        mCacheBean!!.seqId = ""
        mCacheBean!!.errorCode = response.result
        //add passport clear
        mCacheBean!!.passwordAuthInfo = null
        var errorCode = ""
        //- 若result不是0也不是PAY_STATUS_NEED_OTHER_WAY(12)则表明支付有错误。
        if (response.result == 0 || response.result == 12) {
            mCacheBean!!.identityVerify = response.identityVerify
            mCacheBean!!.weChatMiniProgramUrl = response.nativeWechatUrl
            if (response.result == 12) {
                errorCode = "" + response.result
            }
            if (response.thirdPartyInfoModel != null && mOrderSubmitModel!!.isUseThirdPay) {
                val logTraceViewModel = LogTraceUtil.getLogTraceViewModel(mCacheBean!!)
                mCacheBean!!.thirdPayRequestViewModel = ThirdPayRequestViewModel(logTraceViewModel)
                // jumpUrl uses the signature when thirdSubPayType has none of the bits in 0xb, and
                // the daifu URL otherwise. Example: sub type 4 gives 4 and 11 = 0, so the
                // signature is used; sub type 2 gives 2, so weixinDaifuUrl is used.
                mCacheBean!!.thirdPayRequestViewModel.jumpUrl =
                        if (mCacheBean!!.selectThirdPayViewModel.thirdSubPayType and 0xb
                                == 0)
                            response.thirdPartyInfoModel.sigurature//urlscheme
                        else response.weixinDaifuUrl

                mCacheBean!!.thirdPayRequestViewModel.urlType = response.thirdPartyInfoModel.type
                mCacheBean!!.thirdPayRequestViewModel.referenceNo = response.thirdPartyInfoModel.referenceNo
                mCacheBean!!.thirdPayRequestViewModel.payToken = mCacheBean!!.orderInfoModel.payOrderCommModel.payToken
            }
            mOrderSubmitModel!!.billNO = response.billNo
            mCacheBean!!.payResultModel?.billNo = response.billNo
            // orderIDExtend takes priority over orderID, and a zero value never overwrites the
            // current id. Example: extend 0 with orderID 123 gives 123; both 0 leaves the order id
            // unchanged.
            if (response.orderIDExtend != 0L) {
                mOrderSubmitModel!!.orderID = response.orderIDExtend
            } else if (response.orderID != 0) {
                mOrderSubmitModel!!.orderID = response.orderID.toLong()
            }
            mOrderSubmitModel!!.payResult = PayResult()
            if (response.result == 12) {
                mOrderSubmitModel!!.payResult.payStatusBitMap = 2
            } else {
                mOrderSubmitModel!!.payResult.payStatusBitMap = 1
            }
            mCacheBean!!.streamControlBitmap = response.streamControlBitmap
            mCacheBean!!.passWordPayGuideInterval = response.passWordPayGuideInterval

            // Train and both flight business types send the same bus call; other business types
            // send nothing.
            if (BasicBusinessTypeEnum.Train.value == mOrderSubmitModel!!.businessTypeEnum) {
                Bus.callData(null, "schedule/order_complete")
            } else if (BasicBusinessTypeEnum.FlightInland.value == mOrderSubmitModel!!.businessTypeEnum || BasicBusinessTypeEnum.FlightInternational.value == mOrderSubmitModel!!.businessTypeEnum) {
                Bus.callData(null, "schedule/order_complete")
            }

            mCacheBean!!.cardInfoId = response.sCardInfoId
            mCacheBean!!.discountAmount = response.discountAmount

            // The staged-credit coupon result is kept only for result 12 when the selected pay
            // type contains 512.
            if (response.result == 12 &&
                    PaymentType.containPayType(mCacheBean!!.selectPayType, 512)) {
                mCacheBean!!.fncCouponResultInformationModel = response.fncCounponResultModel
            }
        } else {
            // Failure path. Clearing risk info and the face token means the next request sends
            // neither. Results 16 and 17 store the risk code, the phone number shown to the user
            // and a new seqId, which the builder later sends as riskMobileNo and seqID.
            mCacheBean!!.riskCtrlInfo.reset()
            mCacheBean!!.faceToken = ""
            mCacheBean!!.errorMessage = response.resultMessage
            if (response.result == 16 || response.result == 17) {
                mCacheBean!!.riskCode = response.riskCode
                mCacheBean!!.riskShowPhoneNumber = response.sendPhone
            }
            mOrderSubmitModel!!.billNO = response.billNo
            if (response.orderIDExtend != 0L) {
                mOrderSubmitModel!!.orderID = response.orderIDExtend
            } else if (response.orderID != 0) {
                mOrderSubmitModel!!.orderID = response.orderID.toLong()
            }
            mOrderSubmitModel!!.payResult = PayResult()
            mOrderSubmitModel!!.payResult.payStatusBitMap = 1
            //savetime
            if (response.result == 25) {
                mCacheBean!!.currentTime = CtripTime.getCurrentCalendar().timeInMillis
                mCacheBean!!.effectiveTime = response.orderLeftTime
                mCacheBean!!.minTime = response.thresholdTime
            }
            if (response.result == 16 || response.result == 17) {
                mCacheBean!!.seqId = response.seqID
            }

            // Each returned discount is parsed by PayDiscountCommonUtil and unparseable ones are
            // dropped. availableDiscount is built from a sorted, filtered clone, while
            // discountInfoList is merged with the parsed list. Support keys are then updated on
            // the first in-use channel in order: third pay, staged credit, card, digital currency.
            val pDiscountInfoModelList = ArrayList<PDiscountInformationModel>()
            val discountModelList = response.pDiscountInfoList
            if (discountModelList != null && discountModelList.size > 0) {
                for (item in response.pDiscountInfoList) {
                    val decryptedDiscount = PayDiscountCommonUtil.parseDiscountBackExtend(item)
                    if (decryptedDiscount != null) {
                        pDiscountInfoModelList.add(decryptedDiscount)
                    }
                }
            }
            mCacheBean!!.availableDiscount = filterCoupons(PayDiscountCommonUtil.sortDiscountList(ListUtil.cloneList(pDiscountInfoModelList)))
            mCacheBean!!.discountInfoList = PaymentUtil.unionList(mCacheBean!!.discountInfoList, pDiscountInfoModelList) as? ArrayList<PDiscountInformationModel>
            if (mOrderSubmitModel!!.isUseThirdPay) {
                PaymentUtil.updateSupportDiscountKeys(pDiscountInfoModelList, mCacheBean!!.selectThirdPayViewModel.infoModel)
            } else if (mOrderSubmitModel!!.isUseTakeSpend) {
                PaymentUtil.updateSupportDiscountKeys(pDiscountInfoModelList, mCacheBean!!.takeSpendViewModel.financeExtendPayWayInformationModel)
            } else if (mOrderSubmitModel!!.isUseCreditCard) {
                PaymentUtil.updateSupportDiscountKeys(pDiscountInfoModelList, mCacheBean!!.cardViewPageModel?.selectCreditCard)
            }
            else if (PayUtil.isUseDCPay(mOrderSubmitModel!!.payEType)) {
                PaymentUtil.updateSupportDiscountKeys(pDiscountInfoModelList, mCacheBean!!.selectDCPayViewModel.infoModel)
            }
            // Result 9 marks finger pay as not open in the cached account info, which changes the
            // finger codes buildStatistics emits later.
            if (response.result == 9) {
                mCacheBean!!.payUserVerifyInfoModel.payAccountInfoModel.hasOpenFingerPay = false
            }
            // Results 33 and 34 remove the order's discount key from the discount cache when one
            // exists. Every failure result then goes to handlenDisabledDiscountRC with the key
            // from the cache bean's own orderSubmitPaymentModel, not from mOrderSubmitModel.
            if ((response.result == 33
                            || response.result == 34)
                    && mCacheBean!!.discountCacheModel != null) {
                DiscountUtils.removeDiscount(mCacheBean!!.discountCacheModel, mOrderSubmitModel!!.discount?.discountKey)
            }
            DiscountUtils.handlenDisabledDiscountRC(response.result, mCacheBean!!, mCacheBean!!.orderSubmitPaymentModel?.discount?.discountKey)
            PayUbtLogUtil.payLogTrace("o_pay_verify_payinfo_nozero_response", "" + mOrderSubmitModel!!.orderID, "" + mCacheBean!!.orderInfoModel.payOrderCommModel.requestId, "" + mCacheBean!!.busType, "" + response.result, "" + response.resultMessage)
        }

        // These fields are copied for every reply, accepted or not.
        mCacheBean!!.paymentRateInfoModel.payTransInformationList = ListUtil.cloneList(response.payTransInfosList)
        mCacheBean!!.vCodeStatus = response.vCodeStatus
        mCacheBean!!.bankPhoneNo = response.bankPhoneNo
        mCacheBean!!.notifyOptType = response.notifyOptType
        mCacheBean!!.discountShowDisplay = response.discountShowDisplay
        //绑卡接口返回token
        if (mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true){
            mCacheBean?.selectPayInfo?.selectCardModel?.serverResponsedBindCardDataModel = this.getServerResponsedBindCardDataModel(response)
            mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.walletBindPayToken = response.walletBindPayToken
        }
        mCacheBean?.digitalCurrencyViewModel?.digitalCurrencyHasPassword = false

        // errorCode is filled only for result 12. Only result 0 takes the first branch; a failure
        // was already traced as nozero_response above.
        if (errorCode.isNullOrEmpty() && response.result == 0) {
            PayUbtLogUtil.payLogTrace("o_pay_verify_payinfo_zero_response", "" + mOrderSubmitModel!!.orderID, "" + mCacheBean!!.orderInfoModel.payOrderCommModel.requestId, "" + mCacheBean!!.busType, "", "")
        } else if (!errorCode.isNullOrEmpty()) {
            PayUbtLogUtil.payLogTrace("o_pay_verify_payinfo_nozero_response", "" + mOrderSubmitModel!!.orderID, "" + mCacheBean!!.orderInfoModel.payOrderCommModel.requestId, "" + mCacheBean!!.busType, errorCode, "")
        }

        // A blank or missing token clears the cached pair. Otherwise it is stored with the key of
        // the current selection, which the request builder compares before reusing the token.
        mCacheBean!!.vChainToken = response.vChainToken?.takeIf { it.isNotBlank() }?.let {
            Pair(getVChainKey(mCacheBean?.selectPayInfo), it)
        }

    }

    /**
     * Key that ties a vChain token to a pay selection. A card type (bit 2) uses the wallet token,
     * or the card number for a new card, or cardRecordId for a stored card. Any other pay type
     * uses its numeric selectPayType as a string, so 4 gives "4". A null model gives "".
     */
    private fun getVChainKey(
            infoModel: PayInfoModel?): String {
        if(infoModel == null){
            return ""
        }
        return if (PaymentType.containPayType(infoModel.selectPayType, 2)) {
            if (infoModel.selectCardModel?.walletBindCardModel?.isWalletBindCard == true) {
                infoModel.selectCardModel.walletBindCardModel?.tokenPaymentInfoModel?.token ?: ""
            } else {
                if (infoModel.selectCardModel?.isNewCard == true) {
                    infoModel.selectCardModel.cardNum
                }else {
                    infoModel.selectCardModel.cardRecordId
                }
            }
        } else {
            infoModel.selectPayType.toString()
        }
    }


    /**
     * Only the card info id and the point-support flag are taken from the response.
     */
    private fun getServerResponsedBindCardDataModel(
            response: PaymentSubmitSearchResponse): ServerResponsedBindCardDataModel {
        val serverResBindCardDataModel = ServerResponsedBindCardDataModel()
        serverResBindCardDataModel.cardInfoId = response.sCardInfoId
        serverResBindCardDataModel.isSupportPoint = isSupportPoint(response.result)
        return serverResBindCardDataModel
    }


    /**
     * Uses the cache bean passed in, which shadows the field of the same name. Results 31 through
     * 35 each reach handlenDisabledDiscountRC with the given discount's key; any other result does
     * nothing.
     */
    fun setDiscountInfo(mCacheBean: PaymentCacheBean?, response: PaymentSubmitSearchResponse?, discount: PDiscountInformationModel?) {

        if (response != null && response.result == 31) {
            DiscountUtils.handlenDisabledDiscountRC(response.result, mCacheBean, discount?.discountKey)
            return
        }

        when (response!!.result) {
            32,
            33,
            34,
            35 -> {
                DiscountUtils.handlenDisabledDiscountRC(response.result, mCacheBean, discount?.discountKey)
            }
        }
    }

    /**
     * Transport-level failure. It sets errorCode 1 and the error's message, which is null when no
     * error is given, and clears risk info, seqId and face token as the failure reply branch does.
     * The order model is not touched.
     */
    fun handlePaymentSubmitFailure(error: SOTPClient.SOTPError?) {
        if (mCacheBean == null) {
            return
        }

        mCacheBean!!.errorCode = 1
        mCacheBean!!.errorMessage = error?.errorInfo
        mCacheBean!!.riskCtrlInfo.reset()
        mCacheBean!!.seqId = ""
        mCacheBean!!.faceToken = ""
    }

    /**
     * Net amount for the selected channel: the main order amount minus travel money, wallet money
     * and trip points, with any missing value counted as 0. Example: 10000 - 2000 - 500 - 300 =
     * 7200. A new PriceType is returned each call, so callers may change it freely.
     */
    private fun getPayAmount(): PriceType {
        val amount = PriceType()
        amount.priceValue = (mOrderSubmitModel?.orderInfoModel?.mainOrderAmount?.priceValue ?: 0L) -
                (mOrderSubmitModel?.travelMoneyOfUsed?.priceValue ?: 0L) -
                (mOrderSubmitModel?.walletMoneyOfUsed?.priceValue ?: 0L) -
                (mOrderSubmitModel?.tripPointAmount?.priceValue ?: 0L)
        return amount
    }

    /**
     * Only results 58 and 59 count as point support for the wallet-bound card data.
     */
    private fun isSupportPoint(result: Int): Boolean {
        return (result == 58
                || result == 59)
    }
}
