/*
 * Builds pay-business SOTP request beans from caller models and sends them through SOTPCreator.
 * Most methods go through the private send, which ties each request to a session name, the
 * caller's main-thread callback, optional default loading and an optional sub-thread callback.
 * Sub-thread callbacks copy fields of a successful answer into models the caller passes in, so
 * those models change even when the caller's callback ignores the answer. sendVerifyTravelTicket,
 * requestSmsCode and sendQueryStageInfo build their creators themselves instead of calling send.
 */
package ctrip.android.pay.business.server

import androidx.fragment.app.FragmentManager
import ctrip.android.pay.business.auth.model.AuthViewModel
import ctrip.android.pay.business.http.model.CallBankPhoneInfo
import ctrip.android.pay.business.increment.IncrementDataCallback
import ctrip.android.pay.business.db.PaymentDBUtil
import ctrip.android.pay.business.increment.IncrementDataUtil
import ctrip.android.pay.business.risk.RiskSubmitRequestInfo
import ctrip.android.pay.business.task.impl.savecard.SaveNewCardViewModel
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.service.CallBankPhoneResponse
import ctrip.android.pay.foundation.server.service.CheckVerificationCodeResponse
import ctrip.android.pay.foundation.server.service.CommonGetAliInfoRequest
import ctrip.android.pay.foundation.server.service.CommonGetAliInfoResponse
import ctrip.android.pay.foundation.server.service.CommonSaveUserInfoRequest
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.viewmodel.PayFingerGuideOpenModel
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.foundation.server.service.WalletTouchPaySetResponse
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.server.service.CommonQueryStageRequest
import ctrip.android.pay.foundation.server.service.StageInfoQueryServiceResponse
import ctrip.android.pay.business.viewmodel.StageInfoModel
import ctrip.android.pay.foundation.server.service.GetAccountInfoRequest
import ctrip.android.pay.foundation.server.service.GetAccountInfoResponse
import ctrip.android.pay.foundation.server.service.GetAliInfoStrServiceResponse
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.PayMonitorErrorModel
import ctrip.android.pay.foundation.server.service.QueryAgreementInfoResponse
import ctrip.android.pay.foundation.server.service.SaveUsedCardResponse
import ctrip.android.pay.foundation.server.service.SaveUserInfoServiceResponse
import ctrip.android.pay.foundation.server.service.ShowUserInfoServiceResponse
import ctrip.android.pay.foundation.server.service.UnifiedShowUserInfoServiceRequest
import ctrip.android.pay.foundation.viewmodel.PayServerResult
import ctrip.android.pay.business.viewmodel.PhoneVerifyCodeResultModel
import ctrip.android.pay.foundation.server.creator.SOTPCreator
import ctrip.android.pay.foundation.server.service.SendVerificationCodeResponse
import ctrip.business.CtripBusinessBean
import ctrip.business.handle.PriceType
import ctrip.android.pay.foundation.server.service.CustomerTicketVerifyRequest
import ctrip.android.pay.foundation.server.service.CustomerTicketVerifyResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.RequestUtils
import ctrip.business.comm.SOTPClient

/**
 *  用来做业务调用的，现在调用一个校验去程卡的
 */
object PayBusinessSOTPClient {


    /**
     * 用支付密码校验去程卡
     */
    fun sendVerifyTravelTicket(paymentPassword: String, supportFragmentManager: FragmentManager?,
                               mainThreadCallBack: PaySOTPCallback<CustomerTicketVerifyResponse>, loadingText: String) {
        // serviceVersion comes from RequestUtils, and platform is 2, the same platform value that
        // getPayShowUserInfo and sendGetAccountInfoForFastPay send.
        val request = CustomerTicketVerifyRequest()
        request.serviceVersion = RequestUtils.getServiceVersion()
        request.platform = 2
        // 密码
        request.paymentPassword = paymentPassword
        // This trace is logged before sending, so it appears even if no answer ever arrives.
        PayLogUtil.payLogDevTrace("o_pay_sendVerifyTravelTicket")
        // The sub-thread callback only logs. The zero trace needs both result true and resultCode
        // 0, and every other answer or transport failure logs the nozero trace. The caller gets
        // the answer through mainThreadCallBack, with default loading on supportFragmentManager
        // and the given loading text.
        SOTPCreator.getInstance(CustomerTicketVerifyResponse::class.java).setRequestBean(request).setSubThreadCallBack(object : PaySOTPCallback<CustomerTicketVerifyResponse> {
            override fun onSucceed(response: CustomerTicketVerifyResponse) {
                if (response.result && response.resultCode == 0) {
                    PayLogUtil.payLogDevTrace("o_pay_sendVerifyTravelTicket_zero_response")
                } else {
                    PayLogUtil.payLogDevTrace("o_pay_sendVerifyTravelTicket_nozero_response")
                }
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                PayLogUtil.payLogDevTrace("o_pay_sendVerifyTravelTicket_nozero_response")
            }
        }).setShowDefaultLoading(supportFragmentManager).setMainThreadCallBack(mainThreadCallBack).setLoadingText(loadingText).cancelOtherSession("sendVerifyTravelTicket").create().send()
    }

