/*
 * Builds and sends the fast-pay service requests through SOTPCreator, filling each request bean
 * mostly from a FastPayCacheBean or from the caller's arguments. Every sender chains the same
 * builder steps: request bean, optional loading UI, main-thread callback, a cancelOtherSession key
 * equal to the method's own name, then create() and send(). The pay-list search and the submit
 * also attach a sub-thread callback that logs elapsed time and writes response fields back into
 * the same cacheBean. That bean is the state these calls share, so later steps read what earlier
 * responses stored in it. The submit call also flips static flags on FastPayCancelBridge before
 * sending.
 */
package ctrip.android.pay.fastpay.sender

import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.db.PaymentDatabaseHandler
import ctrip.android.pay.business.initpay.CommonCreatePayOrder
import ctrip.android.pay.business.initpay.ICreatePayOrder
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.business.viewmodel.PayResult
import ctrip.android.pay.fastpay.function.cancelbridge.FastPayCancelBridge
import ctrip.android.pay.fastpay.sdk.FastCreatePayOrder
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.sdk.parser.FastPayDataHandler
import ctrip.android.pay.fastpay.sender.service.ApplyPaySequenceSettingResponse
import ctrip.android.pay.fastpay.sender.service.BindPayListSearchRequest
import ctrip.android.pay.fastpay.sender.service.BindPaySubmitResponse
import ctrip.android.pay.fastpay.sender.service.QuickPaymentQueryResponse
import ctrip.android.pay.fastpay.sender.service.UnifiedApplyPaySequenceSettingRequest
import ctrip.android.pay.fastpay.sender.service.UnifiedBindPayListSearchRequest
import ctrip.android.pay.fastpay.sender.service.UnifiedQuickPaymentQueryRequest
import ctrip.android.pay.fastpay.utils.FastPayOperateUtil
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.fastpay.utils.FastPayWriteLogError
import ctrip.android.pay.fastpay.viewmodel.SelectedPayInfo
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.creator.SOTPCreator
import ctrip.android.pay.foundation.server.service.ApplyWalletBindCardResponse
import ctrip.android.pay.foundation.server.service.BindPayListSearchResponse
import ctrip.android.pay.foundation.server.service.QueryThirdPayStatusResponse
import ctrip.android.pay.foundation.server.service.UnifiedApplyWalletBindCardRequest
import ctrip.android.pay.foundation.server.service.UnifiedQueryThirdPayStatusRequest
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.foundation.util.PayNetUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.foundation.util.RequestUtils
import ctrip.android.pay.foundation.util.ThirdPayUtils
import ctrip.business.CtripBusinessBean
import ctrip.business.comm.SOTPClient
import ctrip.business.util.ListUtil
import ctrip.foundation.FoundationContextHolder
import kotlin.jvm.JvmStatic

object FastPaySOTPClient {
    /**
     * The request is keyed by payOrderCommModel's requestId, orderId and payToken. brandId selects
     * which third-pay entry FastPayOperateUtil reads the collectionId and status from, and brandId
     * itself is passed through unchanged, even when null.
     */
    fun sendQueryThirdPayStatus(fragmentManager: FragmentManager?, cacheBean: FastPayCacheBean, brandId: String?, loadingText: String, mainThreadCallBack: PaySOTPCallback<QueryThirdPayStatusResponse>) {
        val request = UnifiedQueryThirdPayStatusRequest()
        request.brandId = brandId
        request.requestId = cacheBean.orderInfoModel.payOrderCommModel.requestId
        // Uses the safe call on payOrderCommModel here, so orderId becomes 0L when that model is
        // null.
        request.orderId = cacheBean.orderInfoModel.payOrderCommModel?.orderId ?: 0L
        request.payToken = cacheBean.orderInfoModel.payOrderCommModel.payToken
        request.collectionId = FastPayOperateUtil.getThirdPayCollectionIdByBrandId(cacheBean, brandId)
        request.status = FastPayOperateUtil.getThirdPayStatusByBrandId(cacheBean, brandId)
        request.extend = PayWechatUtil.getWechatAppid()
        // Default loading is shown on fragmentManager with the caller's loadingText. No sub-thread
        // callback is set, so the cache bean is not updated by this request.
        SOTPCreator.getInstance(
                QueryThirdPayStatusResponse::class.java).setRequestBean(request)
                .setShowDefaultLoading(fragmentManager)
                .setMainThreadCallBack(mainThreadCallBack)
                .setLoadingText(loadingText).cancelOtherSession("sendQueryThirdPayStatus").create().send()
    }

