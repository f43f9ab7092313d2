/*
 * Converts the fast-pay session state kept in a FastPayCacheBean, plus the optional bank-card page
 * input, into one of two submit requests: the unified bind-pay request or the older
 * BindPaySubmitRequest. Both public builders reset the cached result, add the fingerprint bit to
 * payExtend, and fill their shared sub-models from the same private helpers. Those helpers read
 * the selectPayType bit flags to decide which sub-models get filled. An unselected one comes back
 * as an empty model or an empty list rather than null. Building either request also writes
 * currentBrandId back into the cache bean, so it changes shared session state.
 */
package ctrip.android.pay.fastpay.sdk.parser

import ctrip.android.pay.business.db.PaymentDBUtil
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.sender.service.BindPayBankCardInformationModel
import ctrip.android.pay.fastpay.sender.service.BindPaySubmitRequest
import ctrip.android.pay.fastpay.sender.service.BindPayWalletInformationModel
import ctrip.android.pay.fastpay.sender.service.SubmitThirdPayInformationModel
import ctrip.android.pay.fastpay.sender.service.UnifiedBindPaySubmitRequest
import ctrip.android.pay.fastpay.utils.FastPayOperateUtil
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum
import ctrip.android.pay.foundation.server.model.BasicCoordinateModel
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWaySubInformationModel
import ctrip.android.pay.foundation.server.model.PassportInformationModel
import ctrip.android.pay.foundation.server.model.SDiscountSubInformationModel
import ctrip.android.pay.foundation.server.model.ThirdPayInformationModel
import ctrip.android.pay.foundation.util.PayLocationUtil
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.foundation.util.RequestUtils
import ctrip.business.handle.PriceType
import ctrip.foundation.util.StringUtil

/*
* 快捷支付数据回填封装类
* */
object FastPayDataHandler {

    /**
     * 构造统一绑卡支付提交Model
     * */
    fun buildUnifiedBindPaySubmitRequest(cacheBean: FastPayCacheBean, pageModel: BankCardPageModel?): UnifiedBindPaySubmitRequest {
        // The unified variant carries only the request, order and token ids from payOrderCommModel
        // plus the shared sub-models. It sets no payee, order amount, currency, platform or scene,
        // unlike buildBindPaySubmitRequest.
        val unifiedBindPaySubmitRequest = UnifiedBindPaySubmitRequest()
        // Overwrites any earlier result stored on the bean with -1 before the request is built.
        cacheBean.fastPayResult = -1
        unifiedBindPaySubmitRequest.forStatistics = getForStatistics(cacheBean)
        unifiedBindPaySubmitRequest.requestId = cacheBean.orderInfoModel.payOrderCommModel.requestId
        unifiedBindPaySubmitRequest.orderId = cacheBean.orderInfoModel.payOrderCommModel.orderId
        unifiedBindPaySubmitRequest.payToken = cacheBean.orderInfoModel.payOrderCommModel.payToken
        unifiedBindPaySubmitRequest.payEType = FastPayUtils.getPayEType(cacheBean)
        var payExtend = cacheBean.payExtend
        // Bit 16 is ORed in only when fingerprint pay is both opened and natively supported, and
        // the other bits are kept. For example, payExtend 1 becomes 17; a value that already has
        // bit 16 stays the same.
        if (cacheBean.accountInfoModel.hasOpenFingerPay && cacheBean.accountInfoModel.isNativeSupportFinger) {
            payExtend = payExtend or 16
        }
        unifiedBindPaySubmitRequest.payExtend = payExtend
        unifiedBindPaySubmitRequest.seqID = cacheBean.seqId
        // The card model is filled only when selectPayType has bit 2; otherwise an empty card
        // model is sent.
        unifiedBindPaySubmitRequest.bankCardInfoModel = buildCardModel(cacheBean, pageModel)// 银行卡相关信息
        unifiedBindPaySubmitRequest.walletInfoModel = buildWalletInfoModel(cacheBean)
        // buildThirdModel also stores the chosen brandId in cacheBean.currentBrandId as a side
        // effect.
        unifiedBindPaySubmitRequest.submitThirdPayModel = buildThirdModel(cacheBean)
        unifiedBindPaySubmitRequest.passPortModel = buildPasswordModel(cacheBean)
        unifiedBindPaySubmitRequest.riskVerifyCode = getVerifyCode(cacheBean)
        // The list is empty when no cached location exists, and holds at most one coordinate.
        unifiedBindPaySubmitRequest.coordinateItemList = buildCoordinateItemList()
        unifiedBindPaySubmitRequest.fncExPayWayInfoList = buildFncModelList(cacheBean)
        unifiedBindPaySubmitRequest.sDiscountInfoModel = buildDiscountModel(cacheBean)
        unifiedBindPaySubmitRequest.vChainToken = cacheBean.vChainToken
        unifiedBindPaySubmitRequest.passwordAuthDataModel = cacheBean.password
        // Sent as 1 when the fast-pay view is shown and 0 otherwise.
        unifiedBindPaySubmitRequest.cashierShow = if (cacheBean.isShowFastPayView) 1 else 0

        return unifiedBindPaySubmitRequest
    }