    /**
     * Sends a send-SMS-code request (risk control, installment or bank card) and copies the
     * answer (result, message, reference id) into resultModel before the caller's callback runs.
     */
    @JvmStatic
    fun requestSmsCode(request: CtripBusinessBean?, resultModel: PhoneVerifyCodeResultModel?,
                       mainThreadCallBack: PaySOTPCallback<SendVerificationCodeResponse>) {
        // A null request logs a trace and returns, so mainThreadCallBack is not called in that
        // case.
        if (request == null) {
            PayLogUtil.payLogDevTrace("o_pay_requestSmsCode_request_null")
            return
        }
        SOTPCreator.getInstance(SendVerificationCodeResponse::class.java).setRequestBean(request)
            .setSubThreadCallBack(object : PaySOTPCallback<SendVerificationCodeResponse> {
                override fun onSucceed(response: SendVerificationCodeResponse) {
                    // Null answer fields become 0 or empty text, so these three fields of
                    // resultModel hold no null after a success.
                    resultModel?.result = response.result ?: 0
                    resultModel?.reulstMessage = response.resultMessage ?: ""
                    resultModel?.referenceID = response.referenceID ?: ""
                }

                // On failure resultModel keeps its previous values, and only the trace is logged.
                override fun onFailed(error: SOTPClient.SOTPError?) {
                    PayLogUtil.payLogDevTrace("o_pay_requestSmsCode_failed")
                }
            }).setMainThreadCallBack(mainThreadCallBack).cancelOtherSession("requestSmsCode").create().send()
    }

    /** Sends one request; the main-thread callback gets the answer, with the default loading when a manager is given. */
    private fun <T : CtripBusinessBean> send(request: CtripBusinessBean, responseClass: Class<T>, session: String,
                                             callback: PaySOTPCallback<T>?, fragmentManager: FragmentManager? = null,
                                             loadingText: String? = null, loadingListener: LoadingProgressListener? = null,
                                             subThreadCallback: PaySOTPCallback<T>? = null) {
        // The session name passed in is used for cancelOtherSession and, below, for the trace
        // name.
        val creator = SOTPCreator.getInstance(responseClass).setRequestBean(request).cancelOtherSession(session)
        // Each optional piece is set only when it is given, so a call without a fragment manager
        // shows no default loading.
        callback?.let { creator.setMainThreadCallBack(it) }
        subThreadCallback?.let { creator.setSubThreadCallBack(it) }
        fragmentManager?.let { creator.setShowDefaultLoading(it) }
        // An empty loading text is treated like none and is not passed to the creator.
        loadingText?.let { if (it.isNotEmpty()) creator.setLoadingText(it) }
        loadingListener?.let { creator.setLoadingProgressListener(it) }
        // The trace name is o_pay_sotp_ plus the session, for example o_pay_sotp_saveNewCard.
        PayLogUtil.payLogDevTrace("o_pay_sotp_$session")
        creator.create().send()
    }

    /** The real-name state of the account (GetAccountInfo). */
    @JvmStatic
    fun fetchRealNameInfo(request: GetAccountInfoRequest, callback: PaySOTPCallback<GetAccountInfoResponse>?, fragmentManager: FragmentManager?) {
        // The default loading shows only when fragmentManager is not null, and no loading text is
        // set.
        send(request, GetAccountInfoResponse::class.java, "fetchRealNameInfo", callback, fragmentManager)
    }