    /**
     * 查询支付结果
     * @param requestID 订单requestID
     */
    fun sendQueryPaymentResult(fragmentManager: FragmentManager?, requestID: String,
                               mainThreadCallBack: PaySOTPCallback<QuickPaymentQueryResponse>,
                               payToken: String
    ) {
        // Needs no cache bean: requestId and payToken come straight from the arguments. No loading
        // text is set, so only the default loading tied to fragmentManager applies.
        val request = UnifiedQuickPaymentQueryRequest()
        request.requestId = requestID
        request.payToken = payToken
        SOTPCreator.getInstance(QuickPaymentQueryResponse::class.java)
                .setRequestBean(request)
                .setShowDefaultLoading(fragmentManager)
                .setMainThreadCallBack(mainThreadCallBack).cancelOtherSession("sendQueryPaymentResult").create().send()
    }

    /**
     * Builds one of two request shapes depending on cacheBean.isUnified, then sends it. startTime
     * is taken before the bean is built, so the logged cost covers building as well as the round
     * trip.
     */
    fun sendGetBindPayListSearch(fragmentManager: FragmentManager, cacheBean: FastPayCacheBean, loadingText: String, mainThreadCallBack: PaySOTPCallback<BindPayListSearchResponse>) {
        val requestBean: CtripBusinessBean
        val startTime = System.currentTimeMillis()
        if (cacheBean.isUnified) {
            val unifiedRequest = UnifiedBindPayListSearchRequest()
            // Appends "4=<network description>|" to whatever forStatistics value the new bean
            // already holds rather than replacing it.
            val formStatistics = "4=" + PayNetUtil.getNetWorkDes(FoundationContextHolder.context) + "|"
            unifiedRequest.forStatistics = unifiedRequest.forStatistics + formStatistics
            //设置PayOrderCommodel
            unifiedRequest.requestId = cacheBean.orderInfoModel.payOrderCommModel.requestId
            unifiedRequest.orderId = cacheBean.orderInfoModel.payOrderCommModel.orderId
            unifiedRequest.payToken = cacheBean.orderInfoModel.payOrderCommModel.payToken
            //设置RExtendInfo
            var statusBitMap = 0
            if (ThirdPayUtils.isWXpayInstalled()) { //微信
                statusBitMap = statusBitMap or 1
            }
            if (PackageUtils.isAlipayLocalInstalled()) {
                //支付宝
                statusBitMap = statusBitMap or 2
            }
            unifiedRequest.rExtendInfoModel.statusBitMap = statusBitMap
            unifiedRequest.rExtendInfoModel.extend = PayWechatUtil.getWechatAppid()
            // set device's param
            if (cacheBean.ctripPaymentDeviceInfosModel != null && cacheBean.ctripPaymentDeviceInfosModel.mPayDeviceInformationModel != null) {
                unifiedRequest.deviceInfoModel = cacheBean.ctripPaymentDeviceInfosModel.mPayDeviceInformationModel
                // deviceInfoModel now refers to the cache bean's own model object, not a copy, so
                // this keyGUID write also changes
                // cacheBean.ctripPaymentDeviceInfosModel.mPayDeviceInformationModel.
                unifiedRequest.deviceInfoModel.keyGUID = cacheBean.ctripPaymentDeviceInfosModel.mKeyGUID
            }
            // Without a bindToPayModel the selectedCardRecordID field keeps its default value.
            if (cacheBean.bindToPayModel != null) {
                unifiedRequest.selectedCardRecordID = cacheBean.bindToPayModel.cardRecordId
            }
            requestBean = unifiedRequest
        } else {
            // Unlike the unified branch, this branch resets cache state before sending.
            // bindPayResult goes to -1 and defaultPayType to 0, so readers can tell that no
            // response has arrived yet.
            val bindPayListSearchRequest = BindPayListSearchRequest()
            cacheBean.bindPayResult = -1 // 初始化，-1表示未请求
            cacheBean.preSelectViewModel.defaultPayType = 0
            bindPayListSearchRequest.serviceVersion = RequestUtils.getServiceVersion()
            bindPayListSearchRequest.platform = 2
            val formStatistics = "4=" + PayNetUtil.getNetWorkDes(FoundationContextHolder.context) + "|"
            bindPayListSearchRequest.forStatistics = bindPayListSearchRequest.forStatistics + formStatistics
            //设置RExtendInfo
            var statusBitMap = 0
            if (ThirdPayUtils.isWXpayInstalled()) { //微信
                statusBitMap = statusBitMap or 1
            }
            if (PackageUtils.isAlipayLocalInstalled()) { //支付宝
                statusBitMap = statusBitMap or 2
            }
            bindPayListSearchRequest.rExtendInfoModel.statusBitMap = statusBitMap
            bindPayListSearchRequest.rExtendInfoModel.extend = PayWechatUtil.getWechatAppid()
            // set device's param
            if (cacheBean.ctripPaymentDeviceInfosModel != null && cacheBean.ctripPaymentDeviceInfosModel.mPayDeviceInformationModel != null) {
                bindPayListSearchRequest.deviceInfoModel = cacheBean.ctripPaymentDeviceInfosModel.mPayDeviceInformationModel
                bindPayListSearchRequest.deviceInfoModel.keyGUID = cacheBean.ctripPaymentDeviceInfosModel.mKeyGUID
            }
            bindPayListSearchRequest.bindPayListReqPayInfoModel.payee = cacheBean.payee
            bindPayListSearchRequest.bindPayListReqPayInfoModel.requestID = cacheBean.orderInfoModel.payOrderCommModel.requestId
            bindPayListSearchRequest.bindPayListReqPayInfoModel.payType = cacheBean.useEType
            //设置绑卡卡号
            if (cacheBean.bindToPayModel != null) {
                bindPayListSearchRequest.bindPayListReqPayInfoModel.cardRecordID = cacheBean.bindToPayModel.cardRecordId
            }
            // payOrderInfo is produced by FastCreatePayOrder wrapping a CommonCreatePayOrder built
            // over the same cacheBean.
            val createPayOrder: ICreatePayOrder<FastPayCacheBean> = CommonCreatePayOrder(cacheBean)
            bindPayListSearchRequest.payOrderInfo = FastCreatePayOrder(createPayOrder).getPayOrderInfo()
            bindPayListSearchRequest.orderInfoModel.businessEType = cacheBean.busType
            bindPayListSearchRequest.orderInfoModel.currency = cacheBean.orderInfoModel.mainCurrency
            bindPayListSearchRequest.orderInfoModel.orderAmount = cacheBean.orderInfoModel.mainOrderAmount
            bindPayListSearchRequest.orderInfoModel.orderDesc = cacheBean.orderInfoModel.orderDesc
            // Falls back to 0L when payOrderCommModel is null, as in sendQueryThirdPayStatus.
            bindPayListSearchRequest.orderInfoModel.orderID = cacheBean.orderInfoModel.payOrderCommModel?.orderId ?: 0L
            bindPayListSearchRequest.orderInfoModel.subOrderType = cacheBean.orderInfoModel.subOrderType
            //主单subType
            bindPayListSearchRequest.payRestrictModel = cacheBean.payRestrictModel
            //设置权益计营数据
            bindPayListSearchRequest.preQueryModel.scene = 1
            // These pre-query values come from preSelectViewModel. Its defaultPayType was just
            // reset, but payCategory and sCardInfoId are sent as they stand.
            bindPayListSearchRequest.preQueryModel.payCategory = cacheBean.preSelectViewModel.payCategory
            bindPayListSearchRequest.preQueryModel.sCardInfoId = cacheBean.preSelectViewModel.sCardInfoId
            bindPayListSearchRequest.insuranceInfoList = PayBusinessUtil.parseInsuranceInfo(cacheBean.insuranceInfos)
            bindPayListSearchRequest.bizParam = cacheBean.bizParam
            requestBean = bindPayListSearchRequest
        }
        // Both branches replace the selected pay info with a fresh SelectedPayInfo before sending,
        // so any previous selection is dropped even if the request later fails.
        cacheBean.selectedPayInfo = SelectedPayInfo()
        val creator = SOTPCreator.getInstance(BindPayListSearchResponse::class.java).setRequestBean(requestBean)
                .setShowDefaultLoading(fragmentManager)
                .setMainThreadCallBack(mainThreadCallBack)
        // Runs on a worker thread. It logs elapsed time under "o_pay_timecost_2001" with orderId,
        // requestId, busType and the difference in milliseconds; for example, a start of 1000 and
        // an end of 1350 logs "350". It then copies the response into cacheBean.
        val subThreadCallBack: PaySOTPCallback<BindPayListSearchResponse> = object : PaySOTPCallback<BindPayListSearchResponse> {
            override fun onSucceed(response: BindPayListSearchResponse) {
                val endTime = System.currentTimeMillis()
                PayUbtLogUtil.payLogTraceTimeCost("o_pay_timecost_2001", cacheBean.orderInfoModel.payOrderCommModel?.orderId.toString() + "",
                        "" + cacheBean.orderInfoModel.payOrderCommModel.requestId, cacheBean.busType.toString() + "",
                        (endTime - startTime).toString() + "")
                // The third-pay list is stored as a cloned list via ListUtil.cloneList, and the
                // wallet model as a clone(). Later edits to the cache therefore do not touch the
                // response objects.
                cacheBean.thirdPayInfoList = ListUtil.cloneList(response.thirdPayList)
                cacheBean.icoResourceUrl = response.icoResourceUrl
                cacheBean.walletInformationModel = response.walletInfoModel.clone()
                cacheBean.authorizedPayAgreementTitle = response.authorizedPayAgreementTitle
                // The payment database upgrade is triggered on every successful list response.
                PaymentDatabaseHandler.getInstance().upgradeDatabase(CtripPayInit.application)

                // Only the first entry of fncExPayWayInfoList is used. Its logo, names and loan
                // style are mirrored into takeSpandInfoModel.stageInfoModel; when the list is
                // empty, the previous values stay.
                if (!CommonUtil.isListEmpty(response.fncExPayWayInfoList)) {
                    cacheBean.financeExtendPayWayInformationModel = response.fncExPayWayInfoList[0]
                    cacheBean.takeSpandInfoModel.stageInfoModel.logo = cacheBean.financeExtendPayWayInformationModel.logo
                    cacheBean.takeSpandInfoModel.stageInfoModel.fullName = cacheBean.financeExtendPayWayInformationModel.fncName
                    cacheBean.takeSpandInfoModel.stageInfoModel.shortName = cacheBean.financeExtendPayWayInformationModel.pureName
                    cacheBean.takeSpandInfoModel.stageInfoModel.loanPaymentStyle = cacheBean.financeExtendPayWayInformationModel.loanPaymentStyle
                }
                // Overwrites the -1 set by the non-unified branch with the server's resultCode. In
                // the unified branch, whatever value was there before is simply replaced.
                cacheBean.bindPayResult = response.resultCode
                cacheBean.selectedPayWayStatus = response.selectedPayWayStatus
                cacheBean.selectedPayWayTip = response.selectedPayWayTip
                cacheBean.bindRecommendList = response.bindRecommendList
                cacheBean.supportStageRecommendBrands = response.supportStageRecommendBrands
                // The remaining base fields are mapped by FastPayUtils, which also receives the
                // main-thread callback. thirdPayAvailable runs last, after every cache field above
                // has been written.
                FastPayUtils.responseBaseInfoToFastPayCacheBean(response, cacheBean, mainThreadCallBack)
                FastPayOperateUtil.thirdPayAvailable(cacheBean)
            }

            // On failure the cache bean is left untouched apart from the earlier resets. The
            // timing is logged under the same key, then a write-log request is sent with type
            // "<errorType>-<errorCode>" and message "<errorMessage>=<errorCode>". With a null
            // error, error?.errorCode.toString() yields "null".
            override fun onFailed(error: SOTPClient.SOTPError?) {
                val endTime = System.currentTimeMillis()
                PayUbtLogUtil.payLogTraceTimeCost("o_pay_timecost_2001", cacheBean.orderInfoModel.payOrderCommModel?.orderId.toString() + "",
                        "" + cacheBean.orderInfoModel.payOrderCommModel.requestId, cacheBean.busType.toString() + "",
                        (endTime - startTime).toString() + "")
                PayFoundationSOTPClient.sendWriteLogRequset(cacheBean.orderInfoModel?.payOrderCommModel?.payToken,
                        "pay_quickpay", FastPayWriteLogError.PAY_2001_NETWORK_ERROR.errorType.toString() + "-" + error?.errorCode.toString(),
                        FastPayWriteLogError.PAY_2001_NETWORK_ERROR.errorMessage.toString() + "=" + error?.errorCode.toString(), "")
            }
        }
        // The sub-thread callback and loading text are attached only after the object above is
        // defined, because it captures startTime, cacheBean and mainThreadCallBack.
        creator.setSubThreadCallBack(subThreadCallBack).setLoadingText(loadingText).cancelOtherSession("sendGetBindPayListSearch").create().send()
    }

