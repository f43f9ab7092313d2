/*
 * Builds payment-list search requests, sends them over SOTP and passes each result to the caller's
 * callback on the UI thread. sendGetPayInfo fills a PayListSearchRequest from a PaymentCacheBean
 * and shows a loading dialog. On success it writes the returned pay token and order info back into
 * that same bean before calling the caller. requestPaymentInfo and requestUnifiedPaymentInfo build
 * their requests from a ThirdPaymentVO instead, and both use getPayListSearchResponseCallBack,
 * which copies the response into that ThirdPaymentVO. Each send passes its own tag to
 * cancelOtherSession, and all response handling starts on a worker thread.
 */
package ctrip.android.pay.sender.sotp

import android.app.Activity
import android.text.TextUtils

import androidx.fragment.app.FragmentManager

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.initpay.CommonCreatePayOrder
import ctrip.android.pay.business.initpay.ICreatePayOrder
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.foundation.server.creator.SOTPCreator
import ctrip.android.pay.foundation.server.model.InsuranceInformationModel
import ctrip.android.pay.foundation.server.model.ScenarioInformationModel
import ctrip.android.pay.foundation.server.model.WhitePaymentWayEntityModel
import ctrip.android.pay.foundation.server.service.PayListSearchRequest
import ctrip.android.pay.foundation.server.service.PayListSearchResponse
import ctrip.android.pay.foundation.server.service.PaymentListSearchResponse
import ctrip.android.pay.foundation.server.service.UnifiedPayListSearchRequest
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.foundation.util.PayLocationUtil
import ctrip.android.pay.foundation.util.PayNetUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.foundation.util.RequestUtils
import ctrip.android.pay.foundation.util.ThirdPayUtils
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.thirdpay.viewmodel.ThirdPaymentVO
import ctrip.android.pay.view.interpolator.unionpay.UnionPayHelper
import ctrip.android.pay.view.sdk.ordinarypay.CreatePayOrder
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.sdk.ordinarypay.PayInfoServiceSucceeed
import ctrip.android.pay.view.sdk.ordinarypay.ThirdPayOrderInfoBuilder
import ctrip.business.comm.SOTPClient.SOTPError
import ctrip.business.handle.PriceType
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.DateUtil
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * Holds no fields, so every call works only on the arguments passed in and the objects they
 * reference.
 */
object PayRequestSOTPClient {

