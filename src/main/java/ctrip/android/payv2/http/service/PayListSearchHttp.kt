/*
 * Fetches the payable order's payment options from the "paymentListSearch" service and unpacks the
 * response into one shared PaymentCacheBean. The flow runs sendRequest, then
 * subCallback.onSucceed, then parseOrderInfo, then handleIncrementDB, then the DBDowngradeHandle
 * text callback, and last parseData. parseData calls the private parse and build helpers in a
 * fixed order. Every helper reads and writes the same bean, and later helpers depend on fields
 * that earlier ones fill, such as bankListOfUsed, supportPayType and isNeedPrecisedToJiao. A head
 * code other than 100000, or a failed order parse, sends the raw response to the caller's callback
 * instead.
 */
package ctrip.android.payv2.http.service

import android.content.Context
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.db.PaymentDatabaseHandler
import ctrip.android.pay.business.increment.DBDowngradeHandle
import ctrip.android.pay.business.increment.IncrementDataCallback
import ctrip.android.pay.business.sms.SMSRule
import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel
import ctrip.android.pay.business.travelticket.TravelTicketTypeEnum
import ctrip.android.pay.business.travelticket.WalletPaymentViewModel
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.utils.PayCommonBussinessUtil
import ctrip.android.pay.business.viewmodel.ABTestInfo
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.AuthenticationUserInformationModel
import ctrip.android.pay.foundation.server.model.TagShowModel
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLocationUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PaySPUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.third.IPayUnionThird
import ctrip.android.pay.third.PayThirdFactory
import ctrip.android.payv2.R
import ctrip.android.payv2.bankcard.util.CardUtil
import ctrip.android.payv2.http.model.AuthenticationUserInfo
import ctrip.android.payv2.http.model.CreditDeduction
import ctrip.android.payv2.http.model.DigitalCurrency
import ctrip.android.payv2.http.model.DisplayInfo
import ctrip.android.payv2.http.model.FrontCashierInfo
import ctrip.android.payv2.http.model.MarkInfo
import ctrip.android.payv2.http.model.OrderInfo
import ctrip.android.payv2.http.model.OwnPayDisplayInfo
import ctrip.android.payv2.http.model.PayCatalogInfo
import ctrip.android.payv2.http.model.PaymentListSearchRequest
import ctrip.android.payv2.http.model.PaymentListSearchResponse
import ctrip.android.payv2.http.model.ThirdPartyInfo
import ctrip.android.payv2.http.model.WalletInfo
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.utils.PayTakeSendUtilV2
import ctrip.android.payv2.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.payv2.view.sdk.ordinarypay.PayInfoParser
import ctrip.android.payv2.view.utils.CreditCardTransHTTPUtil
import ctrip.android.payv2.view.utils.DiscountUtils
import ctrip.android.payv2.view.utils.PayCardStageUtils
import ctrip.android.payv2.view.utils.ThirdPayManager
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.android.payv2.view.viewmodel.thirdpay.DigitalCurrencyPayViewModel
import ctrip.android.payv2.view.viewmodel.thirdpay.ThirdPayExtendModel
import ctrip.android.payv2.view.viewmodel.thirdpay.ThirdPayViewModel
import ctrip.business.handle.PriceType
import ctrip.foundation.util.StringUtil

import ctrip.android.pay.foundation.viewmodel.TextItemModel
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * Holds no state of its own; everything it derives is written into the PaymentCacheBean passed in,
 * so two requests with different beans do not share results.
 */
object PayListSearchHttp {
    /**
     * Builds the request body from the bean, shows a loading view while the call runs, logs a
     * trace and sends the call. It returns without sending when the bean is null.
     */
    fun sendRequest(paymentCacheBean: PaymentCacheBean?, context: Context?, mainCallback: PayHttpCallback<PaymentListSearchResponse>) {
        // Runs before the null check, so the HTTP flag is set even when no request goes out.
        CtripPayInit.setHTTP(true)
        if (paymentCacheBean == null) return
        // The loading view only gets a fragment manager when the context is a FragmentActivity;
        // any other or null context passes null to PayLoading.
        val fragmentManager = (context as? FragmentActivity)?.supportFragmentManager
        val request = PayRequest.Builder()
            .setBodyData(getPaymentListSearchRequest(paymentCacheBean, context))
            .serviceCode("paymentListSearch")
            .responseClass(PaymentListSearchResponse::class.java)
            .setPayLoading(PayRequest.PayLoading(fragmentManager))
            .build()
        val orderStartTime = System.currentTimeMillis()
        // The order id, request id and business type are taken from the bean here, so
        // orderInfoModel.payOrderCommModel must already be populated before this call.
        PayUbtLogUtil.payLogTrace("o_pay_sendGetPayOrderInfo", paymentCacheBean.orderInfoModel.payOrderCommModel.orderId.toString(), "" + paymentCacheBean.orderInfoModel.payOrderCommModel.requestId, "" + paymentCacheBean.busType, "", "")
        // Both the caller's callback and the parsing callback are handed to the network client;
        // the parsing callback also forwards to mainCallback on the UI thread in its early-exit
        // branches.
        PayNetworkClient.sendRequest(request, mainCallback, subCallback(paymentCacheBean, mainCallback))
    }

