/*
 * Assembles the unified payment-submit request from an order submit model and a payment cache
 * bean. makeSubmitPayRequest hands off to make311SubmitPayRequest, which fills the request field
 * by field and calls private builders for the travel tickets, wallet, fingerprint token, risk
 * code, statistics, trip points and client info. Both constructor values are shared by every
 * builder and are mostly only read. The one write is to the cache's vChainToken, which is cleared
 * when it does not match the selected payment method. If either value is null, no request is made.
 */
package ctrip.android.payv2.view.sdk.ordinarypay

import android.text.TextUtils
import android.util.Pair
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.travelticket.TravelTicketTypeEnum
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.CashInformationModel
import ctrip.android.pay.foundation.server.model.ClientInfoModel
import ctrip.android.pay.foundation.server.model.CreditDeductionCommitInfoModel
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWaySubInformationModel
import ctrip.android.pay.foundation.server.model.GuaranteeCommitInformationModel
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
import ctrip.android.pay.foundation.util.PayLocationUtil
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.foundation.viewmodel.ServerResponsedBindCardDataModel
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.interpolator.unionpay.UnionPayHelper
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.business.CtripBusinessBean
import ctrip.business.handle.PriceType
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.StringUtil
import kotlin.jvm.JvmStatic

/**
 * Each builder reads these two nullable values instead of taking parameters, so a request can only
 * be built once both are present.
 */
class PaymentSubmitServiceOperator(private val mOrderSubmitModel: OrderSubmitPaymentModel?, private val mCacheBean: PaymentCacheBean?) {

    private val EB_MobileAlipay = "EB_MobileAlipay"
    private val OGP_Alipay = "OGP_Alipay"
    private val WechatScanCode = "WechatScanCode"
    private val OGP_WechatScanCode = "OGP_WechatScanCode"
    private val BaiduWallet = "BDPAY"
    private val QQWallet = "QQPAY"
    private val CCBMobile = "EB_CCB"
    private val CMBMobile = "EB_CMB_ONENET"
    private val SamsungPay = "SXPAY"
    private val QuickPass = "QuickPass"
    private val MiPay = "MiPay"
    private val HuaweiPay = "HuaweiPay"
    private val DigitalCurrency = "Digital_Currency"

    /**
     * This is the public entry point. It returns null when either the order model or the cache
     * bean is null, so callers must handle a null request.
     */
    fun makeSubmitPayRequest(): CtripBusinessBean? {
        return make311SubmitPayRequest()
    }

