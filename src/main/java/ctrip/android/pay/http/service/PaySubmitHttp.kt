/*
 * Builds and sends the "submitPayment" request for whatever mix of payment methods the user has
 * picked. sendSubmit first clears result fields on PaymentCacheBean, then asks buildPayTypes for
 * the pay-type list. buildPaymentMethodInfo reads that list and the order flags to call the
 * per-method builders, which each return a list or null. Amounts for most builders come from
 * getPayAmount, so they reflect deductions already applied to the order. The request goes to
 * PayNetworkClient with two callbacks: one turns response codes into success or failure for the
 * caller, and the other feeds PaymentSubmitResponseHandler.
 */
package ctrip.android.pay.http.service

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPException
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.util.PayCardUtil
import ctrip.android.pay.business.http.model.RouterInfo
import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.http.PayRequest.PayLoading
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.http.model.BillingAddress
import ctrip.android.pay.http.model.CardInfo
import ctrip.android.pay.http.model.CreditDeductionInfo
import ctrip.android.pay.http.model.DigitalCurrencyInfo
import ctrip.android.pay.http.model.FncExPayWayInfo
import ctrip.android.pay.http.model.LargeRemittanceInfo
import ctrip.android.pay.http.model.PayTypeDefine
import ctrip.android.pay.http.model.PaymentMethodInfo
import ctrip.android.pay.http.model.StageInfo
import ctrip.android.pay.http.model.SubmitCashInfo
import ctrip.android.pay.http.model.SubmitGuaranteeInfo
import ctrip.android.pay.http.model.SubmitPaymentRequest
import ctrip.android.pay.http.model.SubmitPaymentResponse
import ctrip.android.pay.http.model.ThirdPayInfo
import ctrip.android.pay.http.model.TokenPaymentInfo
import ctrip.android.pay.http.model.WalletInfoModel
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.submit.PayOrderSubmitModel
import ctrip.android.pay.utils.PayWriteLogError
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.sdk.ordinarypay.PaymentSubmitResponseHandler
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils
import ctrip.android.pay.view.utils.PayCardStageUtils
import ctrip.android.pay.view.viewmodel.thirdpay.ThirdPayViewModel
import ctrip.business.handle.PriceType

import org.json.JSONObject

/**
 * description: 提交支付
 */
object PaySubmitHttp {

