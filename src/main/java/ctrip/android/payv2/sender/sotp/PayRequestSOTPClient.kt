/*
 * Builds pay-list search requests from a ThirdPaymentVO, sends them through SOTPCreator, and turns
 * the response into updates on that same ThirdPaymentVO. requestPaymentInfo fills the full
 * PayListSearchRequest with order, payee and scenario data, while requestUnifiedPaymentInfo sends
 * only the order id, request id, pay token and the app-install bitmap. Both share one sub-thread
 * callback that writes resultCode, payToken and brandId into the VO before forwarding to the
 * caller's callback on the UI thread. Callers should therefore read those VO fields inside that
 * callback.
 */
package ctrip.android.payv2.sender.sotp

import ctrip.android.pay.foundation.server.creator.SOTPCreator
import ctrip.android.pay.foundation.server.model.ScenarioInformationModel
import ctrip.android.pay.foundation.server.service.PayListSearchRequest
import ctrip.android.pay.foundation.server.service.PayListSearchResponse
import ctrip.android.pay.foundation.server.service.UnifiedPayListSearchRequest
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.RequestUtils
import ctrip.android.pay.foundation.util.ThirdPayUtils
import ctrip.android.payv2.R
import ctrip.android.payv2.thirdpay.viewmodel.ThirdPaymentVO
import ctrip.android.payv2.view.sdk.ordinarypay.ThirdPayOrderInfoBuilder
import ctrip.business.comm.SOTPClient
import ctrip.business.handle.PriceType
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * 支付相关请求发送类
 * 处理请求的发送和回调的数据转化
 */
object PayRequestSOTPClient {


    /**
     * When paymentVO is null, this returns without sending anything and without calling either
     * callback method.
     */
    fun requestPaymentInfo(mainThreadCallBack: PaySOTPCallback<PayListSearchResponse>,
                           paymentVO: ThirdPaymentVO?) {
        if (paymentVO == null) return
        val request = PayListSearchRequest()

        //服务版本号
        request.serviceVersion = RequestUtils.getServiceVersion()
        //平台
        request.platform = 2
        //payListReqPayInfoModel
        request.payListReqPayInfoModel.requestID = paymentVO.requestId
        request.payListReqPayInfoModel.payType = paymentVO.payDealType
        request.payListReqPayInfoModel.payee = paymentVO.payee
        //orderInfoModel
        request.orderInfoModel.businessEType = paymentVO.busType
        request.orderInfoModel.orderID = paymentVO.orderId
        request.orderInfoModel.orderDesc = paymentVO.orderDesc
        request.orderInfoModel.currency = (paymentVO.currency)
        request.orderInfoModel.orderAmount = (PriceType(paymentVO.orderAmount))

        //extendInfoModel
        if (ThirdPayUtils.isWXpayInstalled()) {
            // Flags are OR-ed onto the existing bitmap, so bits already set on the request model
            // stay set; with WeChat installed and Alipay absent, the added bits are 0x8000 |
            // 0x40000 = 0x48000.
            request.extendInfoModel.extendBitMap =
                    request.extendInfoModel.extendBitMap or 0x8000
        }
        if (!PackageUtils.isAlipayLocalInstalled()) {
            request.extendInfoModel.extendBitMap =
                    request.extendInfoModel.extendBitMap or 0x40000
        }
        //scenarioInfoModel
        request.scenarioInfoModel = ScenarioInformationModel()
        request.scenarioInfoModel.category = paymentVO.category
        request.payOrderInfo = ThirdPayOrderInfoBuilder(paymentVO).build()
        val sender =
                SOTPCreator.getInstance(PayListSearchResponse::class.java).setRequestBean(request)
                        .setSubThreadCallBack(getPayListSearchResponseCallBack(paymentVO, mainThreadCallBack))
                        .setLoadingText(PayResourcesUtil.getString(R.string.pay_loading_default_text))
                        .cancelOtherSession("requestPaymentInfo").create()
        sender.send()
    }