    /** Saves the real-name info the user confirmed. */
    @JvmStatic
    @JvmOverloads
    fun saveUserInfo(info: CommonSaveUserInfoRequest, callback: PaySOTPCallback<SaveUserInfoServiceResponse>?,
                     fragmentManager: FragmentManager? = null, loadingListener: LoadingProgressListener? = null) {
        // Null texts are sent as empty strings, while orderID, category and optType are copied as
        // they are.
        val request = SaveUserInfoServiceRequest().apply {
            requestID = info.requestID ?: ""
            orderID = info.orderID
            payToken = info.payToken ?: ""
            category = info.category
            cardInfoID = info.cardInfoID ?: ""
            aliPayUID = info.aliPayUID ?: ""
            authCode = info.authCode ?: ""
            userName = info.userName ?: ""
            idType = info.idType ?: ""
            idNumber = info.idNumber ?: ""
            last4Num = info.last4Num ?: ""
            optType = info.optType
            guardianToken = info.guardianToken ?: ""
        }
        // loadingListener is passed by name, so loadingText stays null.
        send(request, SaveUserInfoServiceResponse::class.java, "saveUserInfo", callback, fragmentManager, loadingListener = loadingListener)
    }

    /** The Alipay authorization string of the order; it is also copied into [result] before [callback] runs. */
    @JvmStatic
    fun requestAlipayRealNameInfo(info: CommonGetAliInfoRequest, result: CommonGetAliInfoResponse?, fragmentManager: FragmentManager?,
                                  callback: PaySOTPCallback<GetAliInfoStrServiceResponse>?) {
        // Only the request id, order id and pay token are sent, and a null id or token becomes
        // empty text.
        val request = GetAliInfoStrServiceRequest().apply {
            requestID = info.requestID ?: ""
            orderID = info.orderID
            payToken = info.payToken ?: ""
        }
        send(request, GetAliInfoStrServiceResponse::class.java, "requestAlipayRealNameInfo", callback, fragmentManager,
                subThreadCallback = object : PaySOTPCallback<GetAliInfoStrServiceResponse> {
                    override fun onSucceed(response: GetAliInfoStrServiceResponse) {
                        // A null authorization string is stored as empty text; when result is
                        // null, nothing is copied.
                        result?.aliAuthInfo = response.aliAuthInfo ?: ""
                    }

                    // On failure, result keeps its previous aliAuthInfo.
                    override fun onFailed(error: SOTPClient.SOTPError?) {}
                })
    }

    /** The user info (name, ID) shown for the Alipay authorization; it fills the view model's show info. */
    @JvmStatic
    fun getPayShowUserInfo(viewModel: AuthViewModel?, fragmentManager: FragmentManager?, callback: PaySOTPCallback<ShowUserInfoServiceResponse>?) {
        // A null viewModel still sends a request, with order id 0, empty texts and business type
        // 0.
        val request = UnifiedShowUserInfoServiceRequest().apply {
            orderID = viewModel?.orderID ?: 0L
            payToken = viewModel?.payToken ?: ""
            aliPayUID = viewModel?.aliPayUID ?: ""
            authCode = viewModel?.authCode ?: ""
            businessEType = viewModel?.busType ?: 0
            platform = 2
        }
        send(request, ShowUserInfoServiceResponse::class.java, "getPayShowUserInfo", callback, fragmentManager,
                subThreadCallback = object : PaySOTPCallback<ShowUserInfoServiceResponse> {
                    override fun onSucceed(response: ShowUserInfoServiceResponse) {
                        // Nothing is filled when viewModel or its payGetShowUserInfo is null, and
                        // null answer fields become empty text.
                        viewModel?.payGetShowUserInfo?.apply {
                            userName = response.name ?: ""
                            IDTypeStr = response.iDType ?: ""
                            IDNo = response.iDNo ?: ""
                        }
                    }

                    override fun onFailed(error: SOTPClient.SOTPError?) {}
                })
    }

    /** Saves the card just paid with as a used card. */
    @JvmStatic
    fun saveNewCard(model: SaveNewCardViewModel?, callback: PaySOTPCallback<SaveUsedCardResponse>?) {
        // A null model returns at once, so callback is not called.
        if (model == null) return
        // requestId, orderID, payToken and cardInfoID are copied unchanged; only the way token and
        // the router id get an empty default.
        val request = SaveUsedCardRequest().apply {
            requestID = model.requestId
            orderID = model.orderID
            payToken = model.payToken
            cardInfoID = model.cardInfoID
            paymentWayToken = model.paymentWayToken ?: ""
            routerWayId = model.routerWayId ?: ""
        }
        // No fragment manager is given, so this request shows no default loading.
        send(request, SaveUsedCardResponse::class.java, "saveNewCard", callback)
    }

