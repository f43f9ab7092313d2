/*
 * Builds a paymentListSearch request from the pay token, a device mark and location coordinates,
 * then sends it through PayNetworkClient. The inner callback writes the outcome into the shared
 * ThirdPaymentVO before it hands the response or error to the caller's callback on the UI thread.
 * Because of that order, the caller can read resultCode and thirdInfo inside its own callback. A
 * non-100000 head code is sent to onFailed just like a network failure.
 */
package ctrip.android.pay.http.service

import android.content.Context
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPException
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.foundation.util.PayLocationUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.foundation.util.ThirdPayUtils
import ctrip.android.pay.http.model.MarkInfo
import ctrip.android.pay.http.model.PaymentListSearchRequest
import ctrip.android.pay.http.model.PaymentListSearchResponse
import ctrip.android.pay.http.model.ThirdPartyInfo
import ctrip.android.pay.thirdpay.viewmodel.ThirdPaymentVO
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * 第三方支付方式列表查询请求
 */
object PayThirdListSearchHttp {
    /**
     * 发送支付方式列表查询（paymentListSearch）请求
     * @param context 上下文
     * @param paymentVO 支付参数类
     * @param mainThreadCallBack 外部请求回调，在主线程回调
     */
    fun sendRequest(context: Context?, paymentVO: ThirdPaymentVO?, mainThreadCallBack: PayHttpCallback<PaymentListSearchResponse?>) {
        // With no paymentVO, nothing is sent and mainThreadCallBack is never invoked.
        if (paymentVO == null) {
            return
        }
        val request = PaymentListSearchRequest()
        request.payToken = paymentVO.payToken
        request.markInfo = getMarkInfo(context)
        request.coordinateList = PayLocationUtil.getCoordinateList()
        val payRequest: PayRequest? = PayRequest.Builder().setBodyData(request).serviceCode("paymentListSearch").responseClass(PaymentListSearchResponse::class.java).needPayLoading(false).build()
        PayUbtLogUtil.payLogTrace("o_pay_sendGetPayOrderInfo", paymentVO.orderId.toString(), paymentVO.requestId, "" + paymentVO.busType, "", "")
        val callback = object : PayHttpCallback<PaymentListSearchResponse> {
            override fun onSucceed(paymentListSearchResponse: PaymentListSearchResponse?) {
                // This value is replaced on every path below, so it holds only until the head code
                // is checked.
                paymentVO.resultCode = 1
                // 100000 为服务端成功返回码
                if (paymentListSearchResponse?.head?.code != 100000) {
                    // The failure path builds its error and calls onFailed on the UI thread, the
                    // same way the network-failure path does.
                    ThreadUtils.runOnUiThread(Runnable {
                        val error = CTHTTPError<CTHTTPRequest<Any?>>()
                        // A null response or head gives statusCode -1 and an exception with a null
                        // message.
                        error.statusCode = paymentListSearchResponse?.head?.code ?: -1
                        error.exception = CTHTTPException(paymentListSearchResponse?.head?.code ?: -1, paymentListSearchResponse?.head?.message, null)
                        mainThreadCallBack.onFailed(error)
                    })
                    return
                }
                // The head code is known to be 100000 here, so resultCode becomes 100000.
                paymentVO.resultCode = paymentListSearchResponse.head?.code ?: -1
                val thirdPartyList = paymentListSearchResponse.payCatalogInfo?.thirdPartyList
                // Only a list with exactly one entry fills thirdInfo. A null, empty or two-entry
                // list sets resultCode to -1, yet onSucceed is still called with the response.
                if (thirdPartyList != null && thirdPartyList.size == 1) {
                    val payInfo: ThirdPartyInfo? = thirdPartyList.get(0)
                    paymentVO.thirdInfo.paymentWayToken = payInfo?.paymentWayToken
                    paymentVO.thirdInfo.brandId = payInfo?.brandId
                    paymentVO.thirdInfo.routerWayId = payInfo?.routerWayId
                } else {
                    paymentVO.resultCode = -1
                }
                ThreadUtils.runOnUiThread(Runnable { mainThreadCallBack.onSucceed(paymentListSearchResponse) })
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>?>?) {
                // The HTTP status code is stored, or 1 when no error object is given.
                paymentVO.resultCode = if (error != null) error.statusCode else 1
                ThreadUtils.runOnUiThread(Runnable { mainThreadCallBack.onFailed(error) })
            }
        }
        PayNetworkClient.sendRequest(payRequest, callback)
    }

    private fun getMarkInfo(context: Context?): MarkInfo {
        // Each list below stays empty when none of its checks pass, and the empty list is still
        // sent.
        val markInfo = MarkInfo()
        val userFromTypes = ArrayList<String>()
        if (PayWechatUtil.hasWeChatMark()) {
            userFromTypes.add("10")
        }
        markInfo.userFrom = userFromTypes
        val supportPayTypes = ArrayList<String>()
        if (ThirdPayUtils.isWXpayInstalled()) {
            supportPayTypes.add("7")
        }
        // The value "10" is added when the local Alipay check returns false.
        if (!PackageUtils.isAlipayLocalInstalled()) {
            supportPayTypes.add("10")
        }
        markInfo.supportPayInfos = supportPayTypes
        return markInfo
    }
}