    /**
     * 唤起收银台的31000102的请求
     */
    fun sendGetPayInfo(supportFragmentManager: FragmentManager?, paymentCacheBean: PaymentCacheBean?, activity: Activity, mainThreadCallBack: PaySOTPCallback<PayListSearchResponse>) {
        // Without a fragment manager there is nowhere to attach the default loading view, and
        // without a bean there is nothing to build a request from. The method returns silently and
        // the callback is never invoked.
        if (supportFragmentManager == null || paymentCacheBean == null) {
            return
        }
        // The start time is captured before sending so both callbacks can log elapsed
        // milliseconds; for example, a start at 1000 and a response at 1350 logs ext as "350".
        val startTime = System.currentTimeMillis()
        PayUbtLogUtil.payLogTrace("o_pay_get_paylistinfo", "" + paymentCacheBean.orderInfoModel.payOrderCommModel.orderId,
            "" + paymentCacheBean.orderInfoModel.payOrderCommModel.requestId, "" + paymentCacheBean.busType, "", "")

        // This callback is registered with setSubThreadCallBack, so it updates paymentCacheBean
        // off the UI thread and only hops to the UI thread to notify the caller.
        val subThreadCallback = object : PaySOTPCallback<PayListSearchResponse> {
            override fun onSucceed(paySOTPResponse: PayListSearchResponse) {
                val ext = "" + (System.currentTimeMillis() - startTime)
                PayUbtLogUtil.payLogTraceTimeCost("o_pay_timecost_31000102_succeed",
                    paymentCacheBean.orderInfoModel.payOrderCommModel.orderId.toString(),
                    "" + paymentCacheBean.orderInfoModel.payOrderCommModel.requestId, "" + paymentCacheBean.busType, ext)
                // （特殊情况）返回resultCode不为0 主线程回调错误
                if (paySOTPResponse.resultCode != 0) {
                    ThreadUtils.runOnUiThread {
                        mainThreadCallBack.onFailed(SOTPError(paySOTPResponse.resultCode, paySOTPResponse.resultMessage))
                    }
                    // Returning here keeps a failed response from touching the cache bean or
                    // reaching serviceSucceeed.
                    return
                }
                val succeed = PayInfoServiceSucceeed(paymentCacheBean)
                // 数据转换 - paymentListSearchResponse
                val paymentListSearchResponse =
                    succeed.getPaymentListSearchResponse(paySOTPResponse)
                // When the conversion yields null, the bean keeps its previous payToken and order
                // info, but serviceSucceeed below still runs on the raw response.
                if (paymentListSearchResponse != null) {
                    paymentCacheBean.orderInfoModel.payOrderCommModel.payToken = paymentListSearchResponse.payToken
                    // 赋值到orderInfoModel
                    PayInfoServiceSucceeed.assignOrderInfoValue(paymentCacheBean.orderInfoModel, paymentListSearchResponse.payOrderInfo)
                }
                succeed.serviceSucceeed(paySOTPResponse, activity)
                // When this returns true, onSucceed is not sent from here. mainThreadCallBack is
                // handed to isPayFrontNotSupported, so any notification in that case comes from
                // that method.
                if (PaymentSOTPClient.isPayFrontNotSupported(mainThreadCallBack, paymentListSearchResponse, paymentCacheBean)) {
                    // 前置调用返回不支持，直接return
                    return
                }
                // 主线程回调成功
                ThreadUtils.runOnUiThread { mainThreadCallBack.onSucceed(paySOTPResponse) }
            }

            // The failure path only logs elapsed time and forwards the error unchanged, which may
            // be null.
            override fun onFailed(error: SOTPError?) {
                val ext = "" + (System.currentTimeMillis() - startTime)
                PayUbtLogUtil.payLogTraceTimeCost("o_pay_timecost_31000102_failed",
                    paymentCacheBean.orderInfoModel.payOrderCommModel.orderId.toString(),
                    "" + paymentCacheBean.orderInfoModel.payOrderCommModel.requestId, "" + paymentCacheBean.busType, ext)
                // 主线程回调失败
                ThreadUtils.runOnUiThread { mainThreadCallBack.onFailed(error) }
            }
        }

        // Only this request passes a fragment manager to setShowDefaultLoading; the two
        // third-party requests set only the loading text.
        SOTPCreator.getInstance(PayListSearchResponse::class.java)
            .setRequestBean(getPayListSearchRequest(paymentCacheBean))
            .setSubThreadCallBack(subThreadCallback)
            .setShowDefaultLoading(supportFragmentManager)
            .setLoadingText(PayResourcesUtil.getString(R.string.pay_loading_default_text))
            .cancelOtherSession("sendGetPayInfo")
            .create()
            .send()
    }