    /** The bank's phone service for the pay way (associate-with-bank prompt). */
    @JvmStatic
    fun requestBankPhone(info: CallBankPhoneInfo, callback: PaySOTPCallback<CallBankPhoneResponse>?) {
        // Every field is text, and each null becomes empty text.
        val request = CallBankPhoneRequest().apply {
            payToken = info.payToken ?: ""
            paymentWayToken = info.paymentWayToken ?: ""
            routerWayId = info.routerWayId ?: ""
            extend = info.extend ?: ""
        }
        // Sent without loading and without a sub-thread callback.
        send(request, CallBankPhoneResponse::class.java, "requestBankPhone", callback)
    }

    /** Checks the SMS code of a risk-control step (fast pay). */
    @JvmStatic
    fun verifyRiskCtrlCode(verifyCode: String?, info: RiskSubmitRequestInfo?, seniorType: Int,
                           callback: PaySOTPCallback<CheckVerificationCodeResponse>?, loadingListener: LoadingProgressListener?,
                           fragmentManager: FragmentManager?) {
        // verifyVersion is 0 here and 1 in verifyRiskCtrlCodeV2. Both use the session name
        // verifyRiskCtrlCode, so their traces share one name.
        send(buildCheckCodeRequest(verifyCode, info, seniorType, 0), CheckVerificationCodeResponse::class.java,
                "verifyRiskCtrlCode", callback, fragmentManager, loadingListener = loadingListener)
    }

    /** Checks the SMS code of a risk-control step through the unified check. */
    @JvmStatic
    fun verifyRiskCtrlCodeV2(verifyCode: String?, info: RiskSubmitRequestInfo?, seniorType: Int,
                             callback: PaySOTPCallback<CheckVerificationCodeResponse>?, loadingListener: LoadingProgressListener?,
                             fragmentManager: FragmentManager?) {
        send(buildCheckCodeRequest(verifyCode, info, seniorType, 1), CheckVerificationCodeResponse::class.java,
                "verifyRiskCtrlCode", callback, fragmentManager, loadingListener = loadingListener)
    }

    /**
     * When info is null, only the code, seniorType and version are set, and the other request
     * fields keep their defaults.
     */
    private fun buildCheckCodeRequest(verifyCode: String?, info: RiskSubmitRequestInfo?, seniorType: Int, version: Int) =
            CheckVerificationCodeRequest().apply {
                this.verifyCode = verifyCode ?: ""
                this.seniorType = seniorType
                verifyVersion = version
                if (info != null) {
                    orderID = info.orderID
                    requestID = info.requestID ?: ""
                    payToken = info.payToken ?: ""
                    businessEType = info.buzTypeEnum
                    payType = info.payType
                    // A missing amount is sent as a new PriceType rather than as null.
                    amount = info.amount ?: PriceType()
                    phoneNum = info.phoneNumber ?: ""
                    riskCode = info.riskCode ?: ""
                    exRateTransType = info.exRateTransType
                    // The account info model is passed as it is, null included.
                    myAccoutInfoModel = info.myAccountInfo
                }
            }

    /**
     * Asks for the extend data newer than [localVersion] (nothing when the local data is at the
     * server's version); the texts go to [callback], null on failure.
     */
    @JvmStatic
    fun sendGeExtendDataSearch(serverVersion: Int, localVersion: Int, callback: IncrementDataCallback?) {
        // When the local version is not behind, no request is sent and callback is not called. For
        // example, server 5 with local 5 returns here, while server 5 with local 3 sends
        // dataVersion 3.
        if (localVersion >= serverVersion) {
            PayLogUtil.payLogDevTrace("o_pay_db_update_extend_data_search", "serverDBVersion $serverVersion localDBVersion $localVersion")
            return
        }
        val request = ExtendDataSearchRequest().apply {
            dataVersion = localVersion.toString()
            // ExtendDataType 2, PayType 4, bankId 8
            dataType = arrayListOf("2", "4", "8")
        }
        // Here the anonymous object is the main-thread callback, and no loading or sub-thread
        // callback is set.
        send(request, ExtendDataSearchResponse::class.java, "sendGeExtendDataSearch", object : PaySOTPCallback<ExtendDataSearchResponse> {
            override fun onSucceed(response: ExtendDataSearchResponse) {
                // Without a callback the rows are written with the server version, as the HTTP twin does.
                if (callback != null) {
                    // With a callback, the texts are handed over and the database is not written
                    // here.
                    callback.callback(IncrementDataUtil.getAllTextsFromServer(response.datas))
                } else {
                    PaymentDBUtil.updateExtendData(response.datas, serverVersion)
                }
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                // A failure reports null to callback; with no callback, nothing happens.
                callback?.callback(null)
            }
        })
    }