    /*
    * 构造Model
    * */
    fun buildBindPaySubmitRequest(cacheBean: FastPayCacheBean, pageModel: BankCardPageModel?): BindPaySubmitRequest {
        val bindPaySubmitRequest = BindPaySubmitRequest()
        cacheBean.fastPayResult = -1
        bindPaySubmitRequest.serviceVersion = RequestUtils.getServiceVersion()
        bindPaySubmitRequest.forStatistics = getForStatistics(cacheBean)
        bindPaySubmitRequest.platform = 2
        var payExtend = cacheBean.payExtend
        if (cacheBean.accountInfoModel.hasOpenFingerPay && cacheBean.accountInfoModel.isNativeSupportFinger) {
            payExtend = payExtend or 16
        }
        bindPaySubmitRequest.bindPayReqPayInfoModel.payee = cacheBean.payee
        bindPaySubmitRequest.bindPayReqPayInfoModel.requestID = cacheBean.orderInfoModel.payOrderCommModel.requestId
        // payType comes straight from useEType, while payEType is derived separately through
        // FastPayUtils.
        bindPaySubmitRequest.bindPayReqPayInfoModel.payType = cacheBean.useEType
        // Uses the same fingerprint-adjusted payExtend value that the unified builder computes.
        bindPaySubmitRequest.bindPayReqPayInfoModel.payExtend = payExtend
        bindPaySubmitRequest.bindPayReqPayInfoModel.payEType = FastPayUtils.getPayEType(cacheBean)
        bindPaySubmitRequest.bindPayReqPayInfoModel.isPointSupported = cacheBean.basicLisResInfo.isPointSupported
        bindPaySubmitRequest.bindPayReqPayInfoModel.seqID = cacheBean.seqId
        bindPaySubmitRequest.orderInfoModel.businessEType = cacheBean.busType
        bindPaySubmitRequest.orderInfoModel.currency = cacheBean.orderInfoModel.mainCurrency
        // Uses the main order amount and main currency rather than any per-card or third-party
        // amount.
        bindPaySubmitRequest.orderInfoModel.orderAmount = cacheBean.orderInfoModel.mainOrderAmount
        bindPaySubmitRequest.orderInfoModel.orderDesc = cacheBean.orderInfoModel.orderDesc
        bindPaySubmitRequest.orderInfoModel.orderID = cacheBean.orderInfoModel.payOrderCommModel.orderId
        bindPaySubmitRequest.orderInfoModel.recallType = cacheBean.orderInfoModel.recallTypeForPay
        bindPaySubmitRequest.orderInfoModel.externalNo = cacheBean.orderInfoModel.externalNOForGroup
        bindPaySubmitRequest.orderInfoModel.subOrderType = cacheBean.orderInfoModel.subOrderType
        bindPaySubmitRequest.orderInfoModel.autoApplyBill = cacheBean.orderInfoModel.isAutoApplyBill
        bindPaySubmitRequest.orderInfoModel.paymentNotify = cacheBean.paymentNotifyUrl
        bindPaySubmitRequest.bankCardInfoModel = buildCardModel(cacheBean, pageModel)
        bindPaySubmitRequest.walletInfoModel = buildWalletInfoModel(cacheBean)
        bindPaySubmitRequest.submitThirdPayModel = buildThirdModel(cacheBean)
        bindPaySubmitRequest.passPortModel = buildPasswordModel(cacheBean)
        bindPaySubmitRequest.paySign = cacheBean.paySign
        bindPaySubmitRequest.riskVerifyCode = getVerifyCode(cacheBean)
        bindPaySubmitRequest.coordinateItemList = buildCoordinateItemList()
        bindPaySubmitRequest.fncExPayWayInfoList = buildFncModelList(cacheBean)
        bindPaySubmitRequest.scene = 1
        bindPaySubmitRequest.sDiscountInfoModel = buildDiscountModel(cacheBean)
        bindPaySubmitRequest.discountIDList = cacheBean.discountIDList  // 营销优惠ID列表
        // Insurance entries are converted through PayBusinessUtil from the raw insuranceInfos kept
        // on the bean.
        bindPaySubmitRequest.insuranceInfoList = PayBusinessUtil.parseInsuranceInfo(cacheBean.insuranceInfos)
        bindPaySubmitRequest.bizParam = cacheBean.bizParam
        bindPaySubmitRequest.vChainToken = cacheBean.vChainToken
        bindPaySubmitRequest.passwordAuthDataModel = cacheBean.password

        return bindPaySubmitRequest
    }