    /**
     * 31000102的请求参数生成
     */
    private fun getPayListSearchRequest(paymentCacheBean: PaymentCacheBean): PayListSearchRequest {
        val request = PayListSearchRequest()
        request.serviceVersion = RequestUtils.getServiceVersion()
        request.platform = 2
        // The network description is appended to whatever forStatistics already holds, with no
        // separator added here.
        var typeMap = request.forStatistics
        typeMap += "4=" + PayNetUtil.getNetWorkDes(FoundationContextHolder.context)
        request.forStatistics = typeMap
        request.payListReqPayInfoModel.requestID = paymentCacheBean.orderInfoModel.payOrderCommModel.requestId
        request.payListReqPayInfoModel.payType = OrdinaryPayUtil.getPayType(paymentCacheBean)
        // payee is subPayType shifted by one, so a subPayType of 0 sends payee 1 and a subPayType
        // of 2 sends payee 3.
        request.payListReqPayInfoModel.payee = 1 + paymentCacheBean.subPayType
        // payBitMap is written only when subUseEType is exactly 1, and then to 1; any other value
        // leaves the request default.
        if (paymentCacheBean.subUseEType == 1) {
            request.payListReqPayInfoModel.payBitMap = paymentCacheBean.subUseEType
        }
        // 账户支付限制
        request.payRestrictModel = paymentCacheBean.payRestrictModel
        // The previous line makes the request share the bean's payRestrictModel object, so setting
        // sENameList here also changes the bean's model.
        request.payRestrictModel.sENameList = UnionPayHelper.getAllSupportPayWays(FoundationContextHolder.context)

        // 订单基本信息
        request.orderInfoModel.businessEType = paymentCacheBean.busType
        request.orderInfoModel.orderID = paymentCacheBean.orderInfoModel.payOrderCommModel.orderId
        request.orderInfoModel.orderDesc = paymentCacheBean.orderInfoModel.orderDesc
        request.orderInfoModel.bUOrderValidity = paymentCacheBean.availableTime
        request.orderInfoModel.currency = paymentCacheBean.orderInfoModel.mainCurrency
        request.orderInfoModel.orderAmount = PriceType(paymentCacheBean.orderInfoModel.mainOrderAmount.priceValue)
        // 发票
        request.invoiceInfoModel.needInvoice = paymentCacheBean.isNeedInvoice
        request.invoiceInfoModel.invoiceDeliveryFee = paymentCacheBean.invoiceDeliveryFee
        request.invoiceInfoModel.includeInTotalPrice = paymentCacheBean.includeInTotalPrice

        // userSourceType is 10 when a WeChat mark is present and 0 otherwise.
        if (PayWechatUtil.hasWeChatMark()) {
            // 设置来源
            request.sourceInfoModel.userSourceType = 10
        } else {
            request.sourceInfoModel.userSourceType = 0
        }


        request.extendInfoModel.paySort = paymentCacheBean.paySort
        // 风控参数
        if (paymentCacheBean.ctripPaymentDeviceInfosModel != null && paymentCacheBean.ctripPaymentDeviceInfosModel.mPayDeviceInformationModel != null) {
            request.deviceInfoModel = paymentCacheBean.ctripPaymentDeviceInfosModel.mPayDeviceInformationModel
            request.deviceInfoModel.keyGUID = paymentCacheBean.ctripPaymentDeviceInfosModel.mKeyGUID
        }
        // 定位
        request.coordinateItemList = PayLocationUtil.buildLocationInfo()
        // 过期时间
        val limitDate = DateUtil.getCalendarStrBySimpleDateFormat(paymentCacheBean.lastGuranteeDay, 6)
        request.extendInfoModel.limitExpireDate = limitDate

        // 旅客信息
        request.travelerInfoList = paymentCacheBean.travelerList

        // 分期扩展字段
        request.extendInfoModel.extendBitMap = OrdinaryPayUtil.getExtendBitMap(paymentCacheBean.stageCount).toInt()
        // 分期期数
        request.stageCount = if (paymentCacheBean.stageCount >= 0) {
            paymentCacheBean.stageCount
        } else {
            0
        }

        // qunar扩展字段
        if (!TextUtils.isEmpty(paymentCacheBean.qunarExtendInfo)) {
            request.qunarExtendInfo = paymentCacheBean.qunarExtendInfo
        }
        // 保险信息
        PayUbtLogUtil.payLogTrace("o_pay_102_insurance_bu", "" + paymentCacheBean.orderInfoModel.payOrderCommModel.orderId,
            "" + paymentCacheBean.orderInfoModel.payOrderCommModel.requestId, "" + paymentCacheBean.busType,
            if (CommonUtil.isListEmpty(paymentCacheBean.insuranceInfos)) "insuranceNull" else "" + paymentCacheBean.insuranceInfos, "")

        val insuranceInformationModels: List<InsuranceInformationModel>? =
            PayBusinessUtil.parseInsuranceInfo(paymentCacheBean.insuranceInfos)
        if (!CommonUtil.isListEmpty(insuranceInformationModels)) {
            // Parsed entries are appended to the request's existing insuranceInfoList rather than
            // replacing it.
            request.insuranceInfoList.addAll(insuranceInformationModels!!)
        }
        PayUbtLogUtil.payLogTrace("o_pay_102_insurance_cbu", "" + paymentCacheBean.orderInfoModel.payOrderCommModel.orderId,
            "" + paymentCacheBean.orderInfoModel.payOrderCommModel.requestId, "" + paymentCacheBean.busType,
            if (CommonUtil.isListEmpty(insuranceInformationModels)) "insuranceNull" else "insuranceNotNull", "")
        // 设置attach
        request.attach = paymentCacheBean.attach
        // When the bean has no account info, the request keeps its default myAccoutInfoModel.
        if (paymentCacheBean.myAccountInfo != null) {
            request.myAccoutInfoModel = paymentCacheBean.myAccountInfo
        }
        // CtripOrderInfoModel
        val createPayOrder: ICreatePayOrder<PaymentCacheBean> = CommonCreatePayOrder(paymentCacheBean)
        // The order info is produced by CreatePayOrder through a CommonCreatePayOrder wrapper
        // around the same bean.
        request.payOrderInfo = CreatePayOrder(createPayOrder).getPayOrderInfo()
        // 参与此笔订单优惠的券  钱包钱的金额
        request.orderInfoModel.participateDiscAmount = PriceType(paymentCacheBean.participateDiscAmount)
        // The screen size field carries only the window's real height as a string, for example
        // "2340".
        request.sourceInfoModel.screenSize = "" + Views.getWindowRealHeight()

        return request
    }