    /**
     * Creates the callback that times the call, checks the response head and drives parsing; it
     * captures the bean and mainCallback so later steps can write to and report through them.
     */
    private fun subCallback(paymentCacheBean: PaymentCacheBean?, mainCallback: PayHttpCallback<PaymentListSearchResponse>) = object : PayHttpCallback<PaymentListSearchResponse> {
        // Set when the callback object is created, which happens inside sendRequest just before
        // sending, so the logged cost covers the network round trip.
        val startTime: Long = System.currentTimeMillis()

        override fun onSucceed(response: PaymentListSearchResponse?) {
            if (paymentCacheBean == null || response == null) return
            PayUbtLogUtil.payLogTraceTimeCost("o_pay_timecost_31100102_succeed", paymentCacheBean.orderInfoModel.payOrderCommModel.orderId.toString(), "" + paymentCacheBean.orderInfoModel.payOrderCommModel.requestId, "" + paymentCacheBean.busType, "" + (System.currentTimeMillis() - startTime))
            // Only code 100000 continues to parsing. A null code, or any other code, hands the
            // response back unchanged on the UI thread.
            if (response.head.code == null || response.head.code != 100000) {
                // Marks the bean only for head code 4. For example, code 4 sets isCRNPay true,
                // while null or 500 sets it false.
                paymentCacheBean.isCRNPay = response.head.code != null && response.head.code == 4
                ThreadUtils.runOnUiThread {
                    mainCallback.onSucceed(response)
                }
                return
            }
            // parseOrderInfo returns true when order data is missing or PayInfoParser rejects it;
            // the head code is then overwritten with -2 so the caller can tell a parse failure
            // from a server code.
            if (parseOrderInfo(paymentCacheBean, response.orderInfo)) {
                ThreadUtils.runOnUiThread {
                    response.head.code = -2
                    mainCallback.onSucceed(response)
                }
                return
            }
            // Only reached for head code 100000 with a usable order; the rest of the parsing
            // continues asynchronously through the text-version callback.
            handleIncrementDB(response, paymentCacheBean)

        }

        // Only records the elapsed time; nothing is written to the bean and mainCallback is not
        // called from here.
        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>?>?) {
            if (paymentCacheBean == null) return
            PayUbtLogUtil.payLogTraceTimeCost("o_pay_timecost_31100102_failed", paymentCacheBean.orderInfoModel.payOrderCommModel.orderId.toString(), "" + paymentCacheBean.orderInfoModel.payOrderCommModel.requestId, "" + paymentCacheBean.busType, "" + (System.currentTimeMillis() - startTime))
        }
    }

    /**
     * Loads the extend key/value pairs, then asks DBDowngradeHandle for the text list matching the
     * server's dataVersion before running parseData. It does nothing if either argument is null.
     */
    fun handleIncrementDB(response: PaymentListSearchResponse?, paymentCacheBean: PaymentCacheBean?) {
        if (null == response || null == paymentCacheBean) {
            return
        }
        // 初始化PaymentDatabaseHandler
        PaymentDatabaseHandler.getInstance().upgradeDatabase(CtripPayInit.application)
        // Replaces bean.extend with the response's pairs; parseExtend later reads its "abTest"
        // entry, so this must run before parseData.
        paymentCacheBean.extend = PayCommonBussinessUtil.keyValueItemListToMap(response.extend)
        // A missing "dataVersion" key becomes an empty string, so DBDowngradeHandle always gets a
        // non-null version.
        var dataVersion = paymentCacheBean.extend.get("dataVersion")
        if (dataVersion == null) {
            dataVersion = ""
        }
        // Parsing resumes in callback(). When and on which thread it is invoked is up to
        // DBDowngradeHandle.textsHandle.
        DBDowngradeHandle(dataVersion, object : IncrementDataCallback {
            override fun callback(datasList: ArrayList<TextItemModel>?) {
                // With a null or empty list the dev trace is logged and parseData never runs, so
                // the bean keeps only the order fields set by parseOrderInfo.
                if (CommonUtil.isListEmpty(datasList)) {
                    PayLogUtil.payLogDevTrace("o_pay_ordinary_datasList_empty")
                    return
                }
                if (!datasList.isNullOrEmpty()) {
                    paymentCacheBean.textList = datasList
                }
                // The textList set just above is what parseText reads through
                // getStringFromTextList.
                PayListSearchHttp.parseData(paymentCacheBean, response)
            }

        }).textsHandle()
    }

    /**
     * Fills the bean from the response in an order that matters. parseText resets supportPayType
     * to 0 before parsePayCatalogInfo and parseDisplayInfo OR bits into it. parsePayCatalogInfo
     * fills bankListOfUsed before setPayRestrict and parseOwnPayDisplayInfo read it.
     * parseMerchantAttributes sets isNeedPrecisedToJiao before parseWalletData builds ticket
     * models with it.
     */
    internal fun parseData(paymentCacheBean: PaymentCacheBean, response: PaymentListSearchResponse) {
        parseExtend(paymentCacheBean, response.merchantAttributes)
        this.parseText(paymentCacheBean)
        this.parseFrontCashierInfo(paymentCacheBean, response.frontCashierInfo)
        this.parsePayCatalogInfo(paymentCacheBean, response?.payCatalogInfo)
        // Runs after parsePayCatalogInfo because it looks up the restricted card in
        // bankListOfUsed.
        setPayRestrict(paymentCacheBean, response.payCatalogInfo)

        this.parseDiscount(paymentCacheBean, response)
        this.parseDisplayInfo(paymentCacheBean, response.displayInfo)
        this.parseMerchantAttributes(paymentCacheBean, response.merchantAttributes)
        // Passes null when payCatalogInfo is missing, which parseWalletData treats as no wallet
        // data.
        this.parseWalletData(paymentCacheBean, response.payCatalogInfo?.walletInfo)
        this.parseTripPointInfo(paymentCacheBean, response.payCatalogInfo?.creditDeduction)
        this.parseCardInstallment(paymentCacheBean, response.displayInfo)
        this.parseAuthenticationUser(paymentCacheBean, response.authenticationUserInfo)
        parseUserInfo(paymentCacheBean, response.userInfoSaveAttributes)
    }

    /**
     * Turns each positive attribute number n into bit n-1 of userInfoSaveFlag and adds it. For
     * example, ["1","3"] gives 1 + 4 = 5. Zero or negative values are skipped, a duplicate adds
     * its bit a second time, and a non-numeric string makes toInt throw.
     */
    private fun parseUserInfo(paymentCacheBean: PaymentCacheBean?, userInfoSaveAtt: List<String>?) {
        if (CommonUtil.isListEmpty(userInfoSaveAtt)) return
        // The flag is only reset when the list is non-empty; with an empty or null list the
        // previous value stays.
        paymentCacheBean?.userInfoSaveFlag = 0
        userInfoSaveAtt?.forEach { att ->
            if (att?.toInt() ?: 0 > 0) {
                val flag = 1 shl (att?.toInt()?.minus(1)
                        ?: 0)
                paymentCacheBean?.userInfoSaveFlag = paymentCacheBean?.userInfoSaveFlag!! + flag
            }
        }
    }

    /**
     * Copies name, id type and id number into a new model, defaulting to "" and 0 when they are
     * null. A null argument leaves the bean's authenticationUser untouched.
     */
    private fun parseAuthenticationUser(paymentCacheBean: PaymentCacheBean?, authenUserInfo: AuthenticationUserInfo?) {
        authenUserInfo ?: return
        paymentCacheBean?.authenticationUser = AuthenticationUserInformationModel().apply {
            authenticationName = authenUserInfo.name ?: ""
            idType = authenUserInfo.idType ?: 0
            idNum = authenUserInfo.idNum ?: ""
        }
    }

    /**
     * Rebuilds the bean's installment list from the cardInstallmentRuleList of every displayed pay
     * way, converted by PayCardStageUtils. It also copies the selected-installment tip and status.
     */
    private fun parseCardInstallment(paymentCacheBean: PaymentCacheBean?, displayInfo: DisplayInfo?) {
        // Cleared first so repeated parsing does not duplicate rules; pay ways with no rule list
        // add nothing.
        paymentCacheBean?.cardInstallmentList?.clear()
        displayInfo?.ownPayDisplayInfo?.displayPayways?.forEach {
            paymentCacheBean?.cardInstallmentList?.apply {
                addAll(
                        (it?.cardInstallmentRuleList?.map {
                            PayCardStageUtils.transformCardInstallmentRule(it)
                        } ?: ArrayList()))
            }
        }
        paymentCacheBean?.selectedInstallmentTip = displayInfo?.selectedInstallmentTip ?: ""
        // -1 is stored when displayInfo or its status is null, and "" when the tip is missing.
        paymentCacheBean?.selectedInstallmentStatus = displayInfo?.selectedInstallmentStatus ?: -1
    }

    /**
     * Fills text-driven settings from the text list and the tips. It also resets supportPayType,
     * so it must run before any step that ORs bits into that mask.
     */
    private fun parseText(cardCacheBean: PaymentCacheBean) {
        // Only a task that implements IPayUnionThird has its init-info session cancelled; any
        // other task type is left alone.
        PayThirdFactory.createPayThirdTask("UnionPayTask").apply {
            if (this is IPayUnionThird) {
                cancelInitInfoSession()
            }
        }
        cardCacheBean.phoneRegularExpression = cardCacheBean.getStringFromTextList("31000101-33")

        cardCacheBean.thirdPayRepeatSubmitContent = cardCacheBean.getStringFromTextList("31000101-32")
        // An empty or missing server text falls back to the bundled resubmit tip, so this field is
        // never left empty.
        if (TextUtils.isEmpty(cardCacheBean.thirdPayRepeatSubmitContent))
            cardCacheBean.thirdPayRepeatSubmitContent = PayResourcesUtil.getString(R.string.payV2_third_resubmit_tip)
        cardCacheBean.creditVerifyCodeRule = SMSRule.getSmsRule(cardCacheBean.getStringFromTextList("31000101-30"))
        cardCacheBean.ristControlVerifyCodeRule = SMSRule.getSmsRule(cardCacheBean.getStringFromTextList("31000101-31"))
        var SupportPayText = 0
        // Starts the support mask at 0; buildPayTakeSpend later ORs 0x200 and
        // parseOwnPayDisplayInfo ORs 2 into it.
        cardCacheBean.supportPayType = SupportPayText
        cardCacheBean.creditCardActivityTitle = cardCacheBean.getTextFromTips("24")
        cardCacheBean.creditCardActivityContent = cardCacheBean.getTextFromTips("25")
        cardCacheBean.debitCardActivityTitle = cardCacheBean.getTextFromTips("26")
        cardCacheBean.debitCardActivityContent = cardCacheBean.getTextFromTips("27")
        cardCacheBean.baiduWalletDisplayContent = cardCacheBean.getTextFromTips("40")
        cardCacheBean.takeSpendViewModel.takeSpendActivityContent = cardCacheBean.getTextFromTips("41")
        cardCacheBean.takeSpendViewModel.takeSpendActivityTitle = cardCacheBean.getTextFromTips("42")
    }

    /**
     * Reads the "abTest" JSON from bean.extend, stores the parsed ABTestInfo on the bean and in
     * PayABTest, then applies the debug AB info. The merchantAttributes argument is not read here.
     */
    private fun parseExtend(paymentCacheBean: PaymentCacheBean, merchantAttributes: List<String>?) {
        try {
            val abTest = paymentCacheBean.extend?.get("abTest")
            if (!StringUtil.emptyOrNull(abTest)) {
                val abTestInfo = JSON.parseObject(abTest, ABTestInfo::class.java)
                paymentCacheBean.abTestInfo = abTestInfo
                PayABTest.setAbTestInfo(abTestInfo)
            }
        } catch (e: Exception) {
            // A malformed abTest string is logged and ignored, leaving the bean's previous
            // abTestInfo in place.
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_abTestInfo_parse_error")
            e.printStackTrace()
        }
        // Runs whether or not parsing succeeded or an abTest value existed.
        PayABTest.initDebugABInfo()
    }

    /**
     * Decides whether the front cashier is shown and applies its risk phone number and policy. It
     * returns early when the info, its policy or its status list is missing.
     */
    private fun parseFrontCashierInfo(paymentCacheBean: PaymentCacheBean, frontCashierInfo: FrontCashierInfo?) {
        if (frontCashierInfo == null || frontCashierInfo?.policy == null || CommonUtil.isListEmpty(frontCashierInfo.status)) {
            return
        }
        val isOnFrontHome = PaySPUtil.getInfoInPaySP("frontHomeFragment", false)
        // A stored "frontHomeFragment" flag forces front-cashier mode and skips the phone number
        // and validatePolicy updates below.
        if (isOnFrontHome == true) {
            paymentCacheBean.isFrontCashier = true
        } else {
            // Front-cashier mode is on only when the status list contains "1". For example,
            // ["1","2"] gives true and ["2"] gives false.
            paymentCacheBean.isFrontCashier = frontCashierInfo.status.contains("1")
            paymentCacheBean.riskVerifyViewModel?.run {
                setRiskShowPhoneNumber(frontCashierInfo.phoneNum)
            }
            paymentCacheBean.validatePolicy = (frontCashierInfo?.policy).toInt()
        }
    }

    /**
     * Copies display texts, tips and flags, then delegates own-pay and third-party display
     * building. A null displayInfo leaves every related bean field unchanged.
     */
    private fun parseDisplayInfo(paymentCacheBean: PaymentCacheBean, displayInfo: DisplayInfo?) {
        displayInfo ?: return
        paymentCacheBean.ctripQuickPayAgreementTitle = displayInfo?.quickPayAgreementTitle
        paymentCacheBean.tips = PayCommonBussinessUtil.keyValueItemListToMap(displayInfo?.tips)
        paymentCacheBean.thirdPaySupportBottomDiscount = displayInfo.thirdPayBottomDiscount
        paymentCacheBean.selectPaytypeOfTripPointModel = displayInfo.selectPayTypeOfTripPoint
        // Runs after parsePayCatalogInfo has filled bankListOfUsed, which parseOwnPayDisplayInfo
        // checks when setting bit 2.
        parseOwnPayDisplayInfo(paymentCacheBean, displayInfo.ownPayDisplayInfo)
        ThirdPayManager.buildThirdDisplayInfo(paymentCacheBean, displayInfo.thirdPartyDisplayInfoList)
        paymentCacheBean.bankPaymentDisplay = displayInfo?.bankPaymentDisplay ?: ""
        paymentCacheBean.bankPaymentTip = displayInfo?.bankPaymentTip ?: ""
        paymentCacheBean.showWalletUseReminder = displayInfo.ownPayDisplayInfo?.showWalletUseReminder
                ?: false
    }

    /**
     * Loads used bank cards, take-spend, third-party, cash, guarantee and digital-currency data
     * from the catalog. Only a null bean stops it; a null catalog still sets bankListOfUsed from a
     * null list.
     */
    private fun parsePayCatalogInfo(cacheBean: PaymentCacheBean?, payCatalogInfo: PayCatalogInfo?) {
        cacheBean ?: return
        // The safe cast gives null when bankCardList is null or is not an ArrayList, and that null
        // is what getBankCardItemModels receives.
        cacheBean.bankListOfUsed = CreditCardTransHTTPUtil.getBankCardItemModels(payCatalogInfo?.bankCardList as? ArrayList)
        buildPayTakeSpend(cacheBean, payCatalogInfo)
        buildThirdPayInfo(cacheBean, payCatalogInfo?.thirdPartyList)
        payCatalogInfo?.cashInfoList?.apply {
            if (!isNullOrEmpty()) {
                // Only the first cash entry is kept, as a clone; later entries are ignored. The
                // guarantee list below is handled the same way.
                cacheBean.cashInfoModel = get(0)?.clone()
            }
        }
        payCatalogInfo?.guaranteeInfoList?.apply {
            if (!isNullOrEmpty()) {
                cacheBean.guaranteeInfoModel = get(0)?.clone()
            }
        }
        buildDigitalCurrency(cacheBean, payCatalogInfo?.digitalCurrency)
    }

    /**
     * Builds the gift-card ticket list from the wallet's pay infos, records the available wallet
     * balance, then recomputes the ticket total. Null or empty wallet data returns before anything
     * is changed.
     */
    private fun parseWalletData(cacheBean: PaymentCacheBean?, wallet: WalletInfo?) {
        if (wallet?.ctripPayInfoList.isNullOrEmpty()) return
        cacheBean?.apply {
            val list = ArrayList<TravelTicketPaymentModel>()
            // The wallet total is zeroed first, so it stays 0 unless an available type-5 entry
            // sets it below.
            cacheBean.giftCardViewPageModel?.walletMoneyOfTotal?.priceValue = 0L
            wallet?.ctripPayInfoList?.forEach {
                // Types 1 and 2 become ticket models and type 5 becomes a wallet model; any other
                // type is dropped. All of them take the precision flag from
                // parseMerchantAttributes.
                if (it.type == 1 || it.type == 2) {
                    list.add(TravelTicketPaymentModel().also { model ->
                        model.setUpWithModelV2(it, cacheBean.isNeedPrecisedToJiao)
                    })
                } else if (it?.type == 5) {
                    list.add(WalletPaymentViewModel().also { model ->
                        model.setUpWithProtoModelV2(it, cacheBean.isNeedPrecisedToJiao)
                        // When more than one available type-5 entry exists, the last one's amount
                        // wins.
                        if (model.mIsAvailable) {
                            cacheBean.giftCardViewPageModel?.run {
                                walletMoneyOfTotal = PriceType(model.availableAmount.priceValue)
                            }
                        }
                    })
                }
            }
            cacheBean.giftCardViewPageModel?.run {
                // Replaces the previous ticket list rather than appending to it.
                travelTicketList = list
            }
        }
        // Runs after the list is replaced so the total reflects only this response.
        reCalcTicketTotalAmount(cacheBean)
    }

    /**
     * Stores the point-deduction info only when its brandId is non-empty; otherwise the bean's
     * previous value stays.
     */
    private fun parseTripPointInfo(cacheBean: PaymentCacheBean?, pointInfo: CreditDeduction?) {
        cacheBean ?: return
        pointInfo ?: return
        pointInfo.brandId?.takeIf { !pointInfo.brandId.isNullOrEmpty() }?.apply {
            cacheBean.payTripPointInfo.infoModelV2 = pointInfo
        }
    }

    /**
     * Sets boolean options on the bean from which codes appear in the merchant attribute list; a
     * null list makes every flag false.
     */
    private fun parseMerchantAttributes(cacheBean: PaymentCacheBean?, attr: MutableList<String>?) {
        cacheBean ?: return
        // Code "1" drives both the gift-card model's precision and the bean's
        // isNeedPrecisedToJiao, and parseWalletData uses the latter when building ticket models.
        cacheBean.giftCardViewPageModel?.setNeedPrecisedToJiao(attr?.contains("1") ?: false)
        cacheBean.isNeedPrecisedToJiao = attr?.contains("1") ?: false
        cacheBean.isCreditCardMore = attr?.contains("4") ?: false
        cacheBean.isDebitCardMore = attr?.contains("5") ?: false
        cacheBean.isCouponSelected = attr?.contains("10") ?: false
        cacheBean.isSupportWalletBindCard = attr?.contains("11") ?: false
        cacheBean.isNotSupportNewBindCard = attr?.contains("12") ?: false
    }

    /**
     * Sums the available amounts of available tickets whose type is X or Y into
     * travelMoneyOfTotal. For example, available X 3000, available Y 2000 and unavailable X 1000
     * give 5000; the total is reset to 0 first.
     */
    private fun reCalcTicketTotalAmount(cacheBean: PaymentCacheBean?) {
        cacheBean?.apply {
            giftCardViewPageModel.travelMoneyOfTotal.priceValue = 0
            for (model in giftCardViewPageModel.travelTicketList) {
                if (model.mIsAvailable && (model.ticketType == TravelTicketTypeEnum.X || model.ticketType == TravelTicketTypeEnum.Y)) {
                    giftCardViewPageModel.travelMoneyOfTotal.priceValue += model.availableAmount.priceValue
                }
            }
        }
    }

    /**
     * Stores the digital-currency info and appends one view model per brand to
     * digitalCurrencyModel. A null input or an empty brand list changes nothing.
     */
    private fun buildDigitalCurrency(cacheBean: PaymentCacheBean, digitalCurrency: DigitalCurrency?) {
        digitalCurrency?.apply {
            // Inside the apply block this return leaves buildDigitalCurrency itself, not only the
            // block.
            if (brandList.isNullOrEmpty()) return
            cacheBean.digitalCurrencyViewModel.digitalCurrencyInformationModel = digitalCurrency
            digitalCurrency.brandList.forEach { info ->
                var digitalCurrencyPayViewModel = DigitalCurrencyPayViewModel()
                digitalCurrencyPayViewModel.name = info.name
                if (!TextUtils.isEmpty(info.thirdExtend)) {
                    // A thirdExtend string that fails to parse is swallowed, and extendModel keeps
                    // its default.
                    runCatching {
                        digitalCurrencyPayViewModel.extendModel = JSON.parseObject(info.thirdExtend, ThirdPayExtendModel::class.java)
                    }
                }
                digitalCurrencyPayViewModel.brandId = info.brandId
                // A brand is under maintenance when its status contains "3". Its maintain text is
                // switchTxt only then, and only if that text is not blank; otherwise it is "".
                digitalCurrencyPayViewModel.isMaintain = info.status?.contains("3") ?: false
                digitalCurrencyPayViewModel.maintainText = if (digitalCurrencyPayViewModel.isMaintain && !info.switchTxt.isNullOrBlank()) info.switchTxt else ""
                digitalCurrencyPayViewModel.tag = 40
                digitalCurrencyPayViewModel.infoModel = info.clone()
                cacheBean.digitalCurrencyModel.add(digitalCurrencyPayViewModel)
            }
        }
    }

    /**
     * Appends one ThirdPayViewModel per third-party entry, holding a clone of the entry. The list
     * is not cleared here, so each call adds to what is already there.
     */
    private fun buildThirdPayInfo(cacheBean: PaymentCacheBean, thirdPartyList: List<ThirdPartyInfo>?) {
        thirdPartyList?.forEach { info ->
            var viewModel = ThirdPayViewModel().apply {
                infoModel = info.clone()
                brandId = info.brandId
                // Flags the entry as UnionPay when its attach attributes contain "8".
                isUnionPay = info.attachAttributes.contains("8")
            }
            cacheBean.thirdPayViewModels.add(viewModel)
        }
    }

    /**
     * Configures the take-spend option from the first finance pay-way entry and ORs 0x200 into
     * supportPayType when it is shown. A null or empty list returns without changes.
     */
    private fun buildPayTakeSpend(mCacheBean: PaymentCacheBean, payCatalogInfo: PayCatalogInfo?) {
        payCatalogInfo?.financeExtendPayWayInfoList?.apply {
            if (isNullOrEmpty()) return
            // Only the first entry is used; later entries are ignored.
            mCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel = get(0)
            // Reads mainOrderAmount, which parseOrderInfo sets before parseData runs, together
            // with the gift card's still-to-pay amount.
            mCacheBean.takeSpendViewModel.info = PayTakeSendUtilV2.buildTakeSpendViewModel(mCacheBean.giftCardViewPageModel.stillNeedToPay.priceValue, mCacheBean.orderInfoModel.mainOrderAmount.priceValue, mCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel)
            // The switch flag is true when the status contains "3". Only then is
            // takeSpendSwitchText written, and it falls back to "" when switchTxt is empty.
            mCacheBean.isTakeSpendSwitch = mCacheBean.takeSpendViewModel?.financeExtendPayWayInformationModel?.status?.contains("3")
                    ?: false
            if (mCacheBean.isTakeSpendSwitch) {
                mCacheBean.takeSpendSwitchText = mCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel.switchTxt.let { switch -> if (TextUtils.isEmpty(switch)) "" else (mCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel.switchTxt) }
            }
            mCacheBean.takeSpendViewModel.canActivate = mCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel?.status?.contains("11")
                    ?: false
            mCacheBean.stageInfoModel.realSource = get(0).realSource
            // For example, a mask of 0 becomes 0x200 (512); if parseOwnPayDisplayInfo later adds
            // bit 2 it becomes 514.
            if (mCacheBean.takeSpendViewModel.isTakeSpendShow()) {
                // 支持拿去花
                mCacheBean.supportPayType = mCacheBean.supportPayType or 0x200
            }
        }
    }

    /**
     * Derives own-payment support, the default pay choice and per-category display data from the
     * displayed pay ways. It returns at once only when the bean is null.
     */
    private fun parseOwnPayDisplayInfo(cacheBean: PaymentCacheBean?, ownPayDisplayInfo: OwnPayDisplayInfo?) {
        cacheBean ?: return
        // supportPaySelf is true when at least one displayed pay way has category "BankCard".
        cacheBean.supportPaySelf = !CommonUtil.isListEmpty(ownPayDisplayInfo?.displayPayways?.filter {
            it.category == "BankCard"
        })
        // Bit 2 depends on cards already loaded by parsePayCatalogInfo, not on the display list.
        if (cacheBean.bankListOfUsed.size > 0) {
            cacheBean.supportPayType = cacheBean.supportPayType or 2
        }
        cacheBean.showLittleRedDot = ownPayDisplayInfo?.showLittleRedDot ?: false
        ownPayDisplayInfo?.displayPayways?.forEach { displayPayWay ->
            displayPayWay?.takeIf { it.isSelected() }?.apply {
                // Only selected pay ways set defaultPayInfo, so if several are selected the last
                // one processed wins; unknown categories leave it unchanged.
                when (this.category) {
                    "BankCard" -> {
                        cacheBean.defaultPayInfo = PayInfoModel(2, CardUtil.getUesrCard(cacheBean, cardInfoId), brandId).apply {
                            // A selected bank card with a card id gets click type 1. Without an id
                            // it gets 7 when installment rules exist, or 6 when they do not.
                            clickPayType = if (cardInfoId.isNullOrBlank()) {
                                if (!CommonUtil.isListEmpty(cardInstallmentRuleList)) {
                                    7
                                } else {
                                    6
                                }
                            } else {
                                1
                            }
                        }
                    }
                    "Appoint" -> {
                        cacheBean.defaultPayInfo = PayInfoModel(262144, null, brandId).apply {
                            clickPayType = 4
                        }
                    }
                    "CreditPay" -> {
                        cacheBean.defaultPayInfo = PayInfoModel(512, null, brandId)
                    }
                    else -> {

                    }
                }
            }

            // This second pass runs for every pay way, selected or not, and fills each category's
            // own display data.
            when (displayPayWay?.category) {
                "BankCard" -> {
                    cacheBean.bankListOfOwn.add(CardUtil.getUesrCard(cacheBean, displayPayWay.cardInfoId)?.apply {
                        displayPayway = displayPayWay
                    })
                }

                "CtripWallet" -> {
                    // 没有礼品卡数据，直接返回
                    cacheBean.giftCardViewPageModel ?: return@forEach
                    // return@forEach above skips only the current pay way when the gift-card model
                    // is null; the loop continues.
                    cacheBean.giftCardViewPageModel.setWalletDisplayInfo(displayPayWay)
                }

                "CreditPay" -> {
                    // The tag text and url come from the key and value of tagShowInfo; both are
                    // null when that info is missing.
                    cacheBean.takeSpendViewModel.run {
                        tagShowModel = TagShowModel().also {
                            it.text = displayPayWay.tagShowInfo?.key
                            it.url = displayPayWay.tagShowInfo?.value
                        }
                        selectedTip = displayPayWay.selectedTip
                        cashBalance = displayPayWay.cashBalance
                    }
                }

                "CreditDeduction" -> {
                    //积分抵扣信息为空，直接返回
                    cacheBean.payTripPointInfo ?: return@forEach
                    // Skipped for this pay way alone when payTripPointInfo is null.
                    cacheBean.payTripPointInfo.setTagShowModel(TagShowModel().also {
                        it.text = displayPayWay.tagShowInfo?.key
                        it.url = displayPayWay.tagShowInfo?.value
                    })

                }

                "Appoint" -> {
                    // An "Appoint" way adds its card to the own-card list like "BankCard" does,
                    // and also records itself as the selected discount and marks a new-card coupon
                    // as selected.
                    cacheBean.bankListOfOwn.add(
                            CardUtil.getUesrCard(cacheBean, displayPayWay.cardInfoId)?.apply {
                                displayPayway = displayPayWay
                            }
                    )
                    cacheBean.buSelectedDiscountModel = displayPayWay
                    cacheBean.isCouponSelectedNewCard = true
                }
            }
        }
    }

    /**
     * Hands all discount setup for the response to DiscountUtils.
     */
    private fun parseDiscount(cacheBean: PaymentCacheBean, response: PaymentListSearchResponse) {
        DiscountUtils.initDiscount(cacheBean, response)
    }

    /**
     * Copies order amount, currency, titles, timeout, validity and pay mode into the bean. Returns
     * true when anything needed is missing or rejected, and false when parsing succeeded.
     */
    internal fun parseOrderInfo(paymentCacheBean: PaymentCacheBean?, orderInfo: OrderInfo?): Boolean {
        paymentCacheBean ?: return true
        orderInfo ?: return true
        // A true result from PayInfoParser stops here, before any order field below is written.
        if (PayInfoParser.payOrderInfoParser(paymentCacheBean, orderInfo.payOrderInfo)) return true
        paymentCacheBean.useEType = (orderInfo.payType).toInt()
        // The amount passes through PayAmountUtils.formatY2F before being wrapped, so
        // mainOrderAmount holds that converted value, not the raw orderAmount.
        paymentCacheBean.orderInfoModel.mainOrderAmount = PriceType(PayAmountUtils.formatY2F(orderInfo.orderAmount))
        paymentCacheBean.orderInfoModel.mainCurrency = orderInfo.orderCurrency
        paymentCacheBean.orderInfoModel.orderTitle = orderInfo.orderTitle
        paymentCacheBean.orderInfoModel.orderDesc = orderInfo.orderSubTitle
        paymentCacheBean.timeout = orderInfo?.submitTimeOut ?: 0
        paymentCacheBean.orderValidity = orderInfo?.orderValidity ?: 0
        // Rapid cashier mode is on only for the exact pay mode "LOAN_PAY_FAST".
        paymentCacheBean.isRapidCashier = "LOAN_PAY_FAST" == orderInfo.payMode
        return false
    }

    /**
     * Sets the restriction flags from the bean's white or black payment-way lists. A whitelist
     * takes precedence over a blacklist. Neither flag is cleared when both lists are empty.
     */
    private fun setPayRestrict(paymentCacheBean: PaymentCacheBean, payCatalogInfo: PayCatalogInfo?) {
        val payRestrictModel = paymentCacheBean.payRestrictModel
        if (payRestrictModel.whitePaymentWayIDList != null && payRestrictModel.whitePaymentWayIDList.size > 0) {
            paymentCacheBean.isPayRestrict = true
            // With exactly one whitelisted way, payRestrictCard becomes the used card whose
            // brandId matches it; if several match, the last one wins, and with none it keeps its
            // previous value.
            if (payRestrictModel.whitePaymentWayIDList.size == 1) {
                paymentCacheBean.bankListOfUsed.forEach {
                    if (it.bankCardInfo.brandId == payRestrictModel.whitePaymentWayIDList.get(0).whitePaymentWayID) {
                        paymentCacheBean.payRestrictCard = it
                    }
                }
            }
        } else if (payRestrictModel.blackPaymentWayIDList != null && payRestrictModel.blackPaymentWayIDList.size > 0) {
            // Reached only when the whitelist is null or empty and the blacklist is not.
            paymentCacheBean.isPayRestrict = true
            paymentCacheBean.isPayRestrictBlack = true
        }
    }

    /**
     * Builds the request body from the bean's pay token, the client mark info and the location
     * list. Returns null only when the bean is null.
     */
    private fun getPaymentListSearchRequest(paymentCacheBean: PaymentCacheBean?, context: Context?): PaymentListSearchRequest? {
        paymentCacheBean ?: return null
        val request = PaymentListSearchRequest().apply {
            // A missing token becomes "", so the field is never null.
            payToken = paymentCacheBean?.orderInfoModel?.payOrderCommModel?.payToken ?: ""
            markInfo = getMarkInfo(paymentCacheBean?.stageCount, context)
            coordinateList = PayLocationUtil.getCoordinateList()
        }
        return request
    }

    /**
     * Lists the supported pay infos for the given stage count and context, and the user-source
     * marks.
     */
    private fun getMarkInfo(stageCount: Int?, context: Context?): MarkInfo {
        return MarkInfo().apply {
            val userFrom = mutableListOf<String>()
            // userFrom holds "10" only when a WeChat mark is present; otherwise an empty list is
            // sent.
            if (PayWechatUtil.hasWeChatMark()) {
                userFrom.add("10")
            }
            this.userFrom = userFrom
            supportPayInfos = OrdinaryPayUtil.getSupportPayInfos(stageCount, context)
        }

    }

}