    /**
     * Fills one UnifiedPaymentSubmitSearchRequest in a fixed order and returns it typed as
     * CtripBusinessBean. Later steps depend on earlier ones: the borrow branch writes
     * request.touchPayInfoModel before passPortModel reads it, and the risk log reads the
     * riskVerifyCode and seqID already set on the request.
     */
    private fun make311SubmitPayRequest(): CtripBusinessBean? {
        if (mCacheBean != null && mOrderSubmitModel != null) {
            val request = UnifiedPaymentSubmitSearchRequest()

            // The request gets the order's adapter bitmap as is. buildTouchPayInfo tests bit 4 of
            // the same order-model field, not this copy.
            request.oPAdapterBitMap = mOrderSubmitModel.opAdapterBitMap

            // 支付令牌
            request.payToken = mCacheBean.orderInfoModel?.payOrderCommModel?.payToken

            // requestID
            request.requestId = mCacheBean.orderInfoModel.payOrderCommModel.requestId

            // 流水号
            request.seqID = mCacheBean.seqId

            // 订单号
            request.orderId = mOrderSubmitModel.orderID

            // The pay type is derived from the whole order payment model by PayUtil, not from a
            // single field.
            request.payEType = PayUtil.buildPayETypeWithinOrderPaymentModel(mOrderSubmitModel)

            // 旅游券
            request.travelTicketInfoModel = buildTicketInformationModel()

            // 前台收银台并且使用借款支付
            if (mCacheBean.isFrontCashier && mOrderSubmitModel.isUseTakeSpend) {
                // Under the front-cashier borrow flow, an entered password is sent directly. With
                // no password (null or blank), the fingerprint token is sent instead and the same
                // object is put on both the request and its passport model.
                var payPassword = mCacheBean.payUserVerifyInfoModel?.payUserVerifyModel?.passportInformationModel?.password

                // isNullOrBlank treats null, empty and whitespace-only alike. For example, a
                // password of " " still takes the touch-pay path.
                if (payPassword.isNullOrBlank()) {
                    request.touchPayInfoModel = buildTouchPayInfo(true)
                    request.passPortModel.touchPayInfoModel = request.touchPayInfoModel
                } else
                    request.passPortModel.password = mCacheBean.payUserVerifyInfoModel.payUserVerifyModel.passportInformationModel.password
            }

            // 人脸Token
            request.passPortModel.faceRegToken = mCacheBean.riskVerifyViewModel.faceToken

            // 支付统计
            request.forStatistics = buildStatistics()

            // 风控信息
            request.riskVerifyCode = buildRiskVerificationCode()

            // 钱包信息
            request.walletPayInfoList = buildWalletInfo()

            // 位置信息
            request.coordinateItemList = PayLocationUtil.buildLocationInfo()

            // 客户端信息
            request.clientInfoModel = buildClientInfo(mCacheBean.stageCount)

            // 积分抵扣
            request.creditDeductionInfoModel = buildTripPoint()

            // OPBitMap
            request.oPBitMap = mCacheBean.opBitmap.toString()

            // 借款
            request.verifySerialNo = mCacheBean.stageInfoModel.verifySerialNo

            // Logs trace event 130806 with type Risk when a risk verification code is present but
            // the sequence ID is empty. It records the request ID, order ID and business type for
            // that mismatch. The request is still returned afterwards.
            if (!StringUtil.emptyOrNull(request.riskVerifyCode) && StringUtil.emptyOrNull(request.seqID)) {
                PayLogTraceUtil.logTrace(
                    "130806", Pair.create("type", "Risk"), Pair.create(
                        "requestID",
                        mCacheBean.orderInfoModel.payOrderCommModel.requestId
                    ), Pair.create("orderID", mOrderSubmitModel.orderID.toString()), Pair.create(
                        "busType",
                        mCacheBean.busType.toString()
                    )
                )
            }

            // 是否支持指纹
            if (DeviceInfos.instance.isNativeSupportFinger) {
                // The flag is set only when the device natively supports fingerprints. Otherwise
                // the field keeps whatever value the request object starts with.
                request.streamControlBitmap = 1
            }

            // 风控手机号
            request.riskMobileNo = mCacheBean.riskVerifyViewModel?.riskShowPhoneNumber
            // 设备密码认证信息
            request.passwordAuthDataModel = mCacheBean.passwordAuthInfo

            // The cached token is a pair. Its first element is compared with the key that
            // getVChainKey derives from the selected payment info, and its second element is the
            // value sent.
            val token = mCacheBean.vChainToken
            if (token != null) {
                // 令牌只在与当前所选支付方式匹配时使用，否则清除
                if (token.first == getVChainKey(mCacheBean.selectPayInfo)) {
                    request.vChainToken = token.second
                } else {
                    // When the keys do not match, the token is removed from the cache as well as
                    // left off the request. A later submit therefore cannot pick up a token that
                    // belongs to a different payment method.
                    mCacheBean.vChainToken = null
                }
            }
            return request
        }
        return null
    }