    /**
     * Entry point for a payment submit. It resets the cache's error state and payNo, builds the
     * request body and extend flags, and reuses a cached vChainToken when its key still matches
     * the selection. It then picks a loading indicator and sends the request. The caller's
     * callback sees onSucceed only for head codes 100000 or 12. Every other outcome reaches
     * onFailed. orderSubmitModel must be an OrderSubmitPaymentModel or null, because it is cast to
     * that type below.
     */
    fun sendSubmit(cacheBean: PaymentCacheBean?, orderSubmitModel: PayOrderSubmitModel?,
                   callback: PayHttpCallback<SubmitPaymentResponse>?, fragmentActivity: FragmentActivity? = null,
                   showDefaultLoading: Boolean = false, isResubmit: Boolean = false) {
        // 清除缓存的数据
        cacheBean?.errorCode = 0
        cacheBean?.errorMessage = ""
        cacheBean?.notifyOptType = 0
        cacheBean?.rcErrorType = 0

        // The previous payNo is read before being cleared so that a resubmit can send it again;
        // with a null cacheBean it is the empty string.
        val oldPaynNo = cacheBean?.payNo ?: ""
        cacheBean?.payNo = ""
        cacheBean?.jsonExtend = ""

        // Inside this apply, payTypes refers to the field just assigned, so buildPaymentMethodInfo
        // sees the list buildPayTypes produced.
        val data = SubmitPaymentRequest().apply {
            payToken = cacheBean?.orderInfoModel?.payOrderCommModel?.payToken
            // Null when orderSubmitModel is null, which in turn makes paymentMethodInfo null.
            payTypes = buildPayTypes(cacheBean, orderSubmitModel)
            paymentMethodInfo = buildPaymentMethodInfo(cacheBean, orderSubmitModel, payTypes)
            riskAndPwdInfos = cacheBean?.riskVerifyViewModel?.riskAndPwdInfos
            srvToken = ""
        }

        // Flags collected here are serialized into data.extend as one JSON object.
        val extendMap = hashMapOf<String, Any>()
        // The old payNo and notifyContinue=1 are sent only together. A resubmit with no stored
        // payNo goes out as a fresh submit.
        if (isResubmit && oldPaynNo.isNotEmpty()) {
            data.payNo = oldPaynNo
            extendMap["notifyContinue"] = 1
        }

        // A fingerprint-capable device always adds fingerPrintType=0. A resubmit on such a device
        // therefore sends an object with both notifyContinue and fingerPrintType. With neither
        // flag present, extend is the empty string rather than "{}".
        data.extend = if(FingerPassUtil.isDeviceSupportFinger(fragmentActivity)) {
            extendMap["fingerPrintType"] = 0
            JSON.toJSONString(extendMap)
        } else if (extendMap.isNotEmpty()) {
            JSON.toJSONString(extendMap)
        } else ""

        // Taken before the request is built so the handler can measure elapsed time from here on
        // success.
        val startTime = System.currentTimeMillis()

        // Created before sending because it supplies the vChainToken key check below and is the
        // target of responseHandlerCallback.
        val submitResponseHandler = PaymentSubmitResponseHandler(
                orderSubmitModel as OrderSubmitPaymentModel?,
                cacheBean)
        // vChainToken is a pair of key and token. The token is attached only when its key equals
        // the handler's key for the current selectPayInfo. Otherwise the pair is dropped from the
        // cache so it cannot be matched on a later submit.
        if (cacheBean != null) {
            val vChainToken = cacheBean.vChainToken
            if (vChainToken != null) {
                if (vChainToken.first == submitResponseHandler.getVChainKey(cacheBean.selectPayInfo)) {
                    data.vChainToken = vChainToken.second
                } else {
                    cacheBean.vChainToken = null
                }
            }
        }
        // Timeout is the cache's value in milliseconds, or 30 000 ms when the cache or its timeout
        // is null.
        val request = PayRequest.Builder().setBodyData(data)
                .serviceCode("submitPayment")
                .setTimeOut(cacheBean?.timeout?.toLong() ?: 30 * 1000L)
                .apply {
                    // Without showDefaultLoading, the loader depends on the selected pay type.
                    // Every branch uses the activity's fragment manager, falling back to
                    // CtripPayInit's current activity.
                    if (!showDefaultLoading) {
                        when {
                            // A selection carrying flag 2 together with a selected credit card
                            // takes the card loaders. A missing selection uses -1.
                            PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: -1, 2)
                                    && cacheBean?.cardViewPageModel?.selectCreditCard != null -> {
                                // Wallet-bound cards show text. For guarantees that text comes
                                // from the "31000101-Guarantee" entry, falling back to the
                                // guaranteeing resource when that entry is blank.
                                val isWalletCard = cacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true
                                if (isWalletCard) {
                                    val guaranteeText = if(cacheBean?.isGurantee == true) {
                                        if (cacheBean?.getStringFromTextList("31000101-Guarantee")
                                                .isNullOrBlank()) {
                                            PayResourcesUtil.getString(R.string.payV2_guaranteeing)
                                        } else {
                                            cacheBean?.getStringFromTextList("31000101-Guarantee")
                                        }
                                    } else {
                                        PayResourcesUtil.getString(R.string.payV2_paying)
                                    }
                                    setPayLoading(PayLoading(loadingListener = PayUiUtil.getCustomPayLoadingListener(
                                            fragmentActivity?.supportFragmentManager ?: CtripPayInit.currentFragmentActivity?.supportFragmentManager,
                                            guaranteeText)))
                                } else {
                                    // Other cards use the trip loading listener, which takes no
                                    // text.
                                    setPayLoading(PayLoading(loadingListener = PayUiUtil.getTripPayLoadingListener(
                                            fragmentActivity?.supportFragmentManager ?: CtripPayInit.currentFragmentActivity?.supportFragmentManager)))
                                }
                            }
                            // Flag 512 uses the take-spend loader only while the take-spend
                            // compliance test is on. Both toast strings become empty when
                            // stageInfoModel is null.
                            PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: -1, 512)
                                    && cacheBean?.abTestInfo?.isTakeSpendCompliance() == true -> {
                                setPayLoading(PayLoading(loadingListener = PayUiUtil.getCustomTakeSpendLoadingListener(
                                        fragmentActivity?.supportFragmentManager ?: CtripPayInit
                                                .currentFragmentActivity?.supportFragmentManager,
                                        cacheBean?.stageInfoModel?.payLoadingToast?:"",
                                        cacheBean?.stageInfoModel?.payLoadingSmallToast ?: ""
                                )))
                            }
                            else -> {
                                // Every other selection shows the generic progress text.
                                setPayLoading(PayLoading(loadingListener = PayUiUtil.getCustomPayLoadingListener(
                                    fragmentActivity?.supportFragmentManager ?: CtripPayInit.currentFragmentActivity?.supportFragmentManager,
                                    PayResourcesUtil.getString(R.string.payV2_progress_dialog_content))))
                            }
                        }
                    } else {
                        // With showDefaultLoading, only the fragment manager is set, leaving the
                        // loader's appearance to PayLoading's defaults.
                        setPayLoading(PayLoading(fragmentManager = fragmentActivity?.supportFragmentManager
                            ?: CtripPayInit.currentFragmentActivity?.supportFragmentManager))
                    }
                }
                .responseClass(SubmitPaymentResponse::class.java)
                .build()

        // Separate from resultCodeCallback: this one hands the outcome to
        // PaymentSubmitResponseHandler with the start time taken above.
        val responseHandlerCallback = object : PayHttpCallback<SubmitPaymentResponse> {
            // The response is passed on unchanged with the start time captured before sending.
            override fun onSucceed(response: SubmitPaymentResponse?) {
                submitResponseHandler.handlePaymentSubmitSucceed(fragmentActivity, response, startTime)
            }

            // Before the handler sees a transport failure, a log request is sent under the
            // "pay_prepay" tag with the payToken. Its type and message embed the exception's error
            // code, and the type suffix is empty when there is no exception.
            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                // 提交网络错误时写日志
                PayFoundationSOTPClient.sendWriteLogRequset(cacheBean?.orderInfoModel?.payOrderCommModel?.payToken,
                        "pay_prepay", "${PayWriteLogError.SUBMIT_NETWORK_ERROR.errorType}-${error?.exception?.errorCode ?: ""}",
                        "${PayWriteLogError.SUBMIT_NETWORK_ERROR.errorMessage}=${error?.exception?.errorCode}", "")
                submitResponseHandler.handlePaymentSubmitFailure(error)
            }
        }

        // Translates the response into success or failure for the caller's callback.
        val resultCodeCallback = object : PayHttpCallback<SubmitPaymentResponse> {
            override fun onSucceed(response: SubmitPaymentResponse?) {

                // tokenData is stored for every successful transport response, including ones
                // rejected below, and becomes empty when the response lacks it.
                cacheBean?.tokenData = response?.tokenData ?: ""

                // Only head codes 100000 and 12 count as success. A null response or head falls
                // through to the failure path.
                if (response?.head?.code == 100000 || response?.head?.code == 12) {
                    callback?.onSucceed(response)
                    return
                }

                // A business rejection is reported with statusCode -1 and the server's message, or
                // an empty message. The -1 is the same value the onFailed branch below uses to
                // tell rejections from network failures.
                val error = CTHTTPError<CTHTTPRequest<SubmitPaymentResponse>>().apply {
                    statusCode = -1
                    exception = CTHTTPException(-1, response?.head?.message?: "", Exception())
                }

                callback?.onFailed(error)
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                // Any other status, including a null error, marks the submit as a network failure
                // before the caller is told.
                if (error?.statusCode != -1) {
                    cacheBean?.payResultMark?.submitNetworkIsFailed = true
                }
                callback?.onFailed(error)
            }
        }

        // resultCodeCallback reports to the caller, while responseHandlerCallback drives
        // PaymentSubmitResponseHandler.
        PayNetworkClient.sendRequest(request, resultCodeCallback, responseHandlerCallback)
    }

    /**
     * Returns null if any input is null. A wallet-bound card fills only tokenPaymentInfos.
     * Otherwise each method builder runs and leaves its field empty or null when that method is
     * not in use. Wallet and credit-deduction infos are filled in both cases. orderSubmitModel
     * must be an OrderSubmitPaymentModel, since it is cast on each call.
     */
    private fun buildPaymentMethodInfo(cacheBean: PaymentCacheBean?, orderSubmitModel: PayOrderSubmitModel?, payTypes: List<String>?): PaymentMethodInfo? {
        if (cacheBean == null || orderSubmitModel == null || payTypes == null) {
            return null
        }
        val paymentMethodInfo = PaymentMethodInfo()
        val isWalletCard = cacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true

        // 钱包绑卡 渠道, 选择的是token
        if (isWalletCard) {
            paymentMethodInfo.tokenPaymentInfos = buildTokenPaymentInfos(cacheBean, payTypes, orderSubmitModel)
        } else {
            // 信用卡
            paymentMethodInfo.cardInfos = buildCardInfo(payTypes, cacheBean, orderSubmitModel)

            // 第三方
            paymentMethodInfo.thirdPayInfos = buildThirdInfo(cacheBean, payTypes, orderSubmitModel as OrderSubmitPaymentModel)

            // 其他融合支付方式
            paymentMethodInfo.fncExPayWayInfos = buildSubmitTakeSpendInfo(cacheBean, orderSubmitModel as OrderSubmitPaymentModel)

            // 现金
            paymentMethodInfo.cashInfos = buildCashInfo(cacheBean, orderSubmitModel as OrderSubmitPaymentModel)

            // 积分担保
            paymentMethodInfo.guaranteeInfos = buildGuaranteeInfoList(cacheBean, orderSubmitModel as OrderSubmitPaymentModel)

            // 数字货币支付
            paymentMethodInfo.digitalCurrencys = buildDigitalCurrencys(cacheBean, payTypes, orderSubmitModel as OrderSubmitPaymentModel)

            // 快速付款
            paymentMethodInfo.payMode = buildPayMode(cacheBean)

            // 大额汇款
            paymentMethodInfo.largeRemittanceInfos = buildLargeRemittanceInfo(cacheBean, orderSubmitModel as OrderSubmitPaymentModel)

        }

        // Filled for both branches, so travel or wallet money and trip points can go along with a
        // wallet-bound card.
        paymentMethodInfo.walletInfos = buildSubmitWallet(cacheBean, orderSubmitModel as OrderSubmitPaymentModel)

        // 信用分抵扣
        paymentMethodInfo.creditDeductionInfos = buildSubmitCreditDeductionInfos(cacheBean, orderSubmitModel as OrderSubmitPaymentModel)

        return paymentMethodInfo
    }

    /**
     * "LOAN_PAY_FAST" marks a rapid payment; otherwise payMode is sent as an empty string.
     */
    private fun buildPayMode(cacheBean: PaymentCacheBean): String {
        // 快速付款可用时填写快速付款的payMode
        return if(cacheBean.isPayRapid) "LOAN_PAY_FAST" else ""
    }

    /**
     * Yields at most one entry, built from the wallet-bound card's token model. The list is empty
     * when the card is not wallet-bound or has no token model.
     */
    private fun buildTokenPaymentInfos(cacheBean: PaymentCacheBean, payTypes: List<String>?, orderSubmitModel: PayOrderSubmitModel): List<TokenPaymentInfo> {
        val tokenPaymentInfos = mutableListOf<TokenPaymentInfo>()
        val tokenPaymentInfoModel = cacheBean.selectPayInfo?.selectCardModel?.walletBindCardModel?.tokenPaymentInfoModel
        if (cacheBean.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true && tokenPaymentInfoModel != null) {
            PayLogUtil.payLogDevTrace("o_pay_wallet_bind_card_submit", tokenPaymentInfoModel.toString())
            val tokenPaymentInfo = TokenPaymentInfo()
            tokenPaymentInfo.apply {
                // The amount is the order total minus deductions from getPayAmount, formatted
                // through formatF2Y.
                this.payAmount = PayAmountUtils.formatF2Y(getPayAmount(orderSubmitModel as OrderSubmitPaymentModel).priceValue).toString()
                this.discountCacheToken = orderSubmitModel.discount?.token
                this.tokenType = "${tokenPaymentInfoModel.tokenType}"
                this.token = tokenPaymentInfoModel.token
                // Only whether the token is empty is logged, never the token itself.
                PayLogUtil.payLogDevTrace("o_pay_wallet_bind_card_submit_token", "isEmpty:${TextUtils.isEmpty(tokenPaymentInfoModel.token)}")
                // Each of the five low bits of status becomes its decimal value as a string. For
                // example, 0x0005 gives ["1","4"] and 0x0013 gives ["1","2","16"]. Bits above
                // 0x0010 are not sent.
                this.status = mutableListOf<String>().apply {
                    if (tokenPaymentInfoModel.status and 0x0001 == 0x0001) {
                        this.add("1")
                    }
                    if (tokenPaymentInfoModel.status and 0x0002 == 0x0002) {
                        this.add("2")
                    }
                    if (tokenPaymentInfoModel.status and 0x0004 == 0x0004) {
                        this.add("4")
                    }
                    if (tokenPaymentInfoModel.status and 0x0008 == 0x0008) {
                        this.add("8")
                    }
                    if (tokenPaymentInfoModel.status and 0x0010 == 0x0010) {
                        this.add("16")
                    }
                }
            }
            tokenPaymentInfos.add(tokenPaymentInfo)
        }
        return tokenPaymentInfos
    }

    /**
     * One entry when the order uses integral guarantee and a guarantee model exists, otherwise an
     * empty list.
     */
    private fun buildGuaranteeInfoList(cacheBean: PaymentCacheBean?, orderSubmitModel: OrderSubmitPaymentModel?): List<SubmitGuaranteeInfo> {
        val guaranteeInfoList = mutableListOf<SubmitGuaranteeInfo>()
        if (orderSubmitModel?.isUseIntegralGuarantee == true && cacheBean != null) {
            cacheBean.guaranteeInfoModel?.let { guaranteeInfoModel ->
                val guaranteeInfo = SubmitGuaranteeInfo()
                guaranteeInfo.payAmount = PayAmountUtils.formatF2Y(getPayAmount(orderSubmitModel).priceValue).toString()
                guaranteeInfo.routerInfo = RouterInfo().apply {
                    this.routerWayId = guaranteeInfoModel.routerWayId
                    this.paymentWayToken = guaranteeInfoModel.paymentWayToken
                }
                guaranteeInfo.discountCacheToken = orderSubmitModel.discount?.token
                guaranteeInfoList.add(guaranteeInfo)
            }
        }
        return guaranteeInfoList
    }

    /**
     * One entry when the order uses cash and cashInfoModel exists. Branch and site are sent as
     * their toString forms.
     */
    private fun buildCashInfo(cacheBean: PaymentCacheBean?, orderSubmitModel: OrderSubmitPaymentModel?): List<SubmitCashInfo> {
        val cashInfos = mutableListOf<SubmitCashInfo>()
        if (orderSubmitModel?.isUseCash == true && cacheBean != null) {
            val cashInfo = cacheBean.cashInfoModel
            if (cashInfo != null) {
                val submitCashInfo = SubmitCashInfo()
                submitCashInfo.payAmount = PayAmountUtils.formatF2Y(getPayAmount(orderSubmitModel).priceValue).toString()
                submitCashInfo.routerInfo = RouterInfo().apply {
                    this.routerWayId = cashInfo.routerWayId
                    this.paymentWayToken = cashInfo.paymentWayToken
                }
                submitCashInfo.discountCacheToken = orderSubmitModel.discount?.token
                submitCashInfo.receiveBranch = cacheBean.cashOfReceiveBranch.toString()
                submitCashInfo.receiveSite = cacheBean.cashOfReceiveSite.toString()
                cashInfos.add(submitCashInfo)
            }
        }
        return cashInfos
    }

    /**
     * One entry when large remittance is used and its model exists. Unlike the card, cash and
     * guarantee builders, no discount token is attached.
     */
    private fun buildLargeRemittanceInfo(cacheBean: PaymentCacheBean?, orderSubmitModel: OrderSubmitPaymentModel?): List<LargeRemittanceInfo> {
        val largeRemittanceInfos = mutableListOf<LargeRemittanceInfo>()
        if (orderSubmitModel?.isUseLargeRemittance == true && cacheBean != null) {
            cacheBean.largeRemittanceModel?.let { largeRemittanceModel ->
                val largeRemittanceInfo = LargeRemittanceInfo()
                largeRemittanceInfo.payAmount = PayAmountUtils.formatF2Y(getPayAmount(orderSubmitModel).priceValue).toString()
                largeRemittanceInfo.routerInfo = RouterInfo().apply {
                    this.routerWayId = largeRemittanceModel.routerWayId
                    this.paymentWayToken = largeRemittanceModel.paymentWayToken
                }
                largeRemittanceInfos.add(largeRemittanceInfo)
            }
        }
        return largeRemittanceInfos
    }

    /**
     * Returns an empty list for null inputs. Wallet money and travel money each add their own
     * entries, so both can appear in one submit.
     */
    fun buildSubmitWallet(cacheBean: PaymentCacheBean?, orderSubmitModel: OrderSubmitPaymentModel?): List<WalletInfoModel> {
        val walletInfos = mutableListOf<WalletInfoModel>()
        if (cacheBean == null || orderSubmitModel == null) return walletInfos

        // 机酒钱包, type:5
        if (orderSubmitModel.isUseWallet) {
            val hotelWalletInfoModel = WalletInfoModel()
            hotelWalletInfoModel.payAmount = PayAmountUtils.toDecimalString(orderSubmitModel.walletMoneyOfUsed?.priceValue ?: 0L)
            val travelTicketModels = cacheBean.giftCardViewPageModel?.travelTicketList
            // The first available ticket of type W carries the wallet amount from
            // walletMoneyOfUsed and ticketType 5. If no such ticket exists, nothing is added even
            // though the order uses the wallet.
            val hotelWalletModel: TravelTicketPaymentModel? = travelTicketModels?.firstOrNull {
                it.ticketType == ctrip.android.pay.business.travelticket.TravelTicketTypeEnum.W && it.mIsAvailable
            }
            hotelWalletModel?.let { walletModel ->
                val walletInfoModel = WalletInfoModel()
                walletInfoModel.payAmount = PayAmountUtils.toDecimalString(orderSubmitModel.walletMoneyOfUsed?.priceValue ?: 0L)
                walletInfoModel.routerInfo = RouterInfo().apply {
                    paymentWayToken = walletModel.mPayWayViewModel?.paymentWayToken ?: ""
                    routerWayId = walletModel.mPayWayViewModel?.routerWayId ?: ""
                }
                walletInfoModel.sort = walletModel.currentModelSort()
                walletInfoModel.ticketType = 5
                walletInfos.add(walletInfoModel)
            }
        }

        // 旅游钱包, type: 1: 携程旅游钱包, 2: 营销卡钱包
        if (orderSubmitModel.isUseTravelMoney) {
            // Every selected, available ticket that is not of type W is sent with its own
            // orderPayAmount. Type X maps to ticketType 1 and all other types to 2.
            val travelTicketModels = cacheBean.giftCardViewPageModel?.travelTicketList

            travelTicketModels?.forEach {
                if (it.mIsSelected && it.ticketType != ctrip.android.pay.business.travelticket.TravelTicketTypeEnum.W && it.mIsAvailable) {
                    val walletInfoModel = WalletInfoModel()
                    walletInfoModel.routerInfo = RouterInfo().apply {
                        paymentWayToken = it.mPayWayViewModel?.paymentWayToken ?: ""
                        routerWayId = it.mPayWayViewModel?.routerWayId ?: ""
                    }
                    walletInfoModel.payAmount = PayAmountUtils.toDecimalString(it.orderPayAmount.priceValue)
                    walletInfoModel.ticketType = if (it.ticketType == ctrip.android.pay.business.travelticket.TravelTicketTypeEnum.X) 1 else 2
                    walletInfoModel.sort = it.currentModelSort()
                    walletInfos.add(walletInfoModel)
                }
            }
        }
        return walletInfos
    }

    // 信用分抵扣
    fun buildSubmitCreditDeductionInfos(cacheBean: PaymentCacheBean?, orderSubmitModel: OrderSubmitPaymentModel?): List<CreditDeductionInfo> {
        val deductionInfos = mutableListOf<CreditDeductionInfo>()
        if (cacheBean == null || orderSubmitModel == null) return deductionInfos
        val isUsedPoint = PayUtil.isUsedTripPoint(cacheBean)
        if (isUsedPoint) {
            deductionInfos.add(CreditDeductionInfo().apply {
                this.payAmount = cacheBean.payTripPointInfo?.infoModelV2?.deductionAmount ?: ""
                this.routerInfo = RouterInfo()
                this.routerInfo?.routerWayId = cacheBean.payTripPointInfo?.infoModelV2?.routerWayId ?: ""
                this.routerInfo?.paymentWayToken = cacheBean.payTripPointInfo?.infoModelV2?.paymentWayToken ?: ""
            })
        }
        return deductionInfos
    }

    /**
     * One entry when the order uses take-spend. Unlike the card and third-party builders, the
     * amount goes through toDecimalString rather than formatF2Y. Missing stage amounts are sent as
     * toDecimalString(0).
     */
    private fun buildSubmitTakeSpendInfo(cacheBean: PaymentCacheBean?, orderSubmitModel: OrderSubmitPaymentModel?): List<FncExPayWayInfo> {
        val fncExPayWayInfos = mutableListOf<FncExPayWayInfo>()
        if (cacheBean != null && orderSubmitModel != null && orderSubmitModel.isUseTakeSpend) {
            // The payWayInfo label lets the nested apply on the stage model assign stageInfo to
            // this FncExPayWayInfo instead of to the stage model.
            val submitTermInfo = FncExPayWayInfo().apply payWayInfo@{
                this.payAmount = PayAmountUtils.toDecimalString(getPayAmount(orderSubmitModel).priceValue)
                this.routerInfo = RouterInfo().apply {
                    this.routerWayId = cacheBean.takeSpendViewModel?.financeExtendPayWayInformationModel?.routerWayId ?: ""
                    this.paymentWayToken = (cacheBean.takeSpendViewModel?.financeExtendPayWayInformationModel?.paymentWayToken) ?: ""
                }
                // Coupons and stage details are copied only when present; otherwise those fields
                // keep FncExPayWayInfo's defaults.
                orderSubmitModel.takeSpendStageViewPageModel?.coupons?.let {
                    this.couponInfoList = it
                }
                orderSubmitModel.takeSpendStageViewPageModel?.selectStageInfoModel?.apply {
                    val stageInfo = StageInfo()
                    stageInfo.key = this.stageKey ?: ""
                    stageInfo.title = this.subTitle ?: ""
                    stageInfo.contents = this.subContents ?: ""
                    stageInfo.repaymentAmount = PayAmountUtils.toDecimalString(this.stageRepaymentAmount?.priceValue ?: 0L)
                    stageInfo.repaymentCurrency = this.repaymentCurrency ?: ""
                    stageInfo.fee = PayAmountUtils.toDecimalString(this.stageFee?.priceValue ?: 0L)
                    stageInfo.totalFeeAmount = PayAmountUtils.toDecimalString(this.totalFeeAmount?.priceValue ?: 0L)
                    stageInfo.totalamount = PayAmountUtils.toDecimalString(this.totalAmount?.priceValue ?: 0L)
                    stageInfo.status = this.status
                    stageInfo.repayDesc = this.repayDesc ?: ""
                    stageInfo.termNoSubscript = this.termNoSubscript ?: ""
                    stageInfo.discountFeeDesc = this.discountFeeDesc ?: ""
                    stageInfo.showProDesc = this.showProDesc ?: ""
                    stageInfo.protocolDesc = this.protocolDesc ?: ""
                    stageInfo.tateTip = this.rateTip ?: ""
                    stageInfo.count = this.stageCount
                    this@payWayInfo.stageInfo = stageInfo
                }
                cacheBean.stageInfoModel?.let {
                    this.cid = it.cid ?: ""
                    this.contractMobile = it.contractMobile ?: ""
                    this.contractIdentityCode = it.contractIdentityCode ?: ""
                    this.contracUserName = it.contracUserName ?: ""
                    this.realSource = it.realSource ?: ""
                    this.pid = it.pID ?: ""
                }

                cacheBean.takeSpendViewModel.financeExtendPayWayInformationModel.status?.let {
                    this.status = it
                }

                // isFrontCashier is "T" or "F". installmentFund carries the stage full name only
                // while the take-spend compliance test is on, and is empty otherwise.
                this.extend = JSONObject().apply {
                    this.put("isFrontCashier", if (cacheBean.isPayFront) "T" else "F")
                    this.put("installmentFund", if (cacheBean.abTestInfo?.isTakeSpendCompliance() == true) cacheBean.stageInfoModel?.fullName
                            ?: "" else "")
                }.toString()
            }

            fncExPayWayInfos.add(submitTermInfo)
        }
        return fncExPayWayInfos
    }

    /**
     * Returns null unless payTypes contains the credit type. Otherwise it returns one CardInfo for
     * the selected credit card, with routing, card elements, optional billing address and points,
     * currency choice, installments and a front-cashier flag.
     */
    fun buildCardInfo(payTypes: List<String>?, cacheBean: PaymentCacheBean?, orderSubmitModel: PayOrderSubmitModel): List<CardInfo>? {
        if (payTypes?.contains(PayTypeDefine.credit.toString()) != true) {
            return null
        }

        val cardInfos = mutableListOf<CardInfo>()
        val cardInfo = CardInfo()
        cardInfo.payAmount = PayAmountUtils.formatF2Y(getPayAmount(orderSubmitModel as OrderSubmitPaymentModel).priceValue).toString()
        cardInfo.routerInfo = RouterInfo().apply {
            this.routerWayId = cacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.routerWayId
            this.paymentWayToken = cacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.paymentWayToken
        }
        cardInfo.operateType = PayCardUtil.buildSubmitOperateType(cacheBean?.cardViewPageModel?.selectCreditCard)
        cardInfo.cardElementInfo = PayCardStageUtils.buildCardElementInfo(cacheBean?.cardViewPageModel?.bankCardPageModel,
                cacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo, cacheBean?.cardViewPageModel?.selectCreditCard?.cardNum
                ?: "")
        // Billing address fields are copied from the page model. cardBank, streetName and
        // streetNumber are always sent empty, and cardBankCountry reuses the country value.
        cacheBean?.cardViewPageModel?.billAddress?.let {
            cardInfo.cardElementInfo.billingAddress = BillingAddress().apply {
                this.cardBankCountry = it.country
                // 卡银行
                this.cardBank = ""
                // 持卡人电话
                this.contractPhoneNum = it.contractPhoneNum
                // 邮编
                this.postNo = it.postNo
                // 邮箱
                this.email = it.email
                // 国家
                this.country = it.country
                // 省份
                this.province = it.province
                // 城市
                this.city = it.city
                // 地址
                this.address = it.address
                // 街道
                this.streetName = ""
                // 门牌号
                this.streetNumber = ""
            }
        }
        cardInfo.discountCacheToken = orderSubmitModel.discount?.token ?: ""
        val cardModel = cacheBean?.cardViewPageModel?.selectCreditCard
        // Card points are attached only when points were used (usedPointAmount > 0) and the
        // selected card supports points with query info present. The value is the display form of
        // PriceType.
        if (cardModel?.pointInfo != null && orderSubmitModel.usedPointAmount > 0 && cardModel.pointInfo.pointSupported && cardModel.pointInfo.pointQueryInfo != null) {
            cardInfo.cardPointCacheToken = cardModel.pointInfo.pointQueryInfo?.token ?: ""
            cardInfo.cardPointValue = PriceType(orderSubmitModel.usedPointAmount).priceValueForDisplay
        }
        cardInfo.isSaveUsedCard = cacheBean?.cardViewPageModel?.bankCardPageModel?.isSavedCard ?: false
        // transType is 1 only when currencySelect is 1. Any other value, or a missing rate model,
        // gives 2.
        cardInfo.transType = if (cacheBean?.paymentRateInfoModel?.currencySelect == 1) 1 else 2
        cardModel?.cardInstallmentDetailModel?.let {
            cardInfo.installmentInfo = PayCardStageUtils.transformCardStage(it)
        }
        // Carries isFrontCashier as "T" or "F", with "F" also when the cache is null.
        cardInfo.extend = JSONObject().apply {
            this.put("isFrontCashier", if (cacheBean?.isPayFront == true) "T" else "F")
        }.toString()

        cardInfos.add(cardInfo)
        return cardInfos
    }

    /**
     * Returns null unless digital currency is in payTypes and the order model is non-null. The
     * list is empty when no digital currency info is selected, and otherwise has one entry.
     */
    private fun buildDigitalCurrencys(cacheBean: PaymentCacheBean?, payTypes: List<String>?, orderSubmitModel: OrderSubmitPaymentModel?): List<DigitalCurrencyInfo>? {
        val isDCChannel = payTypes?.contains(PayTypeDefine.digiCcyPayway.toString()) == true
        if (!isDCChannel || orderSubmitModel == null) {
            return null
        }

        val result = mutableListOf<DigitalCurrencyInfo>()
        val data = cacheBean?.selectDCPayViewModel?.infoModel
        data?.let {
            DigitalCurrencyInfo().apply {
                this.payAmount = PayAmountUtils.formatF2Y(getPayAmount(orderSubmitModel).priceValue).toString()
                this.routerInfo = RouterInfo(it.routerWayId, it.paymentWayToken)
                this.discountCacheToken = orderSubmitModel.discount?.token
                result.add(this)
            }
        }
        return result
    }

    /**
     * Returns null unless the third-party type is in payTypes. When the selected third-party info
     * exists, it returns one entry with routing, discount token and an extend JSON, and otherwise
     * an empty list.
     */
    fun buildThirdInfo(cacheBean: PaymentCacheBean?, payTypes: List<String>?, orderSubmitModel: OrderSubmitPaymentModel?): List<ThirdPayInfo>? {
        val isThirdPay = payTypes?.contains(PayTypeDefine.third.toString()) == true
        if (!isThirdPay || orderSubmitModel == null) {
            return null
        }
        val thirdPayViewModels = mutableListOf<ThirdPayInfo>()
        cacheBean?.selectThirdPayViewModel?.infoModel?.let {
            val thirdPayInfo = ThirdPayInfo()
            thirdPayInfo.payAmount = PayAmountUtils.formatF2Y(getPayAmount(orderSubmitModel).priceValue).toString()
            thirdPayInfo.routerInfo = RouterInfo().apply {
                this.routerWayId = it.routerWayId ?: ""
                this.paymentWayToken = it.paymentWayToken ?: ""
            }
            thirdPayInfo.discountCacheToken = orderSubmitModel.discount?.token ?: ""
            thirdPayInfo.extend = buildThirdExtend(cacheBean, cacheBean.selectThirdPayViewModel)
            thirdPayViewModels.add(thirdPayInfo)

            // 选择手机银行时记录日志
            if (PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType ?: 0, 268435456)) {
                PayLogUtil.payLogDevTrace("o_pay_mobileBank_pay", it.brandId ?: "")
            }
        }
        return thirdPayViewModels
    }

    /**
     * Returns a JSON string with the third sub-type (0 when unknown) and the WeChat app id. For
     * the WechatScanCode and OGP_WechatScanCode brands, compared case-insensitively, it also adds
     * goodstag as extendJson when goodstag is not blank.
     */
    fun buildThirdExtend(cacheBean: PaymentCacheBean?, selectThirdPayViewModel: ThirdPayViewModel?): String {
        val itemExtend = JSONObject()
        //支付方式
        itemExtend.put("thirdSubTypeID", selectThirdPayViewModel?.thirdSubPayType ?: 0)
        //wechat app id
        itemExtend.put("extend", PayWechatUtil.getWechatAppid())
        //处理微信扫码支付
        if ("WechatScanCode".equals(selectThirdPayViewModel?.brandId, ignoreCase = true) ||
                "OGP_WechatScanCode".equals(selectThirdPayViewModel?.brandId, ignoreCase = true)) {
            if (!cacheBean?.goodstag.isNullOrBlank()) {
                itemExtend.put("extendJson", cacheBean?.goodstag)
            }
        }

        return itemExtend.toString()
    }

    /**
     * Main order amount minus travel money, wallet money and trip points, with each missing part
     * counted as 0. For example, 10000 − 2000 − 1500 − 500 gives 6000. The difference is not
     * clamped, so deductions larger than the main amount give a negative value.
     */
    private fun getPayAmount(orderSubmitModel: OrderSubmitPaymentModel?): PriceType {
        val mainOrderAmount = orderSubmitModel?.orderInfoModel?.mainOrderAmount?.priceValue ?: 0L
        val travelMoneyOfUsedAmount = orderSubmitModel?.travelMoneyOfUsed?.priceValue ?: 0L
        val walletMoneyOfUsedAmount = orderSubmitModel?.walletMoneyOfUsed?.priceValue ?: 0L
        val tripPointAmount = orderSubmitModel?.tripPointAmount?.priceValue ?: 0L

        return PriceType(mainOrderAmount - travelMoneyOfUsedAmount - walletMoneyOfUsedAmount - tripPointAmount)
    }

    /**
     * Returns null for a null order model. Travel, credit deduction and digital currency can
     * combine with one later type. A wallet-bound card, credit card, third-party, large
     * remittance, cash or guarantee selection ends the list at the first match, in that order, and
     * take-spend is added only if none matched. For example, used travel money with tickets plus a
     * selected credit card gives [traval, credit].
     */
    fun buildPayTypes(cacheBean: PaymentCacheBean?, orderSubmitModel: PayOrderSubmitModel?): List<String>? {
        if (orderSubmitModel == null) {
            return null
        }
        val types = mutableListOf<String>()
        // The travel type is added once, either for travel money above 0 with a non-empty ticket
        // list or, failing that, for wallet use.
        if (orderSubmitModel.isUseTravelMoney && orderSubmitModel.travelMoneyOfUsed.priceValue > 0
                && cacheBean?.giftCardViewPageModel?.travelTicketList?.isNotEmpty() == true) {
            types.add(PayTypeDefine.traval.toString())
        } else {
            if (orderSubmitModel.isUseWallet) {
                types.add(PayTypeDefine.traval.toString())
            }
        }
        val isUsedPoint = PayUtil.isUsedTripPoint(cacheBean)
        if (isUsedPoint) {
            types.add(PayTypeDefine.creditDefuction.toString())
        }
        val selectWalletBindCard = cacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel
        if (selectWalletBindCard?.isWalletBindCard == true) {
            types.add(PayTypeDefine.token.toString())
            return types
        }
        val selectPayType = cacheBean?.selectPayInfo?.selectPayType ?: -1
        // Digital currency does not return early, so a later credit or third-party type can follow
        // it in the same list.
        if (OrdinaryPayThirdUtils.isDigitalCurrency(selectPayType) && cacheBean?.selectDCPayViewModel != null) {
            types.add(PayTypeDefine.digiCcyPayway.toString())
        }
        if (orderSubmitModel.isUseCreditCard && cacheBean?.cardViewPageModel?.selectCreditCard != null) {
            types.add(PayTypeDefine.credit.toString())
            return types
        }
        if (orderSubmitModel.isUseThirdPay) {
            types.add(PayTypeDefine.third.toString())
            return types
        }
        if (orderSubmitModel.isUseLargeRemittance) {
            types.add(PayTypeDefine.largeRemittance.toString())
            return types
        }
        if (orderSubmitModel.isUseCash) {
            types.add(PayTypeDefine.cash.toString())
            return types
        }
        if (orderSubmitModel.isUseIntegralGuarantee) {
            types.add(PayTypeDefine.guarantee.toString())
            return types
        }
        // 其他融合支付方式 - 分期业务
        if (orderSubmitModel.isUseTakeSpend) {
            types.add(PayTypeDefine.otherFncExPayway.toString())
        }

        return types
    }
}