    /** The agreement (rules) text of the pay type or brand; the result code and text also go into [payServerResult]. */
    @JvmStatic
    @JvmOverloads
    fun queryAgreementInfo(busType: Int, orderId: Long, payType: Int, payToken: String?, brandID: String?, payServerResult: PayServerResult?,
                           fragmentManager: FragmentManager?, callback: PaySOTPCallback<QueryAgreementInfoResponse>?,
                           loadingText: String? = null, loadingListener: LoadingProgressListener? = null) {
        // A null payToken or brandID is sent as empty text.
        val request = QueryAgreementInfoRequest().apply {
            businessEType = busType
            orderID = orderId
            this.payType = payType
            this.payToken = payToken ?: ""
            this.brandID = brandID ?: ""
        }
        // loadingText and loadingListener are passed by position, followed by the sub-thread
        // callback.
        send(request, QueryAgreementInfoResponse::class.java, "queryAgreementInfo", callback, fragmentManager, loadingText, loadingListener,
                object : PaySOTPCallback<QueryAgreementInfoResponse> {
                    override fun onSucceed(response: QueryAgreementInfoResponse) {
                        // A null result code is stored as -1 and a null message as empty text; on
                        // failure payServerResult is not changed.
                        payServerResult?.result = response.resultCode ?: -1
                        payServerResult?.reulstMessage = response.resultMessage ?: ""
                    }

                    override fun onFailed(error: SOTPClient.SOTPError?) {}
                })
    }

    /** Reports a pay error to the monitor service (the foundation client sends it). */
    @JvmStatic
    fun sendMonitorErrorLogService(model: PayMonitorErrorModel?) {
        // Delegates to the foundation client, and nothing is built here.
        PayFoundationSOTPClient.sendMonitorErrorLogService(model)
    }

    /**
     * The installment stages for the order (take-spend): with result 0 the stage list of
     * [stageInfoModel] is replaced and it is marked available; the answer then goes to [callback].
     * [extend] is sent as the request's extend info, [status] as the take-spend status.
     */
    @JvmStatic
    fun sendQueryStageInfo(stageRequest: CommonQueryStageRequest?, stageInfoModel: StageInfoModel?,
                           callback: PaySOTPCallback<StageInfoQueryServiceResponse>?, fragmentManager: FragmentManager?,
                           loadingText: String?, extend: String?, status: Int, isShortConnection: Boolean) {
        // A null stageRequest still sends a request, with zero ids, empty texts and a new
        // PriceType balance; stageCount 3 is sent as 3.
        val request = StageInfoQueryServiceRequest().apply {
            businessEType = stageRequest?.businessEType ?: 0
            requestID = stageRequest?.requestID ?: ""
            orderID = stageRequest?.orderID ?: 0L
            payToken = stageRequest?.payToken ?: ""
            payType = stageRequest?.payType ?: 0
            payCurrency = stageRequest?.payCurrency ?: ""
            payBalance = stageRequest?.payBalance ?: PriceType()
            // An unselected stage (-1028) is sent as -1, as the HTTP query does.
            stageCount = if (stageRequest?.stageCount == CommonQueryStageRequest.UN_SELECT_STAGE) -1 else stageRequest?.stageCount ?: -1
            calType = stageRequest?.calType ?: ""
            // The calType read here is the one just set. NORMAL sends an empty changeTerm, and any
            // other value sends the request's changeTerm.
            changeTerm = if (calType == "NORMAL") "" else stageRequest?.changeTerm ?: ""
            // A non-empty extend replaces qunarExtendInfo, and a null or empty extend falls back
            // to the request's value.
            qunarExtendInfo = if (extend.isNullOrEmpty()) stageRequest?.qunarExtendInfo ?: "" else extend
            // The coupon list is passed as it is and may be null.
            couponInfoList = stageRequest?.couponInfoList
            this.status = status
        }
        // This creator is built here rather than through send because the request needs
        // create(isShortConnection); it also logs no o_pay_sotp_ trace.
        val creator = SOTPCreator.getInstance(StageInfoQueryServiceResponse::class.java).setRequestBean(request)
                .cancelOtherSession("sendQueryStageInfo")
                .setSubThreadCallBack(object : PaySOTPCallback<StageInfoQueryServiceResponse> {
                    override fun onSucceed(response: StageInfoQueryServiceResponse) {
                        // A nonzero result or a null model leaves the model untouched, including
                        // its available flag.
                        if (response.result != 0 || stageInfoModel == null) return
                        stageInfoModel.available = true
                        // The model gets its own copy of the list; a null answer list becomes
                        // empty, while available is still set to true.
                        stageInfoModel.stageInformationList = ArrayList(response.stageInfoList ?: ArrayList())
                    }

                    override fun onFailed(error: SOTPClient.SOTPError?) {}
                })
        callback?.let { creator.setMainThreadCallBack(it) }
        fragmentManager?.let { creator.setShowDefaultLoading(it) }
        loadingText?.let { if (it.isNotEmpty()) creator.setLoadingText(it) }
        // isShortConnection is passed on to create, and the callback and loading handling above
        // matches send.
        creator.create(isShortConnection).send()
    }