    /**
     * 旅游票
     */
    private fun buildTicketInformationModel(): PayTicketInformationModel? {
        // The result stays null unless travel money is in use with a used amount above 0. For
        // example, a used amount of 0 sends no ticket model at all.
        var infoModel: PayTicketInformationModel? = null
        if (mOrderSubmitModel != null && mOrderSubmitModel.isUseTravelMoney && mOrderSubmitModel.travelMoneyOfUsed.priceValue > 0) {
            infoModel = PayTicketInformationModel()
            infoModel.password = mOrderSubmitModel.travelMoneyOfPassword
            // A new PriceType is made holding only the price value, rather than reusing the order
            // model's object.
            val priceType = PriceType()
            priceType.priceValue = mOrderSubmitModel.travelMoneyOfUsed.priceValue
            infoModel.ticketAmount = priceType
            infoModel.paymentWayID = mOrderSubmitModel.travelMoneyOfPaymentWayID
            // The ticket list is attached only when the cache has a non-empty travel ticket list.
            // Otherwise the model goes out without a travelTicketList.
            if (mCacheBean != null && mCacheBean.giftCardViewPageModel != null && !mCacheBean.giftCardViewPageModel.travelTicketList.isNullOrEmpty()) {
                val travelTicketList = ArrayList<PayTravelTicketModel>()
                for (it in mCacheBean.giftCardViewPageModel.travelTicketList) {
                    // Only selected tickets are included, and type W tickets are skipped because
                    // buildWalletInfo reports them separately. For example, with selected tickets
                    // [A, W, B], this list gets A and B.
                    if (it.mIsSelected && it.ticketType != TravelTicketTypeEnum.W) {
                        var model = PayTravelTicketModel()
                        model.ticketEType = it.ticketType.changeToBasicEnum()
                        model.ticketID = it.mTicketID
                        model.amount = it.orderPayAmount
                        model.brandId = it.mPayWayViewModel.brandID
                        model.brandType = it.mPayWayViewModel.brandType
                        travelTicketList.add(model)
                    }
                }
                infoModel.travelTicketList = travelTicketList
            }
        }
        return infoModel
    }

    /**
     * 信用卡主单支付信息
     */
    private fun buildCreditCardInformationModel(): Pair<Pair<PayCreditCardInformationModel?, Boolean>, Pair<Boolean, Boolean>> {
        return Pair.create(null, null)
    }

    /**
     * 支付过程统计信息
     */
    private fun buildStatistics(): String {
        if (mCacheBean == null || mOrderSubmitModel == null) {
            return ""
        }
        return ""
    }

    /**
     * 借款信息
     */
    private fun buildFncExPayWayInfoList(): ArrayList<FinanceExtendPayWaySubInformationModel> =
        ArrayList<FinanceExtendPayWaySubInformationModel>().apply {
            if (mOrderSubmitModel != null && mOrderSubmitModel.isUseTakeSpend)
                FinanceExtendPayWaySubInformationModel().apply {
                    payAmount = getPayAmount()
                    brandId = mOrderSubmitModel.takeSpendStageViewPageModel.brandId
                    brandType = mOrderSubmitModel.takeSpendStageViewPageModel.brandType
                    channelId = mOrderSubmitModel.takeSpendStageViewPageModel.channelId
                    paymentWayID = mOrderSubmitModel.takeSpendStageViewPageModel.paymentWayID
                    canUsedBalance = PriceType(mOrderSubmitModel.takeSpendStageViewPageModel.canUsedBalance.priceValue)
                    payCurrency = mOrderSubmitModel.takeSpendStageViewPageModel.payCurrency
                    stageKey = mOrderSubmitModel.takeSpendStageViewPageModel.selectStageInfoModel.stageKey
                    stageCount = mOrderSubmitModel.takeSpendStageViewPageModel.selectStageInfoModel.stageCount
                    stageRepaymentAmount =
                        mOrderSubmitModel.takeSpendStageViewPageModel.selectStageInfoModel.stageRepaymentAmount
                    stageFee = PriceType(mOrderSubmitModel.takeSpendStageViewPageModel.selectStageInfoModel.stageFee.priceValue)
                    repaymentCurrency = mOrderSubmitModel.takeSpendStageViewPageModel.selectStageInfoModel.repaymentCurrency
                    couponInfoList = mOrderSubmitModel.takeSpendStageViewPageModel.coupons
                    chargeMode = mOrderSubmitModel.takeSpendStageViewPageModel.chargeMode
                    verifyCode = mCacheBean?.stageInfoModel?.verifyCode
                    seqID = mCacheBean?.stageInfoModel?.referenceID
                    cid = mCacheBean?.stageInfoModel?.cid
                    contractMobile = mCacheBean?.stageInfoModel?.contractMobile
                    contractIdentityCode = mCacheBean?.stageInfoModel?.contractIdentityCode
                    contracUserName = mCacheBean?.stageInfoModel?.contracUserName
                    realSource = mCacheBean?.stageInfoModel?.realSource
                    pid = mCacheBean?.stageInfoModel?.pID
                    verifySerialNo = mCacheBean?.stageInfoModel?.verifySerialNo

                    add(this)
                    if (!StringUtil.emptyOrNull(this.verifyCode) && StringUtil.emptyOrNull(this.seqID)) {
                        PayLogTraceUtil.logTrace(
                            "130806", Pair.create("type", "FNC"),
                            Pair.create("isCtrip", CtripPayInit.isCtripAPP().toString()),
                            Pair.create("requestID", mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId),
                            Pair.create("orderID", mOrderSubmitModel.orderID.toString()),
                            Pair.create("busType", mCacheBean?.busType.toString())
                        )
                    }
                }
        }