    /**
     * 获取风控验证码输入结果
     * */
    private fun getVerifyCode(cacheBean: FastPayCacheBean): String? {
        // Starts as an empty string, so the result is never null even though the return type
        // allows it.
        var code = ""
        val riskCtrlInfo = cacheBean.riskCtrlInfo
        if (riskCtrlInfo != null) {
            val infoMap = riskCtrlInfo.riskTypeInfoMap
            if (infoMap != null && infoMap.size > 0) {
                // Scanning stops at the first entry, in map iteration order, that passed risk
                // control and has a non-empty input code. That entry alone decides the result, and
                // later entries are never examined.
                for (payType in infoMap.keys) {
                    val info = infoMap[payType]
                    if (info != null && info.riskCtrlPassed && !StringUtil.emptyOrNull(info.verifyCodeFromInput)) {
                        if (payType == BasicPayTypeEnum.Credit) {
                            // For a credit entry, a missing bound card or a card other than the
                            // selected one ends the scan with the code still empty. A code typed
                            // for a different card is therefore not sent.
                            if (info.bindCardInformationModel == null || !PaymentDBUtil.is2CardTheSameCard(cacheBean.selectedPayInfo.selectedCard, info.bindCardInformationModel)) {
                                break
                            }
                        } else {
                            // A non-credit entry supplies its code without any card comparison.
                            code = info.verifyCodeFromInput
                            break
                        }
                        // Reached only for a credit entry whose bound card matches the selected
                        // card.
                        code = info.verifyCodeFromInput
                        break
                    }
                }
            }
        }

        return code
    }

    /**
     * 优惠model 构造
     * */
    private fun buildDiscountModel(cacheBean: FastPayCacheBean): SDiscountSubInformationModel {
        // Always returns a model: the fields are copied when requestDiscountModel exists, and
        // otherwise the model stays empty.
        val disModel = SDiscountSubInformationModel()
        if (cacheBean.requestDiscountModel != null) {
            disModel.discountKey = cacheBean.requestDiscountModel.discountKey
            disModel.discountAmount = cacheBean.requestDiscountModel.discountAmount
            disModel.extend = cacheBean.requestDiscountModel.extend
            disModel.discountTitle = cacheBean.requestDiscountModel.discountTitle
            disModel.discountType = cacheBean.requestDiscountModel.discountType
            disModel.methodId = cacheBean.requestDiscountModel.methodId
            disModel.discountLimitAmount = cacheBean.requestDiscountModel.discountLimitAmount
        }
        return disModel
    }

