/*
 * Builds payment requests from order data in PaymentCacheBean, view models or caller-built request
 * objects, and sends each through one SOTPCreator builder chain ending in create().send(). Most
 * methods wrap the caller's PaySOTPCallback in an adapter. The adapter maps the server's result
 * code to onSucceed or onFailed and copies response fields into shared state such as
 * PaymentCacheBean, ThirdPaymentVO or H5PipeCachebean, which callers then read. The builder chain
 * picks the callback thread, an optional loading dialog and text, a session tag for
 * cancelOtherSession and, in some methods, a timeout. Where the adapter runs on the sub thread,
 * the caller's callback is either registered separately as the main-thread callback or posted with
 * ThreadUtils.runOnUiThread. A few methods return a SenderResultModel that wraps the value send()
 * returns.
 */
package ctrip.android.payv2.sender.sotp

import android.text.TextUtils
import android.util.Base64
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.pagedata.H5PipeCachebean
import ctrip.android.basebusiness.sotp.models.SenderResultModel
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.utils.IDCardUtil
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.creator.SOTPCreator
import ctrip.android.pay.foundation.server.model.BillInformationModel
import ctrip.android.pay.foundation.server.model.UsedCardSecondCardInfoModel
import ctrip.android.pay.foundation.server.service.ApplyWalletBindCardResponse
import ctrip.android.pay.foundation.server.service.CardStageInfoQueryResponse
import ctrip.android.pay.foundation.server.service.IsNewRefundInforSearchRequest
import ctrip.android.pay.foundation.server.service.IsNewRefundInforSearchResponse
import ctrip.android.pay.foundation.server.service.PayListSearchResponse
import ctrip.android.pay.foundation.server.service.PayServiceMapRequest
import ctrip.android.pay.foundation.server.service.PayServiceMapResponse
import ctrip.android.pay.foundation.server.service.PaymentListSearchResponse
import ctrip.android.pay.foundation.server.service.PaymentNoticeRequest
import ctrip.android.pay.foundation.server.service.PaymentNoticeResponse
import ctrip.android.pay.foundation.server.service.PaymentQueryPayResultResponse
import ctrip.android.pay.foundation.server.service.PaymentRateQueryResponse
import ctrip.android.pay.foundation.server.service.PaymentSubmitSearchResponse
import ctrip.android.pay.foundation.server.service.QueryPointResponse
import ctrip.android.pay.foundation.server.service.QuerySubPayInfoResponse
import ctrip.android.pay.foundation.server.service.RefundInforSearchRequest
import ctrip.android.pay.foundation.server.service.RefundInforSearchResponse
import ctrip.android.pay.foundation.server.service.SendVerifyCodeRequest
import ctrip.android.pay.foundation.server.service.SendVerifyCodeResponse
import ctrip.android.pay.foundation.server.service.ShowUserInfoServiceResponse
import ctrip.android.pay.foundation.server.service.UnifiedApplyWalletBindCardRequest
import ctrip.android.pay.foundation.server.service.UnifiedCardStageInfoQueryRequest
import ctrip.android.pay.foundation.server.service.UnifiedPaymentQueryPayResultRequest
import ctrip.android.pay.foundation.server.service.UnifiedPaymentRateQueryRequest
import ctrip.android.pay.foundation.server.service.UnifiedQueryOrderExtendRequest
import ctrip.android.pay.foundation.server.service.UnifiedQueryOrderExtendResponse
import ctrip.android.pay.foundation.server.service.UnifiedQueryPointRequest
import ctrip.android.pay.foundation.server.service.UnifiedQuerySubPayInfoRequest
import ctrip.android.pay.foundation.server.service.UnifiedShowUserInfoServiceRequest
import ctrip.android.pay.foundation.server.service.UnifiedUpmpVerifyRequest
import ctrip.android.pay.foundation.server.service.UpmpVerifyResponse
import ctrip.android.pay.foundation.server.service.UsedCardSecondResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.PayFileLogUtil
import ctrip.android.pay.foundation.util.PayLocationUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.RequestUtils
import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.payv2.R
import ctrip.android.payv2.bankcard.viewmodel.CardSecondRouteModel
import ctrip.android.payv2.front.util.PayFrontUtil
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.sender.model.VerifyUnionPayModel
import ctrip.android.payv2.thirdpay.viewmodel.ThirdPaymentVO
import ctrip.android.payv2.view.listener.PayOrderExtendParserCallback
import ctrip.android.payv2.view.sdk.ordinarypay.PaymentSubmitServiceOperator
import ctrip.android.payv2.view.utils.DiscountUtils
import ctrip.android.payv2.view.viewmodel.DiscountCacheModel
import ctrip.android.payv2.view.viewmodel.NoPayWayViewModel
import ctrip.business.BusinessResponseEntity
import ctrip.business.comm.SOTPClient.SOTPCallback
import ctrip.business.comm.SOTPClient.SOTPError
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.text.DecimalFormat
import kotlin.jvm.JvmStatic

/**
 * The object holds no fields, so every method keeps its state only in the arguments and callbacks
 * it is given, and concurrent calls share nothing except the objects callers pass in.
 */
object PaymentSOTPClient {

    /**
     * Wraps the value returned by a builder's send() as the token of a new SenderResultModel, so
     * callers of the H5 pipe and sub-pay-info methods get a handle for the request they started.
     */
    private fun createSenderResult(token: String?): SenderResultModel {
        val model = SenderResultModel()
        model.token = token
        return model
    }