    /**
     * is2002Unified chooses which FastPayDataHandler builder turns cacheBean and pageModel into
     * the submit request. The response is then decoded into cacheBean by result code.
     */
    fun sendFastPaySubmit(fragmentManager: FragmentManager?, cacheBean: FastPayCacheBean, pageModel: BankCardPageModel?, loadingText: String, mainThreadCallBack: PaySOTPCallback<BindPaySubmitResponse>, loadinglistener: LoadingProgressListener? = null) {
        val startTime = System.currentTimeMillis()
        val request: CtripBusinessBean
        //create request
        if (cacheBean.is2002Unified) {
            request = FastPayDataHandler.buildUnifiedBindPaySubmitRequest(cacheBean, pageModel)
        } else {
            request = FastPayDataHandler.buildBindPaySubmitRequest(cacheBean, pageModel)
        }
        // These static flags are set before the request goes out and are not changed by either
        // callback here. They stay set whatever the outcome.
        FastPayCancelBridge.isCheckedPayemnt = false
        FastPayCancelBridge.isSendedServer = true
        val creator = SOTPCreator.getInstance(BindPaySubmitResponse::class.java).setRequestBean(request)
                .setShowDefaultLoading(fragmentManager)
                .setMainThreadCallBack(mainThreadCallBack)
        val subThreadCallBack: PaySOTPCallback<BindPaySubmitResponse> = object : PaySOTPCallback<BindPaySubmitResponse> {
            override fun onSucceed(response: BindPaySubmitResponse) {
                val endTime = System.currentTimeMillis()
                PayUbtLogUtil.payLogTraceTimeCost("o_pay_timecost_2002", cacheBean.orderInfoModel.payOrderCommModel?.orderId.toString() + "",
                        "" + cacheBean.orderInfoModel.payOrderCommModel.requestId, cacheBean.busType.toString() + "",
                        (endTime - startTime).toString() + "")
                // seqId and cmdCode are cleared first, so values from an earlier submit never
                // survive. seqId is filled again only for results 16 and 17.
                cacheBean.seqId = ""
                cacheBean.cmdCode = ""

                //支付结果设置
                cacheBean.fastPayResult = response.result
                if (cacheBean.payResultModel != null) {
                    cacheBean.payResultModel.authNo = response.authNo
                }
                cacheBean.orderSubmitPaymentModel.authNo = response.authNo
                // Result 0 stores billNo, payStatusBitMap 1 and the orderID, but only a non-zero
                // orderID, and returns early. Because of that return, the risk reset, signature,
                // seqId and vChainToken steps below run only for non-zero results; for example,
                // result 0 with orderID 0 keeps the old orderID.
                if (0 == response.result) {
                    //如果支付成功
                    cacheBean.orderSubmitPaymentModel.billNO = response.billNo
                    if (cacheBean.payResultModel != null) {
                        cacheBean.payResultModel.billNo = response.billNo
                    }
                    if (response.orderID != 0L) {
                        cacheBean.orderSubmitPaymentModel.orderID = response.orderID
                    }
                    cacheBean.orderSubmitPaymentModel.payResult = PayResult()
                    cacheBean.orderSubmitPaymentModel.payResult.payStatusBitMap = 1
                    return
                }
                //重置风控
                cacheBean.riskCtrlInfo.reset()
                cacheBean.orderSubmitPaymentModel.payResult = PayResult()
                // Results 16 and 17 also carry riskCode and the phone number to show, and below
                // they also set seqId.
                if (16 == response.result
                        || 17 == response.result) {
                    //支付加鉴权
                    cacheBean.riskCode = response.riskCode
                    cacheBean.riskShowPhoneNumber = response.sendPhone
                }
                // payStatusBitMap is 2 only for result 13 and 1 for every other non-zero result;
                // for example, 16 gives 1.
                if (response.result == 13) {
                    cacheBean.orderSubmitPaymentModel.payResult.payStatusBitMap = 2
                } else {
                    cacheBean.orderSubmitPaymentModel.payResult.payStatusBitMap = 1
                }
                // thirdPaySignature is copied only for results 18, 19, 42, 52 and 67, and keeps
                // its old value otherwise.
                if (response.result == 18
                        || response.result == 19
                        || response.result == 42
                        || response.result == 52 || response.result == 67) {
                    cacheBean.thirdPaySignature = response.thirdPaySigurature
                }
                if (response.result == 16
                        || response.result == 17) {
                    cacheBean.seqId = response.seqID
                }
                // Copied for every non-zero result, even when the response value is empty.
                cacheBean.vChainToken = response.vChainToken
            }

            // A transport failure leaves the same state as a non-13 server failure: seqId cleared,
            // risk info reset and payStatusBitMap 1. cmdCode is not cleared on this path. The
            // error is logged with the SUBMIT_NETWORK_ERROR type and message in the same "-"/"="
            // format used for the list search.
            override fun onFailed(error: SOTPClient.SOTPError?) {
                cacheBean.seqId = ""
                cacheBean.riskCtrlInfo.reset()
                cacheBean.orderSubmitPaymentModel.payResult = PayResult()
                cacheBean.orderSubmitPaymentModel.payResult.payStatusBitMap = 1
                val endTime = System.currentTimeMillis()
                PayUbtLogUtil.payLogTraceTimeCost("o_pay_timecost_2002", cacheBean.orderInfoModel.payOrderCommModel?.orderId.toString() + "",
                        "" + cacheBean.orderInfoModel.payOrderCommModel.requestId, cacheBean.busType.toString() + "",
                        (endTime - startTime).toString() + "")
                PayFoundationSOTPClient.sendWriteLogRequset(cacheBean.orderInfoModel?.payOrderCommModel?.payToken,
                        "pay_quickpay", FastPayWriteLogError.SUBMIT_NETWORK_ERROR.errorType.toString() + "-" + error?.errorCode.toString(),
                        FastPayWriteLogError.SUBMIT_NETWORK_ERROR.errorMessage.toString() + "=" + error?.errorCode.toString(), "")
            }
        }
        // When take-spend compliance is on and the selected pay type is 1024, a custom listener
        // built from the stage toasts replaces the caller's loadingText and loadinglistener; a
        // missing toast becomes "". selectedPayInfo is the instance that sendGetBindPayListSearch
        // replaced.
        if (cacheBean.isTakeSpendCompliance && cacheBean.selectedPayInfo.selectPayType == 1024) {
            creator.setLoadingProgressListener(PayUiUtil.getCustomTakeSpendLoadingListener(fragmentManager,
                    cacheBean.takeSpandInfoModel?.stageInfoModel?.payLoadingToast ?: "",
                    cacheBean.takeSpandInfoModel?.stageInfoModel?.payLoadingSmallToast ?: ""))
        } else {
            creator.setLoadingText(loadingText)
            creator.setLoadingProgressListener(loadinglistener)
        }
        creator.setSubThreadCallBack(subThreadCallBack).cancelOtherSession("sendFastPaySubmit").create().send()
    }