    /**
     * 密码/指纹/脸部识别model
     * */
    private fun buildPasswordModel(cacheBean: FastPayCacheBean): PassportInformationModel {
        val passPortModel = PassportInformationModel()

        // Sends touchPayInfo.clone() rather than the cached object itself, together with the
        // face-auth token.
        passPortModel.touchPayInfoModel = cacheBean.touchPayInfo.clone()
        passPortModel.faceRegToken = cacheBean.faceAuthToken

        return passPortModel
    }

    /**
     * 钱包model
     * */
    private fun buildWalletInfoModel(cacheBean: FastPayCacheBean): BindPayWalletInformationModel {
        val walletInfoModel = BindPayWalletInformationModel()

        // Wallet amounts and details are copied only when the wallet is selected or is the only
        // selected method. walletInformationModel itself is read without a null check.
        if (cacheBean.walletData != null && (cacheBean.walletData.isSelectedWallet || cacheBean.walletData.isOnlySelectWallet)) {
            walletInfoModel.walletAmount = cacheBean.walletInformationModel.walletAmount
            walletInfoModel.walletStatus = cacheBean.walletInformationModel.walletStatus
            walletInfoModel.walletPayType = cacheBean.walletInformationModel.walletPayType
            walletInfoModel.walletDetailsList = cacheBean.walletInformationModel.walletDetailsList
        }
        // Copied even when the wallet is not selected.
        walletInfoModel.supportCycleDeduct = cacheBean.walletInformationModel.supportCycleDeduct
        return walletInfoModel
    }

    /**
     * 经纬度model
     * */
    private fun buildCoordinateItemList(): ArrayList<BasicCoordinateModel> {
        val coordinateItemList = arrayListOf<BasicCoordinateModel>()
        val location = PayLocationUtil.getCachedCoordinate()
        if (location != null) {
            val basicCoordinateModel = BasicCoordinateModel()
            // String concatenation turns the numeric latitude and longitude into text.
            basicCoordinateModel.latitude = "" + location.latitude
            basicCoordinateModel.longitude = "" + location.longitude
            coordinateItemList.add(basicCoordinateModel)
        }
        return coordinateItemList
    }