    fun requestUnifiedPaymentInfo(mainThreadCallBack: PaySOTPCallback<PayListSearchResponse>,
                                  paymentVO: ThirdPaymentVO?) {
        if (paymentVO == null) return
        val request = UnifiedPayListSearchRequest()
        request.orderId = paymentVO.orderId
        request.requestId = paymentVO.requestId
        request.payToken = paymentVO.payToken
        // Unlike requestPaymentInfo, the bitmap here starts from 0 rather than from the request
        // model's existing value.
        var extendBitMap = 0L
        //BitMap Bit15: 1代表已安装微信
        if (ThirdPayUtils.isWXpayInstalled()) {
            extendBitMap = extendBitMap or 0x8000
        }
        //BitMap Bit18: 1代表是未安装新支付宝,0代表是其他
        if (!PackageUtils.isAlipayLocalInstalled()) {
            extendBitMap = extendBitMap or 0x40000
        }
        request.clientInfoModel.extendBitMap = extendBitMap

        val sender = SOTPCreator.getInstance(PayListSearchResponse::class.java).setRequestBean(request)
                .setSubThreadCallBack(getPayListSearchResponseCallBack(paymentVO, mainThreadCallBack))
                .setLoadingText(PayResourcesUtil.getString(R.string.pay_loading_default_text))
                .cancelOtherSession("requestUnifiedPaymentInfo").create()
        sender.send()
    }


    /**
     * This runs on the sender's sub-thread, mutating paymentVO there and moving to the UI thread
     * only to call mainThreadCallBack, so the VO is already updated when the caller's callback
     * runs.
     */
    private fun getPayListSearchResponseCallBack(paymentVO: ThirdPaymentVO,
                                                 mainThreadCallBack: PaySOTPCallback<PayListSearchResponse>): PaySOTPCallback<PayListSearchResponse> {
        return object : PaySOTPCallback<PayListSearchResponse> {
            override fun onSucceed(response: PayListSearchResponse) {
                // The preset value 1 remains on any path that does not overwrite it, including the
                // server-error path just below, which still reports onFailed.
                paymentVO.resultCode = 1
                if (response.resultCode != 0) {
                    ThreadUtils.runOnUiThread { mainThreadCallBack.onFailed(SOTPClient.SOTPError(response.resultCode, response.resultMessage)) }
                    return
                }

                // Only responses with this mappingServiceCode are read as responseInfo101Model;
                // any other code, even with resultCode 0, goes to onFailed with the response's
                // code and message.
                if (!response.mappingServiceCode.isNullOrBlank() && "31000101".equals(response.mappingServiceCode)) {
                    val responseInfo101Model = response.responseInfo101Model
                    paymentVO.resultCode = responseInfo101Model.result
                    // An empty payToken keeps whatever token the VO already held, such as the one
                    // sent by requestUnifiedPaymentInfo.
                    if (!StringUtil.emptyOrNull(responseInfo101Model.payToken)) {
                        paymentVO.payToken = responseInfo101Model.payToken
                    }

                    // Exactly one third-party entry is required; a null, empty or multi-entry list
                    // sets resultCode to -1, yet onSucceed is still called, so callers must check
                    // paymentVO.resultCode rather than rely on which callback fires.
                    if (responseInfo101Model.thirdPartyList != null
                            && responseInfo101Model.thirdPartyList.size == 1) {
                        paymentVO.thirdInfo.brandId = responseInfo101Model
                                .thirdPartyList[0].brandId
                    } else {
                        paymentVO.resultCode = -1
                    }

                    ThreadUtils.runOnUiThread { mainThreadCallBack.onSucceed(response) }
                } else {
                    ThreadUtils.runOnUiThread { mainThreadCallBack.onFailed(SOTPClient.SOTPError(response.resultCode, response.resultMessage)) }
                }
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                // A null error is recorded as 1, the same value a server-side error leaves, and
                // the null is still passed on to the caller.
                paymentVO.resultCode = error?.errorCode ?: 1
                ThreadUtils.runOnUiThread { mainThreadCallBack.onFailed(error) }
            }

        }
    }
}