    /**
     * cacheBean is typed nullable but dereferenced with !!, so callers must pass a non-null bean
     * or a NullPointerException is thrown while building the request. orderId is sent as its
     * decimal string, scene is fixed at 1, and loading is shown only through the given listener,
     * since no FragmentManager is set.
     */
    @JvmStatic
    fun handleWalletBindCard(mainThreadCallback: PaySOTPCallback<ApplyWalletBindCardResponse>, cacheBean: FastPayCacheBean?, loadingProgressListener: LoadingProgressListener?) {
        SOTPCreator.getInstance(ApplyWalletBindCardResponse::class.java)
                .setRequestBean(
                        UnifiedApplyWalletBindCardRequest()
                                .also {
                                    it.requestId = cacheBean!!.orderInfoModel.payOrderCommModel.requestId
                                    it.orderId = cacheBean.orderInfoModel.payOrderCommModel.orderId.toString()
                                    it.payToken = cacheBean.orderInfoModel.payOrderCommModel.payToken
                                    it.scene = 1 //业务场景 1.绑卡
                                }
                )
                .setLoadingProgressListener(loadingProgressListener)
                .setMainThreadCallBack(mainThreadCallback)
                .cancelOtherSession("handleWalletBindCard")
                .create().send()
    }

    /**
     * Fully null-safe: payToken becomes "" when cacheBean or any model on the way is null. No
     * other request field is set, and loading depends only on the supplied listener.
     */
    @JvmStatic
    fun handlePaySequenceSetting(mainThreadCallback: PaySOTPCallback<ApplyPaySequenceSettingResponse>,
                                 cacheBean: FastPayCacheBean?, loadingProgressListener: LoadingProgressListener?) {
        SOTPCreator.getInstance(ApplyPaySequenceSettingResponse::class.java)
            .setRequestBean(
                UnifiedApplyPaySequenceSettingRequest()
                    .also {
                        it.payToken = cacheBean?.orderInfoModel?.payOrderCommModel?.payToken ?: ""
                    }
            )
            .setLoadingProgressListener(loadingProgressListener)
            .setMainThreadCallBack(mainThreadCallback)
            .cancelOtherSession("handlePaySequenceSetting")
            .create().send()
    }
}
