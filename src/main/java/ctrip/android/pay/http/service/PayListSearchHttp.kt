/*
 * Sends the paymentListSearch request for a PaymentCacheBean and, on success, fills that bean with
 * order, text, catalog, display, wallet, discount and user data from the response. sendRequest
 * builds the body with getPaymentListSearchRequest. Its inner callback checks the head code, then
 * calls parseOrderInfo, then handleIncrementDB. handleIncrementDB loads the text list and only
 * then calls parseData, which runs its parse steps in a fixed order because later steps read
 * fields set by earlier ones. Under one AB test branch the same response is parsed again into a
 * second bean, which is published through PayDataStore. Several steps also write process-wide
 * state, such as CtripPayInit flags, PayABTest.abTestInfo, PayAppSceneUtil.payToken and the trace
 * ids in PayHttpServerHelper.
 */
package ctrip.android.pay.http.service

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.basebusiness.db.CTStorage
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.db.PaymentDatabaseHandler
import ctrip.android.pay.business.increment.DBDowngradeHandle
import ctrip.android.pay.business.increment.IncrementDataCallback
import ctrip.android.pay.business.sms.SMSRule
import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel
import ctrip.android.pay.business.travelticket.TravelTicketTypeEnum
import ctrip.android.pay.business.travelticket.WalletPaymentViewModel
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.utils.PayAppSceneUtil
import ctrip.android.pay.business.utils.PayCheckUtil
import ctrip.android.pay.business.utils.PayCommonBussinessUtil
import ctrip.android.pay.business.viewmodel.ABTestInfo
import ctrip.android.pay.business.viewmodel.AlertWindowInfo
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayHttpServerHelper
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
import ctrip.android.pay.foundation.viewmodel.TextItemModel
import ctrip.android.pay.http.model.AuthenticationUserInfo
import ctrip.android.pay.http.model.BankCardInfo
import ctrip.android.pay.http.model.CreditDeduction
import ctrip.android.pay.http.model.DigitalCurrency
import ctrip.android.pay.http.model.DisplayInfo
import ctrip.android.pay.http.model.FrontCashierInfo
import ctrip.android.pay.http.model.MarkInfo
import ctrip.android.pay.http.model.OrderInfo
import ctrip.android.pay.http.model.OwnPayDisplayInfo
import ctrip.android.pay.http.model.PayCatalogInfo
import ctrip.android.pay.http.model.PaymentListSearchRequest
import ctrip.android.pay.http.model.PaymentListSearchResponse
import ctrip.android.pay.http.model.ThirdPartyInfo
import ctrip.android.pay.http.model.WalletInfo
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.third.IPayUnionThird
import ctrip.android.pay.third.PayThirdFactory
import ctrip.android.pay.utils.PayTakeSendUtilV2
import ctrip.android.pay.utils.PayWriteLogError
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.sdk.ordinarypay.PayInfoParser
import ctrip.android.pay.view.utils.CreditCardTransHTTPUtil
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.PayCardStageUtils
import ctrip.android.pay.view.utils.ThirdPayManager
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.thirdpay.DigitalCurrencyPayViewModel
import ctrip.android.pay.view.viewmodel.thirdpay.ThirdPayExtendModel
import ctrip.android.pay.view.viewmodel.thirdpay.ThirdPayViewModel
import ctrip.business.handle.PriceType
import ctrip.foundation.FoundationLibConfig
import ctrip.foundation.util.StringUtil
import org.json.JSONObject
import kotlin.text.Charsets

/**
 * Holds no fields of its own; every result goes into the PaymentCacheBean passed in or into the
 * shared objects each method names.
 */
object PayListSearchHttp {