    /**
     * 获取支付公告，cacheBean 为空时使用 viewModel 中的订单信息
     */
    fun sendGetPaymentNoticeInfo(
        cacheBean: PaymentCacheBean?,
        callBack: PaySOTPCallback<PaymentNoticeResponse>,
        viewModel: NoPayWayViewModel? = null
    ) {
        val request = PaymentNoticeRequest()
        request.serviceVersion = RequestUtils.getServiceVersion()
        request.platform = 2
        // cacheBean takes precedence over viewModel. When both are null the request carries only
        // serviceVersion and platform.
        if (cacheBean != null) {
            request.businessEType = cacheBean.busType
            request.orderid = cacheBean.orderInfoModel.payOrderCommModel.orderId
            request.requestID = cacheBean.orderInfoModel.payOrderCommModel.requestId
        } else if (viewModel != null) {
            request.businessEType = viewModel.buzTypeEnum
            request.orderid = viewModel.orderId
            request.requestID = viewModel.requestId
        }
        val cb = object : PaySOTPCallback<PaymentNoticeResponse> {
            override fun onSucceed(response: PaymentNoticeResponse) {
                // A zero resultCode with noticeSwitch false still reports success but leaves any
                // notice already stored in cacheBean or viewModel unchanged. Only the failure
                // paths below clear it to an empty string.
                if (response.resultCode == 0) {
                    if (response.noticeSwitch) {
                        if (cacheBean != null) {
                            cacheBean.paymentNoticeContent = response.noticeText
                        } else {
                            viewModel?.paymentNotice = response.noticeText
                        }
                    }
                    callBack.onSucceed(response)
                    return
                }
                // A non-zero resultCode clears the stored notice and is turned into an SOTPError
                // carrying the server's code and message, so the caller sees a business failure
                // and a transport failure through the same onFailed.
                if (cacheBean != null) {
                    cacheBean.paymentNoticeContent = ""
                } else {
                    viewModel?.paymentNotice = ""
                }
                callBack.onFailed(SOTPError(response.resultCode, response.resultMessage))
            }

            // A transport failure also clears the notice, so a failed fetch never leaves an older
            // notice on display.
            override fun onFailed(error: SOTPError?) {
                if (cacheBean != null) {
                    cacheBean.paymentNoticeContent = ""
                } else {
                    viewModel?.paymentNotice = ""
                }
                callBack.onFailed(error)
            }
        }
        SOTPCreator.getInstance(PaymentNoticeResponse::class.java)
            .setRequestBean(request)
            .setMainThreadCallBack(cb)
            .create().send()
    }

    @JvmStatic
    fun requestPaySubmit(
        paymentVO: ThirdPaymentVO,
        callback: PaySOTPCallback<PaymentSubmitSearchResponse>?
    ) {
    }

    /**
     * Shortest overload: no loading dialog and no polling. It delegates through the five-argument
     * overload to the full one.
     */
    @JvmStatic
    fun sendQueryPayResult(
        cacheBean: PaymentCacheBean,
        timeout: Int,
        isThirdPay: Boolean,
        callback: PaySOTPCallback<PaymentQueryPayResultResponse>?
    ) {
        sendQueryPayResult(cacheBean, timeout, isThirdPay, callback, null)
    }

    /**
     * Adds a loading dialog and delegates with polling set to false.
     */
    @JvmStatic
    fun sendQueryPayResult(
        cacheBean: PaymentCacheBean,
        timeout: Int,
        isThirdPay: Boolean,
        callback: PaySOTPCallback<PaymentQueryPayResultResponse>?,
        loadingFragmentManager: FragmentManager?
    ) {
        sendQueryPayResult(
            cacheBean,
            timeout,
            isThirdPay,
            callback,
            loadingFragmentManager,
            false
        )
    }

    /**
     * 查询支付结果
     *
     * @param cacheBean
     * @param callback
     */
    @JvmStatic
    fun sendQueryPayResult(
        cacheBean: PaymentCacheBean,
        timeout: Int,
        isThirdPay: Boolean,
        callback: PaySOTPCallback<PaymentQueryPayResultResponse>?,
        loadingFragmentManager: FragmentManager?,
        polling: Boolean
    ) {
        val request = UnifiedPaymentQueryPayResultRequest()
        request.requestId = cacheBean.orderInfoModel.payOrderCommModel.requestId
        request.orderId = cacheBean.orderInfoModel.payOrderCommModel.orderId
        request.billNo = cacheBean.orderSubmitPaymentModel.billNO
        request.payToken = cacheBean.orderInfoModel.payOrderCommModel.payToken
        // The polling flag is sent as 1 or 0 in requirePolling. Every other field comes from the
        // order and the submitted bill in cacheBean.
        request.requirePolling = if (polling) 1 else 0
        val cb: PaySOTPCallback<PaymentQueryPayResultResponse> =
            object : PaySOTPCallback<PaymentQueryPayResultResponse> {
                override fun onSucceed(response: PaymentQueryPayResultResponse) {
                    // Result 0 means paid. For third-party payments mThirdPayResult becomes 0, and
                    // errorCode is set to 0 before the caller's onSucceed runs.
                    if (response.result == 0) {
                        if (isThirdPay) {
                            cacheBean.mThirdPayResult = 0
                        }
                        cacheBean.errorCode = response.result
                        callback?.onSucceed(response)
                    } else {
                        // Only results 1 and 2 set mThirdPayResult to 1. Any other non-zero result
                        // leaves mThirdPayResult as it was, so callers must not treat it as reset.
                        if (response.result == 1 || response.result == 2) {
                            if (isThirdPay) {
                                cacheBean.mThirdPayResult = 1
                            }
                        }
                        cacheBean.errorCode = response.result
                        // A business failure reaches the caller as onFailed(null) with the
                        // server's result in cacheBean.errorCode. A non-null error therefore means
                        // a transport failure. For example, result 2 gives errorCode 2,
                        // mThirdPayResult 1 when isThirdPay is true, and onFailed(null).
                        callback?.onFailed(null)
                    }
                }

                override fun onFailed(error: SOTPError?) {
                    // Transport failures do not touch cacheBean.errorCode, so it keeps whatever
                    // value it had before this query.
                    callback?.onFailed(error)
                }
            }
        // This overload and the ThirdPaymentVO overload pass the same tag to cancelOtherSession.
        val creator = SOTPCreator.getInstance(PaymentQueryPayResultResponse::class.java)
            .setRequestBean(request).setMainThreadCallBack(cb)
            .cancelOtherSession("sendQueryPayResult")
            .setShowDefaultLoading(loadingFragmentManager)
        // A timeout of zero or less keeps the builder's default interval, and any positive value
        // overrides it.
        if (timeout > 0) {
            creator.setTimeoutInterval(timeout)
        }
        creator.create().send()
    }