    /**
     * 积分抵扣信息
     */
    private fun buildTripPoint(): CreditDeductionCommitInfoModel? {
        if (mCacheBean != null && mOrderSubmitModel != null) {
            PayUtil.hasTripPoint(mOrderSubmitModel.payEType)
        }
        return null
    }

    /**
     * 现金账户支付
     */
    private fun buildCashInfoList(): ArrayList<CashInformationModel> {
        val cashInfoModelList = ArrayList<CashInformationModel>()
        return cashInfoModelList
    }

    /**
     * 积分担保信息
     */
    private fun buildGuaranteeInfoList(): ArrayList<GuaranteeCommitInformationModel> {
        val guaranteeCommitInformationModels = ArrayList<GuaranteeCommitInformationModel>()
        if (mOrderSubmitModel != null && mOrderSubmitModel.isUseIntegralGuarantee) {
        }
        return guaranteeCommitInformationModels
    }

    /**
     * 收集风控信息
     */
    private fun buildRiskVerificationCode(): String {
        val riskTypeCodeMap = mCacheBean?.riskCtrlInfo?.riskTypeInfoMap
        if (mCacheBean?.riskCtrlInfo != null && riskTypeCodeMap != null && riskTypeCodeMap.size > 0) {
            for ((key) in mCacheBean.riskCtrlInfo.riskTypeInfoMap) {
                val subtypeInfo = riskTypeCodeMap[key]
            }
        }
        return ""
    }

    /**
     * 钱包相关信息
     */
    private fun buildWalletInfo(): ArrayList<WalletPayInformationModel> {
        // Always returns a list with exactly one wallet entry, even when no wallet ticket is
        // chosen. The payment way ID and password are filled in either way.
        val walletPayInformationModels = ArrayList<WalletPayInformationModel>()
        val walletPayInformationModel = WalletPayInformationModel()

        walletPayInformationModel.paymentWayID = mCacheBean?.walletMoneyOfPaymentWayID

        // The amount stays 0, and brandId and brandType stay unset, when no W ticket is both
        // available and selected.
        var amount = 0

        // 只取第一张可用且已选中的W券
        mCacheBean?.giftCardViewPageModel?.travelTicketList?.let {
            for (bean in it) {
                // The loop breaks at the first matching ticket, so only one W ticket adds to the
                // amount. With two selected available W tickets of 30 and 50, the amount is 30.
                if (bean.ticketType == TravelTicketTypeEnum.W && bean.mIsAvailable && bean.mIsSelected) {
                    walletPayInformationModel.brandId = bean.mPayWayViewModel.brandID
                    walletPayInformationModel.brandType = bean.mPayWayViewModel.brandType
                    amount += bean.usePaymentPrice.priceValue.toInt()
                    break
                }
            }
        }

        walletPayInformationModel.amount = PriceType(amount.toLong())
        // The wallet entry reuses the travel money password from the order model, the same one the
        // travel ticket model carries.
        walletPayInformationModel.password = mOrderSubmitModel?.travelMoneyOfPassword
        walletPayInformationModels.add(walletPayInformationModel)
        return walletPayInformationModels
    }