    /**
     * 单独支付方式--31000101的请求
     */
    fun requestPaymentInfo(mainThreadCallBack: PaySOTPCallback<PayListSearchResponse>, paymentVO: ThirdPaymentVO?) {
        // A null paymentVO ends the call with no request sent and no callback invoked.
        val thirdPaymentVO: ThirdPaymentVO = paymentVO ?: return

        val request = PayListSearchRequest()
        request.serviceVersion = RequestUtils.getServiceVersion()
        request.platform = 2

        request.payListReqPayInfoModel.requestID = thirdPaymentVO.requestId
        request.payListReqPayInfoModel.payType = thirdPaymentVO.payDealType
        request.payListReqPayInfoModel.payee = thirdPaymentVO.payee
        // 订单基本信息
        request.orderInfoModel.businessEType = thirdPaymentVO.busType
        request.orderInfoModel.orderID = thirdPaymentVO.orderId
        request.orderInfoModel.orderDesc = thirdPaymentVO.orderDesc
        request.orderInfoModel.currency = thirdPaymentVO.currency
        request.orderInfoModel.orderAmount = PriceType(thirdPaymentVO.orderAmount)

        // Both flags are ORed onto the existing extendBitMap. 0x8000 is set when WeChat is
        // installed, and 0x40000 is set when Alipay is not installed. With WeChat present and
        // Alipay absent, a zero bitmap becomes 0x48000.
        if (ThirdPayUtils.isWXpayInstalled()) {
            // 判断微信是否安装
            val extendBitMap: Int = request.extendInfoModel.extendBitMap or 0x8000
            request.extendInfoModel.extendBitMap = extendBitMap
        }
        if (!PackageUtils.isAlipayLocalInstalled()) {
            // 判断支付宝是否安装
            val extendBitMap: Int = request.extendInfoModel.extendBitMap or 0x40000
            request.extendInfoModel.extendBitMap = extendBitMap
        }
        // 是否是常用卡
        val paymentWayId = thirdPaymentVO.thirdInfo.paymentWayId
        // A non-empty paymentWayId is sent as a single whitePaymentWayIDList entry; an empty or
        // null one leaves the list untouched.
        if (!StringUtil.emptyOrNull(paymentWayId)) {
            val whitePaymentWayEntityModel = WhitePaymentWayEntityModel()
            whitePaymentWayEntityModel.whitePaymentWayID = paymentWayId
            request.payRestrictModel.whitePaymentWayIDList.add(whitePaymentWayEntityModel)
        }
        // A fresh ScenarioInformationModel replaces the request's default before its category is
        // set.
        request.scenarioInfoModel = ScenarioInformationModel()
        request.scenarioInfoModel.category = thirdPaymentVO.category
        // 生成PayOrderInfo
        val payOrderInfo = ThirdPayOrderInfoBuilder(thirdPaymentVO).build()
        request.payOrderInfo = payOrderInfo

        // The callback keeps a reference to thirdPaymentVO, so the response is written into the
        // same object the caller passed in.
        val callback = getPayListSearchResponseCallBack(thirdPaymentVO, mainThreadCallBack)
        // 发送31000101的请求
        SOTPCreator.getInstance(PayListSearchResponse::class.java)
            .setRequestBean(request)
            .setSubThreadCallBack(callback)
            .setLoadingText(PayResourcesUtil.getString(R.string.pay_loading_default_text))
            .cancelOtherSession("requestPaymentInfo")
            .create()
            .send()

    }

    /**
     * 单独支付方式--31000101的请求--统一支付版
     */
    fun requestUnifiedPaymentInfo(mainThreadCallBack: PaySOTPCallback<PayListSearchResponse>, paymentVO: ThirdPaymentVO?) {
        // 将参数封装好给接口
        val thirdPaymentVO: ThirdPaymentVO = paymentVO ?: return
        // The unified request sends only order id, request id, pay token and the client bitmap,
        // with no amount, currency or payee fields.
        val unifiedPayListSearchRequest = UnifiedPayListSearchRequest()
        unifiedPayListSearchRequest.orderId = thirdPaymentVO.orderId
        unifiedPayListSearchRequest.requestId = thirdPaymentVO.requestId
        unifiedPayListSearchRequest.payToken = thirdPaymentVO.payToken


        // 客户端信息
        var bitMap: Long = 0L
        if (ThirdPayUtils.isWXpayInstalled()) {
            bitMap = bitMap or 0x8000L
        }
        if (!PackageUtils.isAlipayLocalInstalled()) {
            bitMap = bitMap or 0x40000L
        }
        unifiedPayListSearchRequest.clientInfoModel.extendBitMap = bitMap

        // This reuses the same response handler as requestPaymentInfo, so both requests fill
        // ThirdPaymentVO identically.
        val callBack = PayRequestSOTPClient.getPayListSearchResponseCallBack(thirdPaymentVO, mainThreadCallBack)
        SOTPCreator.getInstance(PayListSearchResponse::class.java)
            .setRequestBean(unifiedPayListSearchRequest)
            .setSubThreadCallBack(callBack)
            .setLoadingText(PayResourcesUtil.getString(R.string.pay_loading_default_text))
            .cancelOtherSession("requestUnifiedPaymentInfo")
            .create()
            .send()
    }