    /**
     * 金融扩展支付方式model列表
     * */
    private fun buildFncModelList(cacheBean: FastPayCacheBean): ArrayList<FinanceExtendPayWaySubInformationModel> {
        val fnclist = arrayListOf<FinanceExtendPayWaySubInformationModel>()
        // Uses equality rather than the bit masks used for card and third-party selection. A
        // combined value such as 1026 (1024 or 2) therefore yields an empty list.
        if (cacheBean.selectedPayInfo.selectPayType == 1024) {
            val fncSub = FinanceExtendPayWaySubInformationModel()
            fncSub.brandId = cacheBean.takeSpandInfoModel.takeSpendStageViewPageModel.brandId
            fncSub.brandType = cacheBean.takeSpandInfoModel.takeSpendStageViewPageModel.brandType
            fncSub.channelId = cacheBean.takeSpandInfoModel.takeSpendStageViewPageModel.channelId
            fncSub.paymentWayID = cacheBean.takeSpandInfoModel.takeSpendStageViewPageModel.paymentWayID
            // Wraps the priceValue in a new PriceType instead of reusing the cached PriceType
            // object.
            fncSub.canUsedBalance = PriceType(cacheBean.takeSpandInfoModel.takeSpendStageViewPageModel.canUsedBalance.priceValue)
            fncSub.payCurrency = cacheBean.takeSpandInfoModel.takeSpendStageViewPageModel.payCurrency
            val payAmount = PriceType()
            // The finance pay amount is the whole main order amount, not a split share.
            payAmount.priceValue = cacheBean.orderInfoModel.mainOrderAmount.priceValue
            fncSub.payAmount = payAmount
            // The stage fields come from the stage the user selected, while the coupons and
            // contract fields come from stageInfoModel.
            fncSub.stageKey = cacheBean.takeSpandInfoModel.takeSpendStageViewPageModel.selectStageInfoModel.stageKey
            fncSub.stageCount = cacheBean.takeSpandInfoModel.takeSpendStageViewPageModel.selectStageInfoModel.stageCount
            fncSub.stageRepaymentAmount = cacheBean.takeSpandInfoModel.takeSpendStageViewPageModel.selectStageInfoModel.stageRepaymentAmount
            fncSub.stageFee = PriceType(cacheBean.takeSpandInfoModel.takeSpendStageViewPageModel.selectStageInfoModel.stageFee.priceValue)
            fncSub.repaymentCurrency = cacheBean.takeSpandInfoModel.takeSpendStageViewPageModel.selectStageInfoModel.repaymentCurrency
            fncSub.status = cacheBean.financeExtendPayWayInformationModel.status
            fncSub.couponInfoList = cacheBean.takeSpandInfoModel.stageInfoModel.coupons
            fncSub.realSource = cacheBean.financeExtendPayWayInformationModel.realSource
            fncSub.cid = cacheBean.takeSpandInfoModel.stageInfoModel.cid
            fncSub.contracUserName = cacheBean.takeSpandInfoModel.stageInfoModel.contracUserName
            fncSub.contractIdentityCode = cacheBean.takeSpandInfoModel.stageInfoModel.contractIdentityCode
            fncSub.contractMobile = cacheBean.takeSpandInfoModel.stageInfoModel.contractMobile
            fncSub.pid = cacheBean.takeSpandInfoModel.stageInfoModel.pID
            fncSub.verifySerialNo = cacheBean.takeSpandInfoModel.stageInfoModel.verifySerialNo
            fncSub.supportCycleDeduct = cacheBean.financeExtendPayWayInformationModel.supportCycleDeduct
            fnclist.add(fncSub)
        }
        return fnclist
    }

    /*
    * 银行卡model
    * */
    private fun buildCardModel(cacheBean: FastPayCacheBean, cardData: BankCardPageModel?): BindPayBankCardInformationModel {
        val cardModel = BindPayBankCardInformationModel()

        // Tests bit 2 of the selection flags. For example, 6 (2 or 4) passes because 6 and 2
        // equals 2, while 4 fails and leaves the model empty.
        if ((cacheBean.selectedPayInfo.selectPayType and 2) == 2) {
            cardModel.bindCardID = cacheBean.selectedPayInfo.selectedCard.bindCardID
            cardModel.cardAmount = cacheBean.selectedPayInfo.cardAmount
            cardModel.limitAmout = cacheBean.selectedPayInfo.selectedCard.limitAmount
            cardModel.brandID = cacheBean.selectedPayInfo.selectedCard.brandID
            cardModel.cardStatus = cacheBean.selectedPayInfo.wrapSelectedCardModel.cardStatus
            cardModel.brandType = cacheBean.selectedPayInfo.selectedCard.brandType
            cardModel.channelID = cacheBean.selectedPayInfo.selectedCard.channelID
            cardModel.paymentWayID = cacheBean.selectedPayInfo.selectedCard.paymentWayID
            cardModel.cardBitmap = cacheBean.selectedPayInfo.selectedCard.cardBitmap
            cardModel.cardType = cacheBean.selectedPayInfo.selectedCard.cardType
            cardModel.sCardInfoId = cacheBean.selectedPayInfo.selectedCard.sCardInfoId
            cardModel.cardNumber = cacheBean.selectedPayInfo.selectedCard.cardNumber
            cardModel.collectionId = cacheBean.selectedPayInfo.selectedCard.collectionId
            cardModel.cardNoRefID = cacheBean.selectedPayInfo.selectedCard.cardNoRefID
            // CVV, expiry, holder, phone and verify code are filled only when page input is given.
            // The ID-card fields additionally need idCardChildModel to be present.
            if (cardData != null) {
                cardModel.cVV2 = cardData.cvv
                cardModel.expireDate = cardData.expireDate
                cardModel.cardHolder = cardData.cardHolder
                if (cardData.idCardChildModel != null) {
                    cardModel.iDCardType = cardData.idCardChildModel.iDCardType
                    cardModel.iDCardNumber = cardData.idCardChildModel.iDCardNo
                }
                cardModel.mobilephone = cardData.phoneNO
                cardModel.referenceID = cardData.referenceID
                cardModel.verifyCode = cardData.verifyCode
            }
            cardModel.supportCycleDeduct = cacheBean.selectedPayInfo.selectedCard.supportCycleDeduct
        }
        return cardModel
    }