    @JvmStatic
    fun sendQueryPayResult(
        payment: ThirdPaymentVO?,
        callback: PaySOTPCallback<PaymentQueryPayResultResponse>?
    ) {
        // A null payment returns without calling the callback at all, so the caller gets no
        // notification.
        if (payment == null) return
        val request = UnifiedPaymentQueryPayResultRequest()
        request.payToken = payment.payToken
        request.requestId = payment.requestId
        request.orderId = payment.orderId
        request.billNo = payment.billNo
        val cb: PaySOTPCallback<PaymentQueryPayResultResponse> =
            object : PaySOTPCallback<PaymentQueryPayResultResponse> {
                override fun onSucceed(response: PaymentQueryPayResultResponse) {
                    // Same result mapping as the cacheBean overload, but the outcome is written to
                    // payment.resultCode. This variant sends no polling flag, shows no loading
                    // dialog and sets no timeout.
                    if (response.result == 0) {
                        payment.resultCode = 0
                        callback?.onSucceed(response)
                    } else {
                        if (response.result == 1 || response.result == 2) {
                            payment.resultCode = 1
                        }
                        callback?.onFailed(null)
                    }
                }

                override fun onFailed(error: SOTPError?) {
                    callback?.onFailed(error)
                }
            }
        SOTPCreator.getInstance(PaymentQueryPayResultResponse::class.java)
            .setRequestBean(request).setMainThreadCallBack(cb)
            .cancelOtherSession("sendQueryPayResult").create().send()
    }

    @JvmStatic
    fun sendVerifyPaymentInfo(
        cacheBean: PaymentCacheBean?,
        orderSubmitModel: OrderSubmitPaymentModel?,
        callback: PaySOTPCallback<PaymentSubmitSearchResponse>?,
        loadingFragmentManager: FragmentManager?,
        loadingText: String?
    ) {
        // Delegates with timeout 0, which keeps the builder's default timeout.
        sendVerifyPaymentInfo(
            cacheBean,
            orderSubmitModel,
            callback,
            loadingFragmentManager,
            loadingText,
            0
        )
    }

    @JvmStatic
    fun sendVerifyPaymentInfo(
        cacheBean: PaymentCacheBean?,
        orderSubmitModel: OrderSubmitPaymentModel?,
        callback: PaySOTPCallback<PaymentSubmitSearchResponse>?,
        loadingFragmentManager: FragmentManager?,
        loadingText: String?,
        timeout: Int
    ) {
        // Missing inputs end the call silently, and the callback is never invoked.
        if (cacheBean == null || orderSubmitModel == null) {
            return
        }
        System.currentTimeMillis()
        // Error state and notifyOptType are reset before sending, so values left by an earlier
        // submission cannot be mistaken for this one's outcome.
        cacheBean.errorCode = 0
        cacheBean.errorMessage = ""
        cacheBean.notifyOptType = 0
        val subcb: PaySOTPCallback<PaymentSubmitSearchResponse> =
            object : PaySOTPCallback<PaymentSubmitSearchResponse> {
                override fun onSucceed(response: PaymentSubmitSearchResponse) {}
                override fun onFailed(error: SOTPError?) {}
            }
        val cb: PaySOTPCallback<PaymentSubmitSearchResponse> =
            object : PaySOTPCallback<PaymentSubmitSearchResponse> {
                override fun onSucceed(response: PaymentSubmitSearchResponse) {
                    // tokenData and pwdSetToken are stored before the result is checked, so they
                    // are overwritten by every response, including failed ones.
                    cacheBean.tokenData = response.tokenData
                    cacheBean.pwdSetToken = response.pwdSetToken
                    // Results 0 and 12 both count as success. Any other result becomes
                    // SOTPError(-1, resultMessage).
                    if (response.result == 0 || response.result == 12) {
                        callback?.onSucceed(response)
                    } else {
                        callback?.onFailed(
                            SOTPError(
                                -1,
                                response.resultMessage
                            )
                        )
                    }
                }

                override fun onFailed(error: SOTPError?) {
                    // submitNetworkIsFailed is set for a null error and for every code except -1,
                    // so errors reported with code -1 are not recorded as network failures.
                    if (error == null || error.errorCode != -1) {
                        cacheBean.payResultMark?.submitNetworkIsFailed = true
                    }
                    callback?.onFailed(error)
                }
            }
        // The request is built by PaymentSubmitServiceOperator from orderSubmitModel and
        // cacheBean. The !! throws if makeSubmitPayRequest returns null, and a null loadingText
        // becomes an empty string.
        val creator = SOTPCreator.getInstance(PaymentSubmitSearchResponse::class.java)
            .setRequestBean(PaymentSubmitServiceOperator(orderSubmitModel, cacheBean).makeSubmitPayRequest()!!)
            .setMainThreadCallBack(cb).setSubThreadCallBack(subcb)
            .cancelOtherSession("sendVerifyPaymentInfo")
            .setShowDefaultLoading(loadingFragmentManager).setLoadingText(loadingText ?: "")
        // Same rule as the pay-result query: only a positive timeout overrides the default.
        if (timeout > 0) {
            creator.setTimeoutInterval(timeout)
        }
        creator.create().send()
    }