    /**
     * Converts a payment-list response into fields on paymentVO, then forwards success or failure
     * to mainThreadCallBack on the UI thread.
     */
    private fun getPayListSearchResponseCallBack(paymentVO: ThirdPaymentVO, mainThreadCallBack: PaySOTPCallback<PayListSearchResponse>): PaySOTPCallback<PayListSearchResponse> {
        return object : PaySOTPCallback<PayListSearchResponse> {
            override fun onSucceed(paySOTPResponse: PayListSearchResponse) {
                // resultCode is preset to 1, so paths that never overwrite it keep 1. These are a
                // nonzero server resultCode and an unexpected mapping code.
                paymentVO.resultCode = 1

                // 31000101接口返回失败
                if (paySOTPResponse.resultCode != 0) {
                    ThreadUtils.runOnUiThread { mainThreadCallBack.onFailed(SOTPError(paySOTPResponse.resultCode, paySOTPResponse.resultMessage)) }
                    return
                }
                // 以下为resultCode == 0，接口成功

                // 返回码非空且为31000101
                val mappingCode = paySOTPResponse.mappingServiceCode
                // A blank mapping code or any value other than "31000101" is reported through
                // onFailed with the response's resultCode, which is 0 on this path.
                if (!mappingCode.isNullOrBlank() && "31000101" == paySOTPResponse.mappingServiceCode) {
                    // 具体数据结果更新
                    val paymentListSearchResponse: PaymentListSearchResponse = paySOTPResponse.responseInfo101Model
                    // 返回码
                    paymentVO.resultCode = paymentListSearchResponse.result
                    // 外卡手续费
                    paymentVO.foreignCardCharge = paymentListSearchResponse.foreignCardCharge
                    // 用户偏好支付方式
                    paymentVO.payEType = paymentListSearchResponse.payEType
                    // 统一支付标识
                    paymentVO.isUnifiedParams = paymentListSearchResponse.isUnified
                    // PayToken
                    if (!StringUtil.emptyOrNull(paymentListSearchResponse.payToken)) {
                        paymentVO.payToken = paymentListSearchResponse.payToken
                    }
                    // 支付方式信息
                    if (paymentListSearchResponse.thirdPartyList != null && paymentListSearchResponse.thirdPartyList.size == 1) {
                        paymentVO.thirdInfo.apply {
                            brandId = paymentListSearchResponse.thirdPartyList[0].brandId
                            brandType = paymentListSearchResponse.thirdPartyList[0].brandType
                            channelId = paymentListSearchResponse.thirdPartyList[0].channelId
                            paymentWayId = paymentListSearchResponse.thirdPartyList[0].paymentWayID
                            thirdTypeCode = paymentListSearchResponse.thirdPartyList[0].thirdTypeCode
                            thirdTypeId = paymentListSearchResponse.thirdPartyList[0].thirdTypeID
                            chargeMode = paymentListSearchResponse.thirdPartyList[0].chargeMode
                        }
                    } else {
                        paymentVO.resultCode = -1
                    }
                    ThreadUtils.runOnUiThread { mainThreadCallBack.onSucceed(paySOTPResponse) }
                } else {
                    // 返回码错误
                    ThreadUtils.runOnUiThread { mainThreadCallBack.onFailed(SOTPError(paySOTPResponse.resultCode, paySOTPResponse.resultMessage)) }
                }
            }

            override fun onFailed(error: SOTPError?) {
                // On transport failure, resultCode takes the error's code, or 1 when the error is
                // null.
                paymentVO.resultCode = error?.errorCode ?: 1
                ThreadUtils.runOnUiThread { mainThreadCallBack.onFailed(error) }
            }
        }
    }
}