    /**
     * CtripPayInit.isHTTP is set even when paymentCacheBean is null; in that case nothing is sent
     * and neither callback hears anything. The loading dialog is added only when isShowLoading is
     * exactly true, so null counts as false. The fragment manager is null when context is not a
     * FragmentActivity, and it is passed to PayLoading as it is.
     */
    fun sendRequest(paymentCacheBean: PaymentCacheBean?,context: Context?,isShowLoading: Boolean? = true,mainCallback: PayHttpCallback<PaymentListSearchResponse>) {
        CtripPayInit.isHTTP = true
        if(paymentCacheBean==null) return
        val manager=(context as? FragmentActivity)?.supportFragmentManager
        // Building the body also writes PayAppSceneUtil.payToken and a new payment trace id, so
        // these shared values change before the request leaves.
        val requestBuilder=PayRequest.Builder().setBodyData(getPaymentListSearchRequest(paymentCacheBean,context)).serviceCode("paymentListSearch").responseClass(PaymentListSearchResponse::class.java)
        if(isShowLoading==true)
            requestBuilder.setPayLoading(PayRequest.PayLoading(manager))
        val reqStartTime=System.currentTimeMillis()
        // Logs the same order id, request id and business type that the succeed and failed
        // time-cost traces use below.
        PayUbtLogUtil.payLogTrace("o_pay_sendGetPayOrderInfo",paymentCacheBean.orderInfoModel.payOrderCommModel.orderId.toString(),""+paymentCacheBean.orderInfoModel.payOrderCommModel.requestId,""+paymentCacheBean.busType, "", "")
        // Both mainCallback and the inner callback are handed to PayNetworkClient. The inner one
        // parses into paymentCacheBean and may change the shared response object in place.
        PayNetworkClient.sendRequest(requestBuilder.build(), mainCallback, object : PayHttpCallback<PaymentListSearchResponse> {
            // Captured when the callback object is created, just before the request is sent, so
            // the time-cost traces measure from here to the response.
            val startTime = System.currentTimeMillis()
            override fun onSucceed(response: PaymentListSearchResponse?) {
                if (paymentCacheBean == null) {
                    return
                }
                if (response == null) {
                    return
                }

                PayUbtLogUtil.payLogTraceTimeCost("o_pay_timecost_31100102_succeed", paymentCacheBean.orderInfoModel.payOrderCommModel.orderId.toString(), paymentCacheBean.orderInfoModel.payOrderCommModel.requestId.toString(),paymentCacheBean.busType.toString(),
                        (System.currentTimeMillis() - startTime).toString())

                // Any head code other than 100000 stops parsing here. Code 4 sets isCRNPay and
                // code 6 sets isH5Pay. Both flags are assigned on every such response, so any
                // other non-100000 code clears both of them.
                if (response.head.code != 100000) {
                    paymentCacheBean.isCRNPay = response.head.code == 4
                    paymentCacheBean.isH5Pay = response.head.code == 6
                    if (paymentCacheBean.isH5Pay) {
                        // The link comes from the extend entry with key paylink, or is empty when
                        // that entry is missing. fromNative=1 is appended to it first and the
                        // current pageTraceId second, each through PayCheckUtil.urlAppendParam.
                        val paylink = response.extend?.find { it.key == "paylink" }?.value ?: ""
                        paymentCacheBean.payLink = PayCheckUtil.urlAppendParam(paylink, "fromNative=1")
                        val pageTraceIdParam = "pageTraceId=${PayHttpServerHelper.pageTraceId}"
                        paymentCacheBean.payLink = PayCheckUtil.urlAppendParam(
                            paymentCacheBean.payLink,
                            pageTraceIdParam
                        )
                        // When the final payLink carries fromNativeData=1 and the response kept
                        // its raw bytes, the values are first logged. The bytes are then decoded
                        // as UTF-8 and stored in CTStorage under domain rn_payment_middle_plat,
                        // keyed by the payToken, with the order validity (0 when absent) as the
                        // last argument.
                        if (TextUtils.equals(PayCheckUtil.getQueryParameter(paymentCacheBean.payLink, "fromNativeData"), "1") && response.originData != null) {
                            PayLogUtil.payLogDevTrace(
                                "o_pay_save_order_info_fromNativeData",
                                "payToken:" + paymentCacheBean.orderInfoModel?.payOrderCommModel?.payToken + ",orderValidity:" + (response.orderInfo?.orderValidity?.toLong() ?: 0L).toString()
                            )

                            CTStorage.getInstance().set(
                                "rn_payment_middle_plat",
                                paymentCacheBean.orderInfoModel?.payOrderCommModel?.payToken,
                                (response.originData ?: ByteArray(0)).toString(Charsets.UTF_8),
                                response.orderInfo?.orderValidity?.toLong() ?: 0L
                            )
                        }
                    }

                    return
                }

                //如果订单状态解析失败
                if (parseOrderInfo(paymentCacheBean, response.orderInfo)) {
                    // parseOrderInfo returned true, meaning the bean or orderInfo was missing or
                    // PayInfoParser rejected the order info. The head code on the shared response
                    // object is rewritten to -2, so code reading this response afterwards no
                    // longer sees 100000. The increment step below is skipped.
                    response.head?.code = -2
                    return
                }

                // 增量，更新功能
                handleIncrementDB(response,paymentCacheBean)


            }

            // Only logs: the bean is not changed. The failure is reported as a P1 warning carrying
            // the HTTP exception's errorCode (empty when absent) under server code 31100102.
            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                if (paymentCacheBean == null) {
                    return
                }
                PayUbtLogUtil.payLogTraceTimeCost("o_pay_timecost_31100102_failed", paymentCacheBean.orderInfoModel.payOrderCommModel.orderId.toString(), paymentCacheBean.orderInfoModel.payOrderCommModel.requestId.toString(),paymentCacheBean.busType.toString(),
                        (System.currentTimeMillis() - startTime).toString())
                PayLogUtil.logDevTraceWithWarn("o_pay_102_request_fail", "${
                    PayWriteLogError.PAY_102_NETWORK_ERROR.errorMessage}=${error?.exception?.errorCode}", "P1",
                        hashMapOf("serverCode" to "31100102", "code" to (error?.exception?.errorCode ?: "")))
            }
        })

    }

    /**
     * A null response or bean returns before the database is touched. Otherwise this upgrades the
     * payment database and replaces bean.extend with a map of the response's extend items. It then
     * hands the dataVersion value (empty when absent) to DBDowngradeHandle. parseData and
     * loadPayFrontCacheBean run only inside that handler's callback.
     */
    fun handleIncrementDB(response: PaymentListSearchResponse?, paymentCacheBean: PaymentCacheBean?) {
        if(response==null ||paymentCacheBean==null){
            return
        }
        PaymentDatabaseHandler.getInstance().upgradeDatabase(CtripPayInit.getApplication())
        paymentCacheBean.extend = PayCommonBussinessUtil.keyValueItemListToMap(response.extend)
        DBDowngradeHandle(paymentCacheBean.extend.getOrElse("dataVersion") { "" }, object : IncrementDataCallback {
            override fun callback(datasList: java.util.ArrayList<TextItemModel>?) {
                // An empty or null text list ends here. The bean keeps its previous textList, and
                // neither parseData nor the front cache bean runs, so no catalog or display field
                // from this response is applied.
                if (CommonUtil.isListEmpty(datasList)) {
                    PayLogUtil.payLogDevTrace("o_pay_ordinary_datasList_empty")
                    return
                }else{
                    if (!datasList.isNullOrEmpty()) {
                        paymentCacheBean?.textList = datasList
                    }
                }
                // textList must be set before parseData, because parseText and parseDisplayInfo
                // read strings from it by key, and parseExtend reads the extend map set above.
                parseData(paymentCacheBean, response)
                loadPayFrontCacheBean(datasList,paymentCacheBean,response)
            }
        }).textsHandle()
    }

    /**
     * Runs only when PayABTest.isHitDisountBankNameB() holds. It builds a separate bean and runs
     * the same order-info, extend, text-list and parseData steps on it. The result is published
     * through PayDataStore under PAY_FRONT_FRAGMENT_CACHE_BEAN. parseData writes shared state,
     * such as calling PayABTest.initDebugABInfo and cancelling the UnionPayTask session, so those
     * steps run a second time for this bean.
     */
    internal fun loadPayFrontCacheBean(datasList: java.util.ArrayList<TextItemModel>?, paymentCacheBean: PaymentCacheBean, response: PaymentListSearchResponse) {
        if (PayABTest.isHitDisountBankNameB()) {
            val paymentFrontCacheBean = getPaymentFrontCacheBean(paymentCacheBean)
            parseOrderInfo(paymentFrontCacheBean, response.orderInfo)
            paymentFrontCacheBean?.extend = PayCommonBussinessUtil.keyValueItemListToMap(response.extend)
            if (!datasList.isNullOrEmpty()) {
                paymentFrontCacheBean?.textList = datasList
            }
            parseData(paymentFrontCacheBean, response)
            PayDataStore.putValue("PAY_FRONT_FRAGMENT_CACHE_BEAN",paymentFrontCacheBean)
        }
    }

    /**
     * Starts from a new PaymentCacheBean and copies only caller, the order's payOrderCommModel,
     * payResultModel and requestId from the source. Every other field comes from parsing the
     * response afterwards.
     */
    private fun getPaymentFrontCacheBean(paymentCacheBean: PaymentCacheBean): PaymentCacheBean {
        val paymentFrontCacheBean = PaymentCacheBean()
        paymentFrontCacheBean.caller = paymentCacheBean.caller
        paymentFrontCacheBean.orderInfoModel?.payOrderCommModel = paymentCacheBean.orderInfoModel?.payOrderCommModel
        paymentFrontCacheBean.payResultModel = paymentCacheBean.payResultModel
        paymentFrontCacheBean.orderInfoModel.payOrderCommModel.requestId = paymentCacheBean.orderInfoModel?.payOrderCommModel?.requestId ?: ""
        return paymentFrontCacheBean
    }

    /**
     * A null bean does nothing. The order matters. parseExtend runs first so PayABTest.abTestInfo
     * is current. parseText resets supportPayType to 0 before buildPayTakeSpend (inside
     * parsePayCatalogInfo) and parseOwnPayDisplayInfo (inside parseDisplayInfo) OR bits into it.
     * parsePayCatalogInfo fills bankListOfUsed, which setPayRestrict and parseOwnPayDisplayInfo
     * read. parseMerchantAttributes sets isNeedPrecisedToJiao before parseWalletData passes it on.
     */
    internal fun parseData(paymentCacheBean: PaymentCacheBean?, response: PaymentListSearchResponse) {
        if (paymentCacheBean != null) {
            parseExtend(paymentCacheBean, response.merchantAttributes)
            parseText(paymentCacheBean)
            parseFrontCashierInfo(paymentCacheBean, response.frontCashierInfo)
            parsePayCatalogInfo(paymentCacheBean, response.payCatalogInfo)
            setPayRestrict(paymentCacheBean, response.payCatalogInfo)
            parseDiscount(paymentCacheBean,response)
            parseDisplayInfo(paymentCacheBean, response.displayInfo)
            parseMerchantAttributes(paymentCacheBean, response.merchantAttributes)
            parseWalletData(paymentCacheBean, response.payCatalogInfo?.walletInfo)
            parseTripPointInfo(paymentCacheBean, response.payCatalogInfo?.creditDeduction)
            parseCardInstallment(paymentCacheBean, response.displayInfo) //分期数据
            parseAuthenticationUser(paymentCacheBean,response.authenticationUserInfo)
            parseUserInfo(paymentCacheBean, response.userInfoAttributes)
        }
    }

    /**
     * Builds userInfoSaveFlag as a sum of bits. It restarts at 0, and each attribute n greater
     * than 0 adds 1 shl (n-1). For example, attributes 1 and 3 give 1 + 4 = 5. The values are
     * added, not ORed, so a repeated 1 gives 2. An empty or null list leaves the flag and
     * hasOpenFingerPay unchanged.
     */
    private fun parseUserInfo(paymentCacheBean: PaymentCacheBean?, userInfoSaveAtt: List<String>?) {
        if (!CommonUtil.isListEmpty(userInfoSaveAtt)) {
            paymentCacheBean?.userInfoSaveFlag = 0
            userInfoSaveAtt?.forEach { action ->
                if (action != null && action.toInt() > 0) {
                    paymentCacheBean?.let { it.userInfoSaveFlag = it.userInfoSaveFlag + (1 shl (action.toInt() - 1)) }
                }
            }
            val payAccountInfoModel = paymentCacheBean?.payUserVerifyInfoModel?.payAccountInfoModel
            // hasOpenFingerPay needs the exact string 10 in the list; otherwise it is set to
            // false. Attribute 10 also adds bit 9 above.
            payAccountInfoModel?.hasOpenFingerPay = userInfoSaveAtt?.contains("10") ?: false
        }
    }

    /**
     * A null info leaves authenticationUser as it was. Otherwise a new model replaces it, with
     * name and idNum defaulting to empty and idType to 0.
     */
    private fun parseAuthenticationUser(paymentCacheBean: PaymentCacheBean?,authenUserInfo:AuthenticationUserInfo?){
        if(authenUserInfo==null) return
        paymentCacheBean?.apply bean@{
             AuthenticationUserInformationModel().apply {
                authenticationName=authenUserInfo.name?:""
                idType=authenUserInfo.idType?:0
                idNum=authenUserInfo.idNum?:""

               // Inside this block this@bean is the cache bean, while plain this is the new model.
               this@bean.authenticationUser=this

            }
        }

    }

    /**
     * The list is cleared first. It is then filled with the converted installment rules of every
     * display payway in order, so rules from several payways end up in one list; a payway without
     * rules adds nothing. The tip defaults to empty and the status to -1 when displayInfo or those
     * fields are absent.
     */
    private fun parseCardInstallment(paymentCacheBean: PaymentCacheBean?, displayInfo: DisplayInfo?) {
        paymentCacheBean?.cardInstallmentList?.clear()
        displayInfo?.ownPayDisplayInfo?.displayPayways?.forEach { displayPayway ->
            paymentCacheBean?.cardInstallmentList?.addAll(displayPayway?.cardInstallmentRuleList?.map { PayCardStageUtils.transformCardInstallmentRule(it) } ?: arrayListOf())
        }
        paymentCacheBean?.selectedInstallmentTip = displayInfo?.selectedInstallmentTip ?: ""
        paymentCacheBean?.selectedInstallmentStatus = displayInfo?.selectedInstallmentStatus ?: -1
    }

    /**
     * Cancels the UnionPayTask init session when the factory returns an IPayUnionThird. It then
     * reads regex, SMS rule and repeat-submit strings from textList by fixed keys, and activity
     * texts through getTextFromTips by number.
     */
    private fun parseText(cardCacheBean: PaymentCacheBean) {
        val unionPayTask = PayThirdFactory.createPayThirdTask("UnionPayTask")
        if (unionPayTask is IPayUnionThird) {
            unionPayTask.cancelInitInfoSession()
        }
        cardCacheBean.phoneRegularExpression = cardCacheBean.getStringFromTextList("31000101-33")
        cardCacheBean.thirdPayRepeatSubmitContent = cardCacheBean.getStringFromTextList("31000101-32")
        // An empty or missing repeat-submit text falls back to the payV2_third_resubmit_tip
        // resource.
        if (cardCacheBean.thirdPayRepeatSubmitContent.isNullOrEmpty()) {
            cardCacheBean.thirdPayRepeatSubmitContent = PayResourcesUtil.getString(R.string.payV2_third_resubmit_tip)
        }
        cardCacheBean.creditVerifyCodeRule = SMSRule.getSmsRule(cardCacheBean.getStringFromTextList("31000101-30"))
        cardCacheBean.ristControlVerifyCodeRule = SMSRule.getSmsRule(cardCacheBean.getStringFromTextList("31000101-31"))
        // Resets supportPayType, so the bits that buildPayTakeSpend and parseOwnPayDisplayInfo OR
        // in later start from 0 for this response.
        cardCacheBean.supportPayType = 0
        cardCacheBean.creditCardActivityTitle = cardCacheBean.getTextFromTips("24")
        cardCacheBean.creditCardActivityContent = cardCacheBean.getTextFromTips("25")
        cardCacheBean.debitCardActivityTitle = cardCacheBean.getTextFromTips("26")
        cardCacheBean.debitCardActivityContent = cardCacheBean.getTextFromTips("27")
        cardCacheBean.baiduWalletDisplayContent = cardCacheBean.getTextFromTips("40")
        cardCacheBean.takeSpendViewModel.takeSpendActivityContent = cardCacheBean.getTextFromTips("41")
        cardCacheBean.takeSpendViewModel.takeSpendActivityTitle = cardCacheBean.getTextFromTips("42")
    }

    /**
     * Reads the abTest JSON from bean.extend, which handleIncrementDB or loadPayFrontCacheBean
     * fill before parseData. The parsed ABTestInfo is also published to PayABTest. A parse failure
     * is logged and swallowed, leaving the previous values in place. initDebugABInfo runs in every
     * case.
     */
    private fun parseExtend(paymentCacheBean: PaymentCacheBean,merchantAttributes: List<String>?) {
        try {
            val abTestInfo = paymentCacheBean.extend?.get("abTest")
            if (!StringUtil.emptyOrNull(abTestInfo)) {
                paymentCacheBean.abTestInfo = JSON.parseObject(abTestInfo, ABTestInfo::class.java)
                PayABTest.abTestInfo = paymentCacheBean.abTestInfo
            }
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_abTestInfo_parse_error")
            e.printStackTrace()
        }
        PayABTest.initDebugABInfo()
    }

    /**
     * Returns without changes unless frontCashierInfo, its policy and a non-empty status list are
     * all present.
     */
    private fun parseFrontCashierInfo(paymentCacheBean: PaymentCacheBean, frontCashierInfo: FrontCashierInfo?) {
        if (frontCashierInfo == null || frontCashierInfo.policy == null || CommonUtil.isListEmpty(frontCashierInfo.status)) {
            return
        }
        // A stored frontHomeFragment flag of true replaces the server status list with the single
        // status 1.
        if(PaySPUtil.getInfoInPaySP("frontHomeFragment",false)==true){
            paymentCacheBean.addFrontCashierStatus(arrayListOf("1"))
        } else{
            paymentCacheBean.addFrontCashierStatus(frontCashierInfo.status)
        }
        // The phone fields are written only when riskVerifyViewModel exists, with empty strings
        // for missing values.
        paymentCacheBean.riskVerifyViewModel?.riskShowPhoneNumber = frontCashierInfo.phoneNum ?: ""
        paymentCacheBean.riskVerifyViewModel?.sendPhoneAreaCode = frontCashierInfo.phoneCountryCode ?: ""
        paymentCacheBean.riskVerifyViewModel?.showPhoneNo = frontCashierInfo.showPhoneNo ?: ""

        paymentCacheBean.validatePolicy = frontCashierInfo.policy
        paymentCacheBean.showRetain = frontCashierInfo.showRetain
    }

    /**
     * 页面显示配置信息
     */
    private fun parseDisplayInfo(paymentCacheBean: PaymentCacheBean, displayInfo: DisplayInfo?) {
        // A null displayInfo leaves every display field unchanged.
        if(displayInfo==null){
            return
        }
        paymentCacheBean.ctripQuickPayAgreementTitle = displayInfo.quickPayAgreementTitle
        // Replaces the whole tips map with one built from displayInfo.tips.
        paymentCacheBean.tips = PayCommonBussinessUtil.keyValueItemListToMap(displayInfo.tips)
        paymentCacheBean.thirdPaySupportBottomDiscount = displayInfo.thirdPayBottomDiscount
        paymentCacheBean.selectPaytypeOfTripPointModel = displayInfo.selectPayTypeOfTripPoint
        paymentCacheBean.loanPayTitle = displayInfo?.ownPayDisplayInfo?.financeExtendDisplay?.title ?: ""
        paymentCacheBean.loanPaymentStyle = displayInfo?.ownPayDisplayInfo?.financeExtendDisplay?.loanTitleStyle ?: ""

            // fundTitle is written only when stageInfoModel is non-null; missing finance display
            // text becomes empty, as for the two loan fields above.
            paymentCacheBean.stageInfoModel?.fundTitle =
                displayInfo?.ownPayDisplayInfo?.financeExtendDisplay?.fundTitle ?: ""

        // parseDisplayInfo runs after parsePayCatalogInfo in parseData, so the bankListOfUsed that
        // parseOwnPayDisplayInfo checks is already filled.
        parseOwnPayDisplayInfo(paymentCacheBean, displayInfo.ownPayDisplayInfo)
        ThirdPayManager.buildThirdDisplayInfo(paymentCacheBean, displayInfo.thirdPartyDisplayInfoList)
        paymentCacheBean.bankPaymentDisplay = displayInfo.bankPaymentDisplay ?: ""
        paymentCacheBean.bankPaymentTip = displayInfo.bankPaymentTip ?: ""
        paymentCacheBean.showWalletUseReminder = displayInfo.ownPayDisplayInfo?.showWalletUseReminder ?: false

        paymentCacheBean.ratainInfo = displayInfo.ratainInfo

        // Builds a JSONObject from alertWindowInfo and reads type and dataKey from it, each empty
        // when missing. dataKey names a textList entry whose JSON is parsed into AlertWindowInfo,
        // and the outer type is copied onto it. A failure inside the try leaves alertWindowInfo
        // unchanged.
        displayInfo?.alertWindowInfo?.apply {
            val jsonObject = JSONObject(this)
            val type = jsonObject.optString("type", "")
            val dataKey = jsonObject.optString("dataKey", "")
            try {
                val data = paymentCacheBean.getStringFromTextList(dataKey)
                val info = JSON.parseObject(data, AlertWindowInfo::class.java).apply {
                    this.type = type
                }
                paymentCacheBean.alertWindowInfo = info
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun parsePayCatalogInfo(paymentCacheBean: PaymentCacheBean?, payCatalogInfo: PayCatalogInfo?) {
        if(paymentCacheBean==null){
            return
        }
        // bankCardList is passed on only when it is an ArrayList, and as null otherwise.
        paymentCacheBean.bankListOfUsed = CreditCardTransHTTPUtil.getBankCardItemModels(payCatalogInfo?.bankCardList as? ArrayList<BankCardInfo>)

        buildPayTakeSpend(paymentCacheBean, payCatalogInfo)
        // buildThirdPayInfo appends to thirdPayViewModels.
        buildThirdPayInfo(paymentCacheBean,payCatalogInfo?.thirdPartyList)

        if(!payCatalogInfo?.cashInfoList.isNullOrEmpty()){

            // An entry whose brandId equals LargeRemittance, ignoring case, becomes
            // largeRemittanceModel, and gets a resource name when its own name is blank. Any other
            // entry becomes cashInfoModel, so with several such entries the last one wins.
            payCatalogInfo?.cashInfoList?.forEach {
                if("LargeRemittance".equals(it.brandId,true)){
                    paymentCacheBean.largeRemittanceModel = it.clone()
                    if(paymentCacheBean.largeRemittanceModel.name.isNullOrBlank()){
                        paymentCacheBean.largeRemittanceModel.name = PayResourcesUtil.getString(R.string.payV2_large_remittance_type_name)
                    }
                }else {
                    paymentCacheBean.cashInfoModel = it.clone()
                }
            }
        }
        payCatalogInfo?.guaranteeInfoList?.apply {
            if (isNotEmpty()) {
                // Only the first guarantee entry is used, and the clone is null when that entry is
                // null.
                paymentCacheBean.guaranteeInfoModel = this[0]?.clone()
            }
        }

        buildDigitalCurrency(paymentCacheBean, payCatalogInfo?.digitalCurrency)

    }

    private fun parseWalletData(paymentCacheBean: PaymentCacheBean?, wallet: WalletInfo?) {
        // A null wallet or an empty ctripPayInfoList returns before anything is reset, so the
        // previous ticket list and totals stay, and reCalcTicketTotalAmount does not run.
        if(wallet?.ctripPayInfoList.isNullOrEmpty()){
            return
        }


        paymentCacheBean?.apply {
            val travelTicketList = ArrayList<TravelTicketPaymentModel>()
            // The wallet total is zeroed before the loop so that only an available type 5 entry
            // sets it. With several available type 5 entries, the last one wins.
            this.giftCardViewPageModel?.walletMoneyOfTotal?.priceValue = 0L

            wallet?.ctripPayInfoList?.forEach {
                // Types 1 and 2 become ticket models and type 5 becomes a wallet model, each set
                // up with the bean's isNeedPrecisedToJiao. Any other type is skipped by
                // return@forEach, which moves on to the next entry.
                val tempModel: TravelTicketPaymentModel = when(it.type) {
                    1,2 -> TravelTicketPaymentModel().also { ticketModel ->
                        ticketModel.setUpWithModelV2(it, this@apply.isNeedPrecisedToJiao)
                    }
                    5-> WalletPaymentViewModel().also { walletModel ->
                        walletModel.setUpWithProtoModelV2(it, this@apply.isNeedPrecisedToJiao)
                        if (walletModel.mIsAvailable) {
                            giftCardViewPageModel?.walletMoneyOfTotal = PriceType(walletModel.availableAmount.priceValue)
                        }
                    }
                    else ->  {
                        return@forEach
                    }
                }
                travelTicketList.add(tempModel)
            }
            // The new list replaces the old one, and reCalcTicketTotalAmount then sums it.
            this.giftCardViewPageModel?.travelTicketList = travelTicketList
        }

        reCalcTicketTotalAmount(paymentCacheBean)
    }

    private fun parseTripPointInfo(paymentCacheBean: PaymentCacheBean?, pointInfo: CreditDeduction?) {
        if(paymentCacheBean==null){
            return
        }
        // infoModelV2 is replaced only when the deduction has a non-empty brandId; otherwise the
        // earlier value stays.
        if (!pointInfo?.brandId.isNullOrEmpty()) {
            paymentCacheBean?.payTripPointInfo?.infoModelV2 = pointInfo
        }
    }

    /**
     * Each flag is true when the attribute list contains that exact string, and false for a null
     * list. Matching is by whole string, so 10 sets isCouponSelected without counting as 1.
     * isNeedPrecisedToJiao is written both to the gift card model and to the bean, and
     * parseWalletData reads the bean's copy.
     */
    private fun parseMerchantAttributes(paymentCacheBean: PaymentCacheBean?, merchantAttributes: List<String>?) {


        paymentCacheBean?.apply {
            this.giftCardViewPageModel?.isNeedPrecisedToJiao = merchantAttributes?.contains("1") ?: false

            paymentCacheBean.isNeedPrecisedToJiao = merchantAttributes?.contains("1") ?: false
            paymentCacheBean.merchantSupport = merchantAttributes?.contains("2") ?: false


            paymentCacheBean.isCreditCardMore = merchantAttributes?.contains("4") ?: false
            paymentCacheBean.isDebitCardMore = merchantAttributes?.contains("5") ?: false
            paymentCacheBean.isCouponSelected = merchantAttributes?.contains("10") ?: false
            paymentCacheBean.isSupportWalletBindCard = merchantAttributes?.contains("11") ?: false
            paymentCacheBean.isNotSupportNewBindCard = merchantAttributes?.contains("12") ?: false
        }
    }

    /**
     * Zeroes travelMoneyOfTotal, then adds the availableAmount of every available ticket whose
     * type is X or Y. For example, an available X of 3000 and an available Y of 2000, plus an
     * unavailable X of 1000, give 5000.
     */
    private fun reCalcTicketTotalAmount(paymentCacheBean: PaymentCacheBean?) {
        paymentCacheBean?.apply {
            giftCardViewPageModel.travelMoneyOfTotal.priceValue = 0L
            giftCardViewPageModel.travelTicketList.forEach {
                if (it.mIsAvailable && (it.ticketType == TravelTicketTypeEnum.X || it.ticketType == TravelTicketTypeEnum.Y)) {
                    this.giftCardViewPageModel.travelMoneyOfTotal.priceValue += it.availableAmount.priceValue
                }
            }
        }
    }

    /**
     * Returns when there are no brands. Otherwise this stores the whole digitalCurrency model and
     * appends one view model per brand to digitalCurrencyModel.
     */
    private fun buildDigitalCurrency(paymentCacheBean: PaymentCacheBean,digitalCurrency: DigitalCurrency?){

        val brandList = digitalCurrency?.brandList
        if(brandList.isNullOrEmpty()){
            return
        }
        paymentCacheBean.digitalCurrencyViewModel.digitalCurrencyInformationModel = digitalCurrency

        brandList.forEach {
            val digitalViewModel = DigitalCurrencyPayViewModel()
            digitalViewModel.name = it.name
            if(!TextUtils.isEmpty(it.thirdExtend)){
                // runCatching swallows a bad thirdExtend JSON and leaves extendModel as it was on
                // the new view model.
                runCatching {
                    digitalViewModel.extendModel = JSON.parseObject(it.thirdExtend, ThirdPayExtendModel::class.java)
                }
            }
            digitalViewModel.brandId = it.brandId
            // A brand is under maintenance when its status list contains 3. maintainText is
            // switchTxt only then, and only when that text is not blank; otherwise it is empty.
            digitalViewModel.isMaintain = it.status?.contains("3") ?: false
            digitalViewModel.maintainText = if(digitalViewModel.isMaintain && !it?.switchTxt.isNullOrBlank()) it.switchTxt else ""
            digitalViewModel.tag = 40

            digitalViewModel.infoModel = it.clone()
            paymentCacheBean.digitalCurrencyModel.add(digitalViewModel)
        }
    }

    /**
     * Appends one ThirdPayViewModel per entry, each holding a clone of that entry. isUnionPay is
     * true when attachAttributes contains 8. A null list adds nothing.
     */
    private fun buildThirdPayInfo(paymentCacheBean: PaymentCacheBean,thirdPartyList: List<ThirdPartyInfo>?) {

        thirdPartyList?.forEach {
            val thirdViewModel = ThirdPayViewModel()
            thirdViewModel.infoModel = it.clone()
            thirdViewModel.brandId = it.brandId
            thirdViewModel.isUnionPay = it.attachAttributes.contains("8")
            paymentCacheBean.thirdPayViewModels.add(thirdViewModel)
        }

    }

    private fun buildPayTakeSpend(paymentCacheBean: PaymentCacheBean, payCatalogInfo: PayCatalogInfo?) {
        // Uses only the first finance entry, and returns when the list is null or empty.
        if (payCatalogInfo?.financeExtendPayWayInfoList == null || payCatalogInfo.financeExtendPayWayInfoList.isEmpty()) {
            return
        }
        paymentCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel =
            payCatalogInfo?.financeExtendPayWayInfoList?.get(0)
        // The view info is computed from the gift card model's stillNeedToPay and from the
        // mainOrderAmount that parseOrderInfo set before parseData ran.
        paymentCacheBean.takeSpendViewModel.info = PayTakeSendUtilV2.buildTakeSpendViewModel(paymentCacheBean.giftCardViewPageModel.stillNeedToPay.priceValue,
            paymentCacheBean.orderInfoModel.mainOrderAmount.priceValue,
            paymentCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel)
        // Status 3 turns on the switch, whose text is switchTxt or empty. Status 11 sets
        // canActivate, and the stage info fields copy the entry's names and logo.
        paymentCacheBean.isTakeSpendSwitch = paymentCacheBean.takeSpendViewModel?.financeExtendPayWayInformationModel?.status?.contains("3") ?: false
        //滑块文本
        if (paymentCacheBean.isTakeSpendSwitch) {
            paymentCacheBean.takeSpendSwitchText = if (TextUtils.isEmpty(paymentCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel.switchTxt)) "" else paymentCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel.switchTxt
        }
        //营销弹连数据字段
        paymentCacheBean.takeSpendMarketDisPlay = payCatalogInfo?.financeExtendPayWayInfoList?.get(0)?.marketDisplay
        paymentCacheBean.takeSpendViewModel.canActivate = paymentCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel?.status?.contains("11") ?: false
        paymentCacheBean.stageInfoModel.realSource = payCatalogInfo.financeExtendPayWayInfoList.get(0).realSource
        paymentCacheBean.stageInfoModel.fullName = paymentCacheBean.takeSpendViewModel?.financeExtendPayWayInformationModel?.name
        paymentCacheBean.stageInfoModel.shortName = paymentCacheBean.takeSpendViewModel?.financeExtendPayWayInformationModel?.pureName
        paymentCacheBean.stageInfoModel.logo = paymentCacheBean.takeSpendViewModel?.financeExtendPayWayInformationModel?.logo

        // Bit 0x200 is ORed in only when isTakeSpendShow() holds; parseText cleared supportPayType
        // before this runs.
        if (paymentCacheBean.takeSpendViewModel?.isTakeSpendShow() == true) {
            paymentCacheBean.supportPayType = paymentCacheBean.supportPayType or 0x200
        }
    }

    /**
     * A null bean returns. supportPaySelf is true when any display payway has category BankCard.
     * Bit 2 is added to supportPayType when bankListOfUsed, filled by parsePayCatalogInfo, is
     * non-empty.
     */
    private fun parseOwnPayDisplayInfo(paymentCacheBean: PaymentCacheBean?, ownPayDisplayInfo: OwnPayDisplayInfo?) {
        if (paymentCacheBean == null) {
            return
        }
        val cards = ownPayDisplayInfo?.displayPayways?.filter {
            it.category == "BankCard"
        }
        paymentCacheBean.supportPaySelf = !CommonUtil.isListEmpty(cards)
        if (paymentCacheBean.bankListOfUsed.size > 0) {
            paymentCacheBean.supportPayType = paymentCacheBean.supportPayType or 2
        }
        paymentCacheBean.showLittleRedDot = ownPayDisplayInfo?.showLittleRedDot ?: false

        // Each payway goes through two switches. The first sets defaultPayInfo only for a selected
        // payway, so if several are selected the last one wins. The second files every payway
        // under its category, whether it is selected or not.
        ownPayDisplayInfo?.displayPayways?.forEach {
            if (it.isSelected) {
                when (it.category) {
                    "BankCard" -> {
                        paymentCacheBean.defaultPayInfo = PayInfoModel(2, CardUtil.getUesrCard(paymentCacheBean, it.cardInfoId),it.brandId).apply {
                            // clickPayType for a selected bank card is 1 when it has a cardInfoId.
                            // Without one, it is 6 when there are no installment rules and 7 when
                            // there are some. For example, no cardInfoId and two rules gives 7.
                            clickPayType = if (it.cardInfoId.isNullOrBlank()) {
                                if (CommonUtil.isListEmpty(it.cardInstallmentRuleList)) {
                                    6
                                } else {
                                    7
                                }
                            } else {
                                1
                            }
                        }
                    }
                    "CreditPay" -> {
                        paymentCacheBean.defaultPayInfo =PayInfoModel(512, null,it.brandId)
                    }
                    "Appoint" -> {
                        paymentCacheBean.defaultPayInfo =PayInfoModel(262144, null,it.brandId).apply {
                            clickPayType = 4
                        }
                    }
                }
            }
            when (it.category) {
                "BankCard" -> {
                    // The card item looked up by cardInfoId gets this payway attached and is
                    // appended to bankListOfOwn.
                    val bankCardItemModel = (CardUtil.getUesrCard(paymentCacheBean, it.cardInfoId))?.apply {
                        displayPayway = it
                    }
                    paymentCacheBean.bankListOfOwn.add(bankCardItemModel)
                }
                "CtripWallet" -> {
                    paymentCacheBean.giftCardViewPageModel?.walletDisplayInfo = it
                }
                "CreditPay" -> {
                    // The CreditPay payway supplies the tag, selected tip and cash balance of the
                    // take-spend view and the fund description of stageInfoModel.
                    paymentCacheBean.takeSpendViewModel.tagShowModel = TagShowModel().apply {
                        text = it.tagShowInfo?.key
                        url = it.tagShowInfo?.value
                    }
                    paymentCacheBean.takeSpendViewModel.selectedTip = it.selectedTip
                    paymentCacheBean.takeSpendViewModel.cashBalance = it.cashBalance
                    paymentCacheBean.stageInfoModel?.fundDescInfo = it.caption
                }
                "CreditDeduction" -> {
                    paymentCacheBean.payTripPointInfo?.tagShowModel = TagShowModel().apply {
                        text = it?.tagShowInfo?.key
                        url = it?.tagShowInfo?.value
                    }
                }
                "Appoint" -> {
                    // Appoint payways are also appended to bankListOfOwn. The payway itself
                    // becomes buSelectedDiscountModel, and isCouponSelectedNewCard is set.
                    val bankCardItemModel = CardUtil.getUesrCard(paymentCacheBean, it.cardInfoId)?.apply {
                        displayPayway = it
                    }
                    paymentCacheBean.bankListOfOwn.add(bankCardItemModel)
                    paymentCacheBean.buSelectedDiscountModel = it
                    paymentCacheBean.isCouponSelectedNewCard = true
                }
            }
        }
    }

    private fun parseDiscount(paymentCacheBean: PaymentCacheBean, paymentListSearchResponse: PaymentListSearchResponse) {
        // Hands the whole response to DiscountUtils.initDiscount; in parseData this runs after the
        // catalog and restriction steps.
        DiscountUtils.initDiscount(paymentCacheBean,paymentListSearchResponse)
    }

    /**
     * 解析订单状态，返回 true 时不再继续处理
     */
    internal fun parseOrderInfo(paymentCacheBean: PaymentCacheBean?, orderInfo: OrderInfo?): Boolean {
        // A missing bean or missing order info counts as a parse failure.
        if (paymentCacheBean == null || orderInfo == null) {
            return true
        }

        // PayInfoParser decides first; when it returns true, no field below is written.
        if (PayInfoParser.payOrderInfoParser(paymentCacheBean, orderInfo.payOrderInfo)) {
            return true
        }

        paymentCacheBean.useEType = orderInfo.payType
        // orderAmount is converted by PayAmountUtils.formatY2F before it becomes a PriceType. A
        // missing timeout or validity becomes 0, and isRapidCashier is true only for payMode
        // LOAN_PAY_FAST.
        paymentCacheBean.orderInfoModel?.mainOrderAmount = PriceType(PayAmountUtils.formatY2F(orderInfo.orderAmount))
        paymentCacheBean.orderInfoModel?.mainCurrency = orderInfo.orderCurrency
        paymentCacheBean.orderInfoModel?.orderTitle = orderInfo.orderTitle
        paymentCacheBean.orderInfoModel?.orderDesc = orderInfo.orderSubTitle
        paymentCacheBean.timeout = orderInfo.submitTimeOut ?: 0
        paymentCacheBean.orderValidity = orderInfo.orderValidity ?: 0
        paymentCacheBean.isRapidCashier = (orderInfo.payMode == "LOAN_PAY_FAST")
        return false
    }

    /**
     * A non-empty white list takes precedence over the black list. It sets isPayRestrict, and with
     * exactly one entry payRestrictCard becomes the last used bank card whose brandId matches it.
     * Only when the white list is null or empty does a non-empty black list set isPayRestrict and
     * isPayRestrictBlack. With neither list, both flags keep their previous values.
     */
    private fun setPayRestrict(paymentCacheBean: PaymentCacheBean, payCatalogInfo: PayCatalogInfo) {
        val model = paymentCacheBean.payRestrictModel
        val whiteList = model.whitePaymentWayIDList
        if (whiteList != null && whiteList.size > 0) {
            paymentCacheBean.isPayRestrict = true
            if (whiteList.size == 1) {
                for (itemModel in paymentCacheBean.bankListOfUsed) {
                    if (itemModel.bankCardInfo.brandId == whiteList[0].whitePaymentWayID) {
                        paymentCacheBean.payRestrictCard = itemModel
                    }
                }
            }
        } else {
            val blackList = model.blackPaymentWayIDList
            if (blackList != null && blackList.size > 0) {
                paymentCacheBean.isPayRestrict = true
                paymentCacheBean.isPayRestrictBlack = true
            }
        }
    }

    /**
     * A null bean gives a null body. Besides building the body, this writes the payToken to
     * PayAppSceneUtil and replaces PayHttpServerHelper.paymentTraceId, so each call changes these
     * shared values.
     */
    private fun getPaymentListSearchRequest(paymentCacheBean: PaymentCacheBean?, context: Context?): PaymentListSearchRequest? {
        if(paymentCacheBean==null) return null
        return PaymentListSearchRequest().apply {
            // A missing payToken is sent as an empty string.
            payToken = paymentCacheBean.orderInfoModel?.payOrderCommModel?.payToken ?: ""
            PayAppSceneUtil.payToken = payToken

            this.payToken = paymentCacheBean.orderInfoModel?.payOrderCommModel?.payToken ?: ""
            this.markInfo = getMarkInfo(paymentCacheBean.stageCount, context)
            this.coordinateList = PayLocationUtil.getCoordinateList()
            // A list search starts a payment: it gets its own trace id, sent with every request.
            PayHttpServerHelper.paymentTraceId = PayHttpServerHelper.getTraceid()
        }

    }

    /**
     * userFrom collects tags in order: 10 for the WeChat mark, and 48 for the accessibility modes.
     * The test-environment old_payment switch also asks for 48, and the contains check keeps it
     * from appearing twice. supportPayInfos is derived from stageCount.
     */
    private fun getMarkInfo(stageCount: Int?, context: Context?): MarkInfo {
        val markInfo = MarkInfo()

        val userFrom = ArrayList<String>().apply {
            if(PayWechatUtil.hasWeChatMark()){
                add("10")
            }
            if (FoundationLibConfig.getBaseInfoProvider().getAgingAccessibleMode() || FoundationLibConfig.getBaseInfoProvider().getVoiceOverEnabled()) {
                add("48")
            }
            if (Env.isTestEnv() && PaySPUtil.getInfoInPaySP("old_payment", false) == true) {
                if(!this.contains("48")){
                    this.add("48")  //老支付
                }
            }
            // isFrontPay acts as a one-shot flag: it adds otherTags 3 to this request and is then
            // reset to false. The next request goes without it unless the flag is set again.
            if(CtripPayInit.isFrontPay) {
                val otherTag = ArrayList<String>().apply {
                    this.add("3")
                }
                markInfo.otherTags = otherTag
                CtripPayInit.isFrontPay = false
            }
        }

        markInfo.userFrom = userFrom
        markInfo.supportPayInfos = OrdinaryPayUtil.getSupportPayInfos(stageCount)

        return markInfo
    }

}