    fun verifyThirdUnionPay(
        requestModel: VerifyUnionPayModel?,
        callback: PaySOTPCallback<UpmpVerifyResponse>?,
        loadingFragmentManager: FragmentManager?
    ) {
        // A null model sends nothing and never calls the callback.
        if (requestModel == null) return
        val request = UnifiedUpmpVerifyRequest()
        request.payToken = requestModel.payToken
        request.orderId = requestModel.orderid
        request.referenceNo = requestModel.referenceNo
        request.sign = requestModel.sign
        request.data = requestModel.data
        val mCommonCallback: PaySOTPCallback<UpmpVerifyResponse> =
            object : PaySOTPCallback<UpmpVerifyResponse> {
                override fun onSucceed(response: UpmpVerifyResponse) {
                    // The response's code, coupon amount and message are copied into requestModel
                    // whatever the result code is, and the caller's onSucceed always follows.
                    // Callers must check resultCode themselves to detect a rejected verification.
                    requestModel.resultCode = response.resultCode
                    requestModel.couponAmount = response.couponAmout
                    requestModel.resultMessage = response.resultMessage
                    callback?.onSucceed(response)
                }

                override fun onFailed(error: SOTPError?) {
                    callback?.onFailed(error)
                }
            }
        SOTPCreator.getInstance(UpmpVerifyResponse::class.java)
            .setRequestBean(request)
            .setMainThreadCallBack(mCommonCallback)
            .cancelOtherSession("verifyThirdUnionPay")
            .setShowDefaultLoading(loadingFragmentManager)
            .create().send()
    }

    fun sendGetH5PayServiceMap(
        h5PipeCachebean: H5PipeCachebean, serviceCode: String, pipeType: Int,
        requestHead: String, requestBody: String, callback: SOTPCallback
    ): SenderResultModel {
        val request = PayServiceMapRequest()
        // pipeType 100 selects service type 702, and any other value selects 701. The type is
        // appended to the trace keys and to realServiceCode.
        var serviceType = 701
        if (pipeType == 100) {
            serviceType = 702
        }
        PayUbtLogUtil.payLogTrace(
            "o_pay_get_sotppipe$serviceType",
            "",
            "",
            "",
            "",
            ""
        )
        // Worked example: pipeType 100 gives realServiceCode "31000702", and any other pipeType
        // gives "31000701". The caller's serviceCode, head and body are forwarded unchanged.
        request.realServiceCode = "31000$serviceType"
        request.serviceCode = serviceCode
        request.head = requestHead
        request.body = requestBody
        val cb = object : PaySOTPCallback<PayServiceMapResponse> {
            override fun onSucceed(response: PayServiceMapResponse) {
                // A non-zero result is traced, marks the pipe bean with -1 and reaches the caller's
                // SOTPCallback as an error carrying the server's result and message.
                if (response.result != 0) {
                    PayUbtLogUtil.payLogTrace(
                        "o_pay_get_sotppipe" + serviceType + "_nozero_response",
                        "",
                        "",
                        "",
                        response.result.toString() + "",
                        ""
                    )
                    h5PipeCachebean.result = -1
                    callback.onResponse(null, SOTPError(response.result, response.resultMessage))
                    return
                } else {
                    PayUbtLogUtil.payLogTrace(
                        "o_pay_get_sotppipe" + serviceType + "_zero_response",
                        "",
                        "",
                        "",
                        response.result.toString() + "",
                        ""
                    )
                }
                // Only a zero result copies the server's result, message, head and body into the
                // pipe bean. The caller's SOTPCallback then gets the shared BusinessResponseEntity
                // instance and a null error.
                h5PipeCachebean.result = response.result
                h5PipeCachebean.resultMessage = response.resultMessage
                h5PipeCachebean.resultHead = response.resultHead
                h5PipeCachebean.resultBody = response.resultBody
                callback.onResponse(BusinessResponseEntity.getInstance(), null)
            }

            // A transport failure uses the same nozero trace key as a non-zero result, with an
            // empty result field. It sets the bean's result to -1 and passes the original error to
            // the caller.
            override fun onFailed(error: SOTPError?) {
                PayUbtLogUtil.payLogTrace(
                    "o_pay_get_sotppipe" + serviceType + "_nozero_response",
                    "",
                    "",
                    "",
                    "",
                    ""
                )
                h5PipeCachebean.result = -1
                callback.onResponse(null, error)
            }
        }
        // The returned model wraps whatever send() returns, and the response itself arrives only
        // through the callback.
        return createSenderResult(
            SOTPCreator.getInstance(PayServiceMapResponse::class.java)
                .setRequestBean(request).setMainThreadCallBack(cb).create().send()
        )
    }