    /**
     * 第三方通道
     * */
    private fun buildThirdModel(cacheBean: FastPayCacheBean): SubmitThirdPayInformationModel {
        val thirdModel = SubmitThirdPayInformationModel()
        var payInfo: ThirdPayInformationModel? = null
        // Bit 256 is checked before bit 128, so when both are set (384), the WechatQuick channel
        // wins.
        if ((cacheBean.selectedPayInfo.selectPayType and 256) == 256) {
            payInfo = FastPayOperateUtil.getThirdPayModel(cacheBean, "WechatQuick")
        } else if ((cacheBean.selectedPayInfo.selectPayType and 128) == 128) {
            payInfo = FastPayOperateUtil.getThirdPayModel(cacheBean, "AlipayQuick")
        }
        // When neither bit is set, or no matching third-party model is found, the model stays
        // empty.
        if (payInfo != null) {
            thirdModel.paymentWayID = payInfo.paymentWayID
            thirdModel.brandId = payInfo.brandId
            thirdModel.brandType = payInfo.brandType
            thirdModel.channelId = payInfo.channelId
            thirdModel.amount = cacheBean.selectedPayInfo.thirdPayAmount
            thirdModel.collectionId = payInfo.collectionId
            thirdModel.status = payInfo.status
            // Status bit 32 selects the cancel and return URLs; otherwise only the scheme is set.
            // For example, status 33 gets the URLs and status 1 gets the scheme.
            if ((payInfo.status and 32) == 32) {
                thirdModel.cancelUrl = CtripPayInit.getCancelUrl()
                thirdModel.returnUrl = CtripPayInit.getReturnUrl()
            } else {
                thirdModel.scheme = CtripPayInit.getAliScheme()
            }
            // The boolean or evaluates both comparisons. cmdCode is attached only for these two
            // brand ids and only when it is not empty.
            if ((payInfo.brandId.equals("WechatQuick", ignoreCase = true) or payInfo.brandId.equals("AlipayQuick", ignoreCase = true))
                    && !StringUtil.emptyOrNull(cacheBean.cmdCode)) {
                thirdModel.cmdCode = cacheBean.cmdCode
            }
            // The extend field always carries the WeChat app id, even when the Alipay channel was
            // chosen.
            thirdModel.extend = PayWechatUtil.getWechatAppid()
            thirdModel.supportCycleDeduct = payInfo.supportCycleDeduct
        }

        // 储存当前支付项的BrandId
        cacheBean.currentBrandId = thirdModel.brandId

        return thirdModel
    }

    /**
     * Returns "|6" when fingerprint pay is not opened. Once it is opened, the result is "|5" only
     * if the user will use it and the device supports it natively, and "|4" otherwise. The result
     * is never null.
     */
    private fun getForStatistics(cacheBean: FastPayCacheBean): String? {
        var forStatistics = "|6"
        if (cacheBean.accountInfoModel.hasOpenFingerPay) {
            forStatistics = if (cacheBean.willUseFingerPay && cacheBean.accountInfoModel.isNativeSupportFinger) "|5" else "|4"
        }
        return forStatistics
    }
}