    /** Opens fingerprint pay for the device (the fast pay guide). */
    @JvmStatic
    @JvmOverloads
    fun sendFingerGuideOpen(request: PayFingerGuideOpenModel, callback: PaySOTPCallback<WalletTouchPaySetResponse>?,
                            fragmentManager: FragmentManager? = null) {
        // The guide model is sent as the request bean itself, without copying its fields.
        send(request, WalletTouchPaySetResponse::class.java, "sendFingerGuideOpen", callback, fragmentManager)
    }

    /**
     * The account state fast pay needs (pay password set, fingerprint pay opened) for the order of
     * [logTrace]; with [fillAccountInfo] it is copied into [accountInfo] (fingerprint support is
     * the device's) before [callback] runs.
     */
    @JvmStatic
    fun sendGetAccountInfoForFastPay(logTrace: LogTraceViewModel?, payToken: String?, deviceInfos: CtripPaymentDeviceInfosModel?,
                                     accountInfo: FastPayCacheBean.AccountInfoModel?, fillAccountInfo: Boolean,
                                     callback: PaySOTPCallback<GetAccountInfoResponse>?, fragmentManager: FragmentManager?) {
        // opBitMap, platform and serviceVersion are fixed here. The order id, request id and
        // business type come from logTrace, with 0 or empty text when it is null.
        val request = GetAccountInfoRequest().apply {
            opBitMap = 1
            orderID = logTrace?.mOrderID ?: 0L
            requestID = logTrace?.mRequestID ?: ""
            businessEType = logTrace?.mBuzTypeEnum ?: 0
            platform = 2
            serviceVersion = RequestUtils.getServiceVersion()
        }
        // The pay token is only logged and copied into accountInfo; it is not part of the request.
        PayLogUtil.payLogDevTrace("o_pay_fast_get_account_info", payToken ?: "")
        send(request, GetAccountInfoResponse::class.java, "sendGetAccountInfoForFastPay", callback, fragmentManager,
                subThreadCallback = object : PaySOTPCallback<GetAccountInfoResponse> {
                    override fun onSucceed(response: GetAccountInfoResponse) {
                        // accountInfo changes only when fillAccountInfo is set, accountInfo is not
                        // null and the result is 0.
                        if (!fillAccountInfo || accountInfo == null || response.result != 0) return
                        // When the answer has no accountInfoModel, both flags become false.
                        accountInfo.hasSetTicketPassword = response.accountInfoModel?.hasSetTicketPassword ?: false
                        accountInfo.hasOpenFingerPay = response.accountInfoModel?.hasOpenFingerPay ?: false
                        // Fingerprint support comes from the device, not from the answer.
                        accountInfo.isNativeSupportFinger = DeviceInfos.getInstance().isNativeSupportFinger
                        accountInfo.payToken = payToken ?: ""
                    }

                    override fun onFailed(error: SOTPClient.SOTPError?) {}
                })
    }
}