    /**
     * operationType 为 3 时记录现金支付角标文案
     */
    fun sendQuerySubPayInfo(
        payCacheBean: PaymentCacheBean,
        businessType: Int,
        orderSubmitPaymentModel: OrderSubmitPaymentModel,
        operationType: Int
    ): SenderResultModel {
        val request = UnifiedQuerySubPayInfoRequest()
        // Only the payToken is sent. businessType and orderSubmitPaymentModel are not used to
        // build the request.
        request.payToken = payCacheBean.orderInfoModel.payOrderCommModel.payToken
        val cb: PaySOTPCallback<QuerySubPayInfoResponse> =
            object : PaySOTPCallback<QuerySubPayInfoResponse> {
                override fun onSucceed(response: QuerySubPayInfoResponse) {
                    // Unlike the other queries here, this response counts as usable only when
                    // result is 1. Any other value is ignored without notice.
                    if (response.result != 1) return
                    // Only operationType 3 changes state. Types 1, 2 and all others do nothing
                    // with the response.
                    when (operationType) {
                        1 -> {
                        }
                        2 -> {
                        }
                        3 -> {
                            // Every entry with itemType 2 overwrites cashPayNotice, so the last
                            // matching entry wins. With no match the previous value stays.
                            for (i in response.payDisplaySettingsList.indices) {  //支付方式角标
                                val model = response.payDisplaySettingsList[i]
                                if (model.itemType == 2) {
                                    payCacheBean.cashPayNotice = model.itemValue
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }

                // Failures are ignored, and cashPayNotice keeps its previous value.
                override fun onFailed(error: SOTPError?) {}
            }
        // Only a sub-thread callback is registered and no caller callback exists. The caller
        // learns the outcome only by reading payCacheBean.cashPayNotice later.
        return createSenderResult(
            SOTPCreator.getInstance(QuerySubPayInfoResponse::class.java).setRequestBean(request)
                .setSubThreadCallBack(cb).cancelOtherSession("sendQuerySubPayInfo").create()
                .send()
        )
    }

    /**
     * 查询退款信息
     *
     * @param supportFragmentManager
     * @param orderID
     * @param businessType
     * @param externalNO
     * @param billNOList 多笔用","拼接
     * @param mainThreadCallBack
     */
    fun sendGetRefundInfo(
        supportFragmentManager: FragmentManager,
        orderID: Long,
        businessType: Int,
        externalNO: String,
        billNOList: String,
        mainThreadCallBack: PaySOTPCallback<RefundInforSearchResponse>
    ) {
        val request = RefundInforSearchRequest()
        request.serviceVersion = RequestUtils.getServiceVersion()
        request.platform = 2
        request.businessEType = businessType
        request.orderID = orderID
        request.externalNo = externalNO
        request.billList = ArrayList<BillInformationModel>()
        // dropLastWhile removes only trailing empty pieces. "A,B," gives bills A and B, "A,,B"
        // keeps an empty bill number in the middle, and an empty billNOList gives an empty
        // billList.
        val billNOAry = billNOList.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        for (billNO in billNOAry) {
            val model = BillInformationModel()
            model.billNo = billNO
            request.billList.add(model)
        }
        // The caller's callback is registered directly, so it receives the raw response with no
        // result-code mapping.
        SOTPCreator.getInstance(RefundInforSearchResponse::class.java)
            .setRequestBean(request)
            .setLoadingText(PayResourcesUtil.getString(R.string.pay_loading_default_text))
            .setShowDefaultLoading(supportFragmentManager).setMainThreadCallBack(mainThreadCallBack)
            .cancelOtherSession("sendGetRefundInfo").create().send()
    }

    /**
     * 查询是否有新的退款信息
     *
     * @param supportFragmentManager
     * @param mainThreadCallBack
     */
    fun sendISNewRefundInfo(
        supportFragmentManager: FragmentManager,
        mainThreadCallBack: PaySOTPCallback<IsNewRefundInforSearchResponse>
    ) {
        val request = IsNewRefundInforSearchRequest()
        // The request carries only the service version and no order identifiers. The caller's
        // callback receives the raw response.
        request.serviceVersion = RequestUtils.getServiceVersion()
        SOTPCreator.getInstance(IsNewRefundInforSearchResponse::class.java)
            .setRequestBean(request)
            .setLoadingText(PayResourcesUtil.getString(R.string.pay_loading_default_text))
            .setShowDefaultLoading(supportFragmentManager).setMainThreadCallBack(mainThreadCallBack)
            .cancelOtherSession("sendISNewRefundInfo").create()
            .send()
    }

    fun requestPointInfo(
        request: UnifiedQueryPointRequest,
        resultCallback: PaySOTPCallback<QueryPointResponse>?,
        loadingProgressListener: LoadingProgressListener? = null,
        payOrderInfoViewModel: PayOrderInfoViewModel?,
        businessEType: Int?
    ) {
        val cb = object : PaySOTPCallback<QueryPointResponse> {
            override fun onSucceed(response: QueryPointResponse) {
                // The trace key embeds the result code, for example
                // "o_pay_requestPointInfo_success_rc_0". The order id, request id and business
                // type are passed along as nullable strings.
                PayUbtLogUtil.payLogTrace("o_pay_requestPointInfo_success_rc_" + response.result,
                    payOrderInfoViewModel?.payOrderCommModel?.orderId?.toString(),
                    request.requestId,
                    businessEType?.toString(),
                )
                // A non-zero result reaches the caller as onFailed(null). Only transport failures
                // carry an SOTPError.
                if (response.result == 0) {
                    resultCallback?.onSucceed(response)
                } else {
                    resultCallback?.onFailed(null)
                }
            }

            override fun onFailed(error: SOTPError?) {
                // The caller is notified before the failure trace is written, and the trace
                // records the error's info and code, or "null(null)" when no error is given.
                resultCallback?.onFailed(error)
                PayUbtLogUtil.payLogTrace(
                    "o_pay_requestPointInfo_failure",
                    payOrderInfoViewModel?.payOrderCommModel?.orderId?.toString(),
                    request.requestId,
                    businessEType?.toString(),
                    "${error?.errorInfo}(${error?.errorCode})"
                )
            }
        }

        val creator = SOTPCreator.getInstance(QueryPointResponse::class.java)
            .setRequestBean(request)
            .setMainThreadCallBack(cb)
            .setLoadingProgressListener(loadingProgressListener)
        creator.create().send()
    }

    /**
     * 获取实名信息
     *
     * @param cacheBean
     * @param mainThreadCallBack
     */
    fun getPayShowUserInfo(
        cacheBean: PaymentCacheBean,
        supportFragmentManager: FragmentManager?,
        mainThreadCallBack: PaySOTPCallback<ShowUserInfoServiceResponse>
    ) {
        val request = UnifiedShowUserInfoServiceRequest()
        request.requestId = cacheBean.orderInfoModel.payOrderCommModel.requestId
        request.orderId = cacheBean.orderInfoModel.payOrderCommModel.orderId
        request.payToken = cacheBean.orderInfoModel.payOrderCommModel.payToken
        // The request's category is the cache bean's currentUserInfoSaveFlag, which the response
        // handler checks again below.
        request.category = cacheBean.currentUserInfoSaveFlag
        request.sCardInfoID = cacheBean.cardInfoId
        request.aliPayUID = cacheBean.aliPayUID
        request.authCode = cacheBean.authCode
        // errorCode and errorMessage are reset first, so after the response they hold only this
        // request's outcome.
        cacheBean.errorCode = 0
        cacheBean.errorMessage = ""
        PayUbtLogUtil.payLogTrace(
            "o_pay_get_payShowUserInfo",
            "" + cacheBean.orderInfoModel.payOrderCommModel.orderId,
            "" + cacheBean.orderInfoModel.payOrderCommModel.requestId,
            "" + cacheBean.busType,
            "",
            ""
        )
        // This adapter never calls mainThreadCallBack. It only writes into cacheBean, and the
        // builder calls the caller's callback separately with the raw response.
        val cb: PaySOTPCallback<ShowUserInfoServiceResponse> =
            object : PaySOTPCallback<ShowUserInfoServiceResponse> {
                override fun onSucceed(response: ShowUserInfoServiceResponse) {
                    // Results 0 and 2 count as success. Any other result sets errorCode to 1 with
                    // an empty message and leaves payGetShowUserInfo untouched.
                    if (response.result != 0 && response.result != 2) {
                        cacheBean.errorCode = 1
                        cacheBean.errorMessage = ""
                        if (!Env.isProductEnv()) {
                            PayFileLogUtil.payFileWritePaymentLog(
                                "31002601，服务结果是：bussinessFail；response.resultMessage：" + response.resultMessage
                            )
                        }
                    } else {
                        PayUbtLogUtil.payLogTrace(
                            "o_pay_get_payShowUserInfo_zero_response",
                            "" + cacheBean.orderInfoModel.payOrderCommModel.orderId,
                            "" + cacheBean.orderInfoModel.payOrderCommModel.requestId,
                            "" + cacheBean.busType,
                            "",
                            ""
                        )
                        if (!Env.isProductEnv()) {
                            PayFileLogUtil.payFileWritePaymentLog(
                                "31002601, 服务结果是：bussinessSuccess"
                            )
                        }
                        // The name, ID type and ID number from the response fill
                        // payGetShowUserInfo. The ID type code is mapped to a display string by
                        // IDCardUtil.getIDCardNameStr.
                        cacheBean.payGetShowUserInfo.userName = response.name
                        cacheBean.payGetShowUserInfo.IDTypeStr =
                            IDCardUtil.getIDCardNameStr(response.iDType)
                        cacheBean.payGetShowUserInfo.IDNo = response.iDNo
                        // errorCode becomes 2 only when the save flag sent as category was 2 and
                        // the server answered 2. For example, flag 1 with result 2 leaves
                        // errorCode 0, while flag 2 with result 2 sets errorCode 2 and copies the
                        // server message.
                        if (cacheBean.currentUserInfoSaveFlag == 2 && response.result == 2) {
                            cacheBean.errorCode = response.result
                            cacheBean.errorMessage = response.resultMessage
                        }
                    }
                }

                override fun onFailed(error: SOTPError?) {
                    PayUbtLogUtil.payLogTrace(
                        "o_pay_get_payShowUserInfo_nozero_response",
                        cacheBean.orderInfoModel.payOrderCommModel.orderId.toString(),
                        "" + cacheBean.orderInfoModel.payOrderCommModel.requestId,
                        "" + cacheBean.busType,
                        "",
                        ""
                    )
                    // A transport failure is recorded the same way as a business failure, with
                    // errorCode 1 and an empty message. Callers cannot tell the two apart from
                    // cacheBean.
                    cacheBean.errorCode = 1
                    cacheBean.errorMessage = ""
                    if (error != null && !Env.isProductEnv()) {
                        PayFileLogUtil.payFileWritePaymentLog(
                            "31002601, 服务结果是：bussinessFail; errorInfo:$error"
                        )
                    }
                }
            }
        // Two callbacks are registered: cb on the sub thread, which fills cacheBean, and the
        // caller's mainThreadCallBack on the main thread.
        SOTPCreator.getInstance(ShowUserInfoServiceResponse::class.java)
            .setRequestBean(request)
            .setSubThreadCallBack(cb)
            .setShowDefaultLoading(supportFragmentManager)
            .setMainThreadCallBack(mainThreadCallBack)
            .cancelOtherSession("getPayShowUserInfo").create().send()
    }

    /**
     * 获取查询汇率信息
     */
    fun sendQueryRateInfo(
        supportFragmentManager: FragmentManager?,
        paymentCacheBean: PaymentCacheBean,
        loadingText: String,
        mainThreadCallBack: PaySOTPCallback<PaymentRateQueryResponse>,
        loadingProgressListener: LoadingProgressListener? = null
    ) {
        val request = UnifiedPaymentRateQueryRequest()
        request.payToken = paymentCacheBean.orderInfoModel.payOrderCommModel.payToken
        // The amount sent for the rate query is the gift card page's still-to-pay price value, not
        // the order total.
        request.cardAmout.priceValue =
            paymentCacheBean.giftCardViewPageModel.stillNeedToPay.priceValue
        // The caller's callback receives the raw response. Loading is shown through the fragment
        // manager, the progress listener, or both when both are given.
        SOTPCreator.getInstance(PaymentRateQueryResponse::class.java).setRequestBean(request)
            .setMainThreadCallBack(mainThreadCallBack).setShowDefaultLoading(supportFragmentManager).setLoadingText(
                loadingText
            )
            .setLoadingProgressListener(loadingProgressListener)
            .cancelOtherSession("sendQueryRateInfo").create().send()
    }

    /**
     * Overload chain: this variant passes no loading manager and isEDC false. Each shorter
     * overload fills one more default before reaching the ten-argument version.
     */
    @JvmStatic
    fun sendUsedCardSecondRequest(
        cardSecondRouteModel: CardSecondRouteModel?,
        cardModel: CreditCardViewItemModel,
        iDCardType: String?,
        isSecondRoute: Boolean,
        isPoint: Boolean,
        mainCallback: PaySOTPCallback<UsedCardSecondResponse>?,
        loadingText: String
    ) {
        sendUsedCardSecondRequest(
            cardSecondRouteModel,
            cardModel,
            iDCardType,
            isSecondRoute,
            isPoint,
            mainCallback,
            loadingText,
            null,
            false
        )
    }

    /**
     * Same as above, but with a loading fragment manager and isEDC false.
     */
    @JvmStatic
    fun sendUsedCardSecondRequest(
        cardSecondRouteModel: CardSecondRouteModel?,
        cardModel: CreditCardViewItemModel,
        iDCardType: String?,
        isSecondRoute: Boolean,
        isPoint: Boolean,
        mainCallback: PaySOTPCallback<UsedCardSecondResponse>?,
        loadingText: String,
        loadingFragmentManager: FragmentManager?
    ) {
        sendUsedCardSecondRequest(
            cardSecondRouteModel,
            cardModel,
            iDCardType,
            isSecondRoute,
            isPoint,
            mainCallback,
            loadingText,
            loadingFragmentManager,
            false
        )
    }

    /**
     * Adds isEDC and passes a null discountCacheModel to the ten-argument overload.
     */
    @JvmStatic
    fun sendUsedCardSecondRequest(
        cardSecondRouteModel: CardSecondRouteModel?,
        cardModel: CreditCardViewItemModel,
        iDCardType: String?,
        isSecondRoute: Boolean,
        isPoint: Boolean,
        mainCallback: PaySOTPCallback<UsedCardSecondResponse>?,
        loadingText: String,
        loadingFragmentManager: FragmentManager?,
        isEDC: Boolean
    ) {
        sendUsedCardSecondRequest(
            cardSecondRouteModel,
            cardModel,
            iDCardType,
            isSecondRoute,
            isPoint,
            mainCallback,
            loadingText,
            loadingFragmentManager,
            isEDC,
            null
        )
    }

    // 不发送任何请求
    @JvmStatic
    fun sendUsedCardSecondRequest(
        cardSecondRouteModel: CardSecondRouteModel?,
        cardModel: CreditCardViewItemModel,
        iDCardType: String?,
        isSecondRoute: Boolean,
        isPoint: Boolean,
        mainCallback: PaySOTPCallback<UsedCardSecondResponse>?,
        loadingText: String,
        loadingFragmentManager: FragmentManager?,
        isEDC: Boolean,
        discountCacheModel: DiscountCacheModel?
    ) {
    }

    private fun getCardInfoModel(
        sCardInfoId: String = "",
        iDCardType: String,
        mCardItemViewModels: ArrayList<CreditCardViewItemModel>,
        isAllowInCCard: Int
    ): UsedCardSecondCardInfoModel {
        val cardInfoModel = UsedCardSecondCardInfoModel()
        cardInfoModel.sCardInfoId = sCardInfoId
        cardInfoModel.iDCardType = iDCardType //卡信息接口返回的证件类型，即信用卡的证件类型
        cardInfoModel.flag = isAllowInCCard
        for (itemModel in mCardItemViewModels) {
            if (itemModel.cardInfoId == sCardInfoId) {
                cardInfoModel.cardStatusMap = itemModel.cardStatusBitMap
                break
            }
        }
        return cardInfoModel
    }

    // 去掉与 mCardNoRefID 相同的卡；列表为空或 mCardNoRefID 为 0 时返回 null
    private fun removeDuplicate(
        bankListOfUsed: ArrayList<CreditCardViewItemModel>?,
        mCardNoRefID: Long?
    ): ArrayList<CreditCardViewItemModel>? {
        if (!CommonUtil.isListEmpty(bankListOfUsed) && mCardNoRefID != 0L) {
            return bankListOfUsed!!.filter { it.mCardNoRefID != mCardNoRefID } as ArrayList<CreditCardViewItemModel>
        }
        return null
    }

    fun sendVerifyCode(
        phone: String,
        mainThreadCallback: PaySOTPCallback<SendVerifyCodeResponse>
    ) {
        val request = SendVerifyCodeRequest()
        // The request's fixed reservedType, requestFlag, platform and verifyCodeType values are
        // set here. The phone number travels only in reservedValue.
        request.reservedType = 1
        request.requestFlag = 0
        request.platform = 2
        request.verifyCodeType = 25
        // The service version is divided by 100 and formatted with two decimals. For example, a
        // version of 812 becomes "8.12" and 5 becomes "0.05".
        request.serviceVersion =
            DecimalFormat("#0.00").format((RequestUtils.getServiceVersion() / 100.0)) + ""
        // Coordinates are added only when a cached location exists. No fresh location is requested
        // here.
        val location = PayLocationUtil.getCachedCoordinate()
        if (location != null) {
            request.latitude = "" + location.latitude
            request.longitude = "" + location.longitude
        }
        // An empty phone leaves reservedValue unset. Otherwise the UTF-8 bytes are Base64-encoded
        // with the DEFAULT flag, which wraps long output and ends it with a newline.
        if (!TextUtils.isEmpty(phone)) {
            val textBytes =
                phone.toByteArray()
            request.reservedValue = Base64.encodeToString(
                textBytes,
                Base64.DEFAULT
            ) //base64编码
        }
        SOTPCreator.getInstance(SendVerifyCodeResponse::class.java)
            .setRequestBean(request).setMainThreadCallBack(mainThreadCallback)
            .cancelOtherSession("sendVerifyCode").create().send()
    }

    fun isPayFrontNotSupported(
        mainThreadCallBack: PaySOTPCallback<PayListSearchResponse>,
        paymentListSearchResponse: PaymentListSearchResponse,
        paymentCacheBean: PaymentCacheBean
    ): Boolean {
        // When PayFrontUtil reports the front-pay state as unsupported, the caller's callback gets
        // SOTPError(-100, "") on the UI thread. The method returns true so the caller can stop its
        // own flow.
        if (PayFrontUtil.isPayFrontNotSupported(
                paymentListSearchResponse.preStatus,
                paymentCacheBean.defaultPayInfo, paymentCacheBean.validatePolicy
            )
        ) {
            ThreadUtils.runOnUiThread {
                mainThreadCallBack.onFailed(
                    SOTPError(
                        -100,
                        ""
                    )
                )
            }
            return true
        }
        return false
    }

    fun sendGetOrderExtend(payOrderCommModel: PayOrderCommModel?, mainThreadCallback: PaySOTPCallback<UnifiedQueryOrderExtendResponse>, parseCallback: PayOrderExtendParserCallback?) {
        // A null order model returns without sending anything or calling either callback.
        if(payOrderCommModel == null)return
        val request = UnifiedQueryOrderExtendRequest()
        request.requestId = payOrderCommModel.getRequestId()
        request.orderId = payOrderCommModel.getOrderId()
        request.payToken = payOrderCommModel.getPayToken()

        // This adapter runs on the sub thread. Every path posts the caller's callback to the UI
        // thread with ThreadUtils.runOnUiThread.
        val cb: PaySOTPCallback<UnifiedQueryOrderExtendResponse> =  object : PaySOTPCallback<UnifiedQueryOrderExtendResponse> {
            override fun onSucceed(response: UnifiedQueryOrderExtendResponse) {
                // A non-zero resultCode skips parsing and reports onFailed(null), so the
                // order-extend parser only ever sees successful responses.
                if(response.resultCode != 0){
                    ThreadUtils.runOnUiThread { mainThreadCallback.onFailed(null) }
                    return
                }
                // Parsing runs on the sub thread before the success is posted, so any state the
                // parser sets is in place when mainThreadCallback.onSucceed runs.
                parseCallback?.parseOrderExtend(response.orderExtend)

                ThreadUtils.runOnUiThread {mainThreadCallback.onSucceed(response)}
            }

            // Transport failures are written to the payment file log with their code and info
            // before being forwarded.
            override fun onFailed(error: SOTPError?){
                PayFileLogUtil.payFileWritePaymentLog("31100103 failed:errorCode=${error?.errorCode}  errorInfo=${error?.errorInfo}")
                ThreadUtils.runOnUiThread { mainThreadCallback.onFailed(error) }
            }
        }
        SOTPCreator.getInstance(UnifiedQueryOrderExtendResponse::class.java)
                .setRequestBean(request)
                .setSubThreadCallBack(cb)
                .cancelOtherSession("sendGetOrderExtend")
                .create()
                .send()
    }

    fun sendQueryCardStageInfo(mainThreadCallback:PaySOTPCallback<CardStageInfoQueryResponse>,cacheBean:PaymentCacheBean?,request:UnifiedCardStageInfoQueryRequest,supportFragmentManager: FragmentManager? = null, loadingText: String = ""){
        // The sub-thread adapter updates the installment state in cacheBean. The caller's callback
        // is registered separately as the main-thread callback and receives the raw response.
        val subCallback = object : PaySOTPCallback<CardStageInfoQueryResponse>{
            override fun onSucceed(response: CardStageInfoQueryResponse) {
                // The installment fields are overwritten whatever the result is, and
                // isFirstQueryInstallment is cleared to 0. With a null cacheBean the safe calls
                // skip every assignment.
                cacheBean?.isFirstQueryInstallment = 0
                cacheBean?.cardInstallemtModel?.installmentDetailsList = response.installmentDetailsList
                cacheBean?.cardInstallemtModel?.rule = response.rule

                if(response.result == 34){//优惠券为行业互斥券，表示优惠券已失效
                    DiscountUtils.handlenDisabledDiscountRC(response.result, cacheBean, request.sDiscountInfoModel?.discountKey)
                }
            }

            // Failures leave cacheBean unchanged and are reported only through the main-thread
            // callback.
            override fun onFailed(error: SOTPError?) { }

        }
        SOTPCreator.getInstance(CardStageInfoQueryResponse::class.java)
                .setRequestBean(request)
                .setSubThreadCallBack(subCallback)
                .setMainThreadCallBack(mainThreadCallback)
                .cancelOtherSession("sendQueryCardStageInfo")
                .create()
                .send()
    }

    fun handleWalletBindCard(mainThreadCallback: PaySOTPCallback<ApplyWalletBindCardResponse>, cacheBean: PaymentCacheBean?, discount: PayDiscountInfo?, brandId: String?, catalogCouponList: String? = "", isSubmitPay:Boolean = false) {
        val request = UnifiedApplyWalletBindCardRequest()
        // cacheBean is required: the bare !! throws when it is null, before any request is sent.
        cacheBean!!
        request.requestId = cacheBean.orderInfoModel.payOrderCommModel.requestId
        request.orderId = cacheBean.orderInfoModel.payOrderCommModel.orderId.toString()
        request.payToken = cacheBean.orderInfoModel.payOrderCommModel.payToken
        //优惠券请求参数
        if (discount?.discountType == -1) {
            // A discount with discountType -1 sends noUseDiscountContinue = 1 and no discount id.
            // Any other discount sends its discountKey, and a null discount sends a null id.
            request.noUseDiscountContinue = 1
        } else {
            request.selectedDiscountId = discount?.discountKey
        }
        request.selectedBrandId = brandId
        // The card amount is the gift card page's still-to-pay value, as in the rate query.
        request.cardAmount = cacheBean.giftCardViewPageModel?.stillNeedToPay
        // Only calls made from submission send the selected installment number, as a string.
        if(isSubmitPay){//from submit
            request.selectedinstallmentnumber = cacheBean.selectedInsNum.toString()
        }
        // catalogCouponList defaults to an empty string, and an explicit null is forwarded as
        // null.
        request.catalogCouponList = catalogCouponList
        SOTPCreator.getInstance(ApplyWalletBindCardResponse::class.java)
            .setRequestBean(request)
            .setMainThreadCallBack(mainThreadCallback)
            .cancelOtherSession("handleWalletBindCard").create().send()
    }

}