    /**
     * 指纹和免密支付加密信息
     */
    private fun buildTouchPayInfo(isPasswordPay: Boolean): TouchPayInfoModel {
        // Every early exit returns a new, empty TouchPayInfoModel rather than null, so callers can
        // always assign the result.
        if (mCacheBean == null || mOrderSubmitModel == null) {
            return TouchPayInfoModel()
        }
        //不是指纹控制流，返回空的touchpayinfo
        if (mOrderSubmitModel.opAdapterBitMap and (1 shl 4) != 1 shl 4) {
            return TouchPayInfoModel()
        }
        // 获取指纹加密信息
        if (isPasswordPay && mCacheBean.payUserVerifyInfoModel.payUserVerifyModel.isUseFingerPay && !TextUtils.isEmpty(
                mCacheBean.payUserVerifyInfoModel.payUserVerifyModel.passportInformationModel.touchPayInfoModel.token
            )
        ) {
            // The cache chain here is read without null checks, so payUserVerifyInfoModel and its
            // nested models must already exist in the cache once the bitmap check passes.
            return mCacheBean.payUserVerifyInfoModel.payUserVerifyModel.passportInformationModel.touchPayInfoModel.clone()
        }
        // 礼品卡指纹加密信息
        if (mCacheBean.payUserVerifyInfoModel.giftCardUserVerifyModel.isUseFingerPay) {
            return mCacheBean.payUserVerifyInfoModel.giftCardUserVerifyModel.passportInformationModel.touchPayInfoModel.clone()
        }
        // 借款指纹加密信息
        if (mCacheBean.payUserVerifyInfoModel.payTakeSpendInfoModel.isTakeSpendUseFingerPay) {
            // The borrow fingerprint is checked last. It is used only when neither the password
            // nor the gift card path applied.
            return mCacheBean.payUserVerifyInfoModel.payTakeSpendInfoModel.takeSpendTouchPayInfoModel.clone()
        }
        return TouchPayInfoModel()
    }

    private fun getServerResponsedBindCardDataModel(searchResponse: PaymentSubmitSearchResponse): ServerResponsedBindCardDataModel {
        val model = ServerResponsedBindCardDataModel()
        model.cardInfoId = searchResponse.sCardInfoId
        model.supportPoint = isSupportPoint(searchResponse.result)
        return model
    }

    @JvmName("isSupportPoint")
    private fun isSupportPoint(result: Int): Boolean {
        return result == 58 || result == 59
    }

    /**
     * 计算实付金额
     */
    private fun getPayAmount(): PriceType {
        var payAmount = (mOrderSubmitModel?.orderInfoModel?.mainOrderAmount?.priceValue ?: 0L) -
                (mOrderSubmitModel?.travelMoneyOfUsed?.priceValue ?: 0L) -
                (mOrderSubmitModel?.walletMoneyOfUsed?.priceValue ?: 0L) -
                (mOrderSubmitModel?.tripPointAmount?.priceValue ?: 0L)

        return PriceType(payAmount)
    }

    /**
     * 三方信息
     */
    private fun buildThirdPayInfo(): PayThirdPartyInformationModel? {
        return null
    }

    /**
     * 数字货币
     */
    private fun buildDigitalCurrencyPayInfo(): PayDigitalCurrencyInformationModel? {
        return null
    }

    private fun getVChainKey(infoModel: PayInfoModel?): String {
        return ""
    }

    companion object {

        /**
         * JvmStatic plus JvmName lets Java call this as a static method under this name. The
         * default stageCount of -1 is passed on to getExtendBitMap when callers leave it out.
         */
        @JvmName("buildClientInfo")
        @JvmStatic
        fun buildClientInfo(stageCount: Int = -1): ClientInfoModel {
            val clientInfoModel = ClientInfoModel()

            // The user source type is set to 10 only when PayWechatUtil reports the WeChat mark.
            // Otherwise the model keeps its initial value.
            if (PayWechatUtil.hasWeChatMark()) {
                clientInfoModel.userSourceType = 10
            }
            // The extend bitmap depends on the stage count. make311SubmitPayRequest passes
            // mCacheBean.stageCount here.
            clientInfoModel.extendBitMap = OrdinaryPayUtil.getExtendBitMap(stageCount)
            // The list of payment way names the device supports is read from the application
            // context held by FoundationContextHolder. The result is sent as sENameList.
            val supportPayWayList = UnionPayHelper.getAllSupportPayWays(FoundationContextHolder.context)

            clientInfoModel.sENameList = supportPayWayList

            // Only the window's real height is sent, turned into a string. For example, a height
            // of 2340 becomes "2340".
            clientInfoModel.screenSize = Views.getWindowRealHeight().toString() + ""

            return clientInfoModel
        }
    }

}
