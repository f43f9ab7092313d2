/*
 * Builds and sends the "submitPayment" request for a third-party payment and writes the response
 * back into the caller's ThirdPaymentVO. sendSubmit fills a SubmitPaymentRequest whose only pay
 * type is PayTypeDefine.third. Its payment details come from buildPaymentMethodInfo, which calls
 * buildThirdInfo, which calls buildThirdExtend. PayNetworkClient gets two callbacks. One stores
 * the result code, bill number, pay URL, risk phone data and vChainToken in the VO. The other
 * reports to the caller's callback, where only head codes 100000 and 12 count as success.
 */
package ctrip.android.pay.http.service

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPException
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.http.model.RouterInfo
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.http.model.ResponseHead
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.http.model.PayTypeDefine
import ctrip.android.pay.http.model.PaymentMethodInfo
import ctrip.android.pay.http.model.SubmitPaymentRequest
import ctrip.android.pay.http.model.SubmitPaymentResponse
import ctrip.android.pay.http.model.ThirdPayInfo
import ctrip.android.pay.thirdpay.viewmodel.ThirdPaymentVO
import ctrip.business.handle.PriceType

import org.json.JSONObject

object PayThirdPaySubmitHttp {
    /**
     * 提交第三方支付请求
     * @param fragmentActivity 用于判断设备是否支持指纹
     * @param paymentVO 第三方支付数据
     * @param callback http callback
     */
    fun sendSubmit(fragmentActivity: FragmentActivity?, paymentVO: ThirdPaymentVO, callback: PayHttpCallback<SubmitPaymentResponse>?) {
        val requestModel = SubmitPaymentRequest()
        requestModel.payToken = paymentVO.payToken
        requestModel.payTypes = mutableListOf(PayTypeDefine.third.toString())
        requestModel.paymentMethodInfo = buildPaymentMethodInfo(paymentVO, requestModel.payTypes)
        requestModel.riskAndPwdInfos = paymentVO.riskVerifyViewModel?.riskAndPwdInfos
        requestModel.vChainToken = paymentVO.vChainToken
        requestModel.srvToken = ""
        var extend = ""
        // The extend field carries {"fingerPrintType":0} only when the device supports
        // fingerprints; otherwise it stays an empty string.
        if (FingerPassUtil.isDeviceSupportFinger(fragmentActivity)) {
            val extendMap: MutableMap<String, Any> = HashMap()
            extendMap["fingerPrintType"] = 0
            extend = JSON.toJSONString(extendMap)
        }
        requestModel.extend = extend
        val payRequestBuilder = PayRequest.Builder()
                .setBodyData(requestModel)
                .serviceCode("submitPayment")
                .responseClass(SubmitPaymentResponse::class.java)
        val request = payRequestBuilder.build()
        val subCallback: PayHttpCallback<SubmitPaymentResponse> = object : PayHttpCallback<SubmitPaymentResponse> {
            override fun onSucceed(response: SubmitPaymentResponse?) {
                // resultCode becomes -1 when the response or its head is missing, and 1 on network
                // failure.
                paymentVO.resultCode = response?.head?.code ?: -1
                paymentVO.billNo = response?.payNo ?: ""
                val statusInfo: ResponseHead? = response?.head
                when (statusInfo?.code) {
                    // On code 100000 or 12 the third-party sig becomes the pay URL and type
                    // becomes the Alipay sub channel, and any earlier riskControl is cleared.
                    100000, 12 -> {
                        response?.thirdPartyInfo?.apply {
                            paymentVO.thirdInfo.payUrl = sig
                            paymentVO.thirdInfo.aliPaySubChannel = type
                        }
                        paymentVO.riskControl = null
                    }
                    // For codes 16, 17 and 66 the phone details from the response go into the risk
                    // verify model; nothing happens if that model is null.
                    16, 17, 66 -> {
                        paymentVO.riskVerifyViewModel?.riskShowPhoneNumber = response?.sendPhone ?: ""
                        paymentVO.riskVerifyViewModel?.sendPhoneAreaCode = response?.sendPhoneAreaCode ?: ""
                        paymentVO.riskVerifyViewModel?.showPhoneNo = response?.showPhoneNo ?: ""
                    }
                }
                // Runs for every response, so a missing token replaces the previous vChainToken
                // with an empty string.
                paymentVO.vChainToken = response?.vChainToken ?: ""
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                paymentVO.resultCode = 1
            }
        }
        val callbackNew: PayHttpCallback<SubmitPaymentResponse> = object : PayHttpCallback<SubmitPaymentResponse> {
            override fun onSucceed(response: SubmitPaymentResponse?) {
                val code = response?.head?.code
                // Any other code, including a missing head, reaches the caller as a CTHTTPError
                // with statusCode -1 whose exception carries the server message, or an empty
                // string if there is none.
                if (code == 100000
                    || code == 12) {
                    callback?.onSucceed(response)
                } else {
                    if (callback == null) return
                    val error = CTHTTPError<CTHTTPRequest<*>>()
                    error.statusCode = -1
                    error.exception = CTHTTPException(-1, response?.head?.message ?: "", Exception())
                    callback.onFailed(error)
                }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                callback?.onFailed(error)
            }
        }
        PayNetworkClient.sendRequest(request, callbackNew, subCallback)
    }

    /**
     * Returns null only when payTypes is null; otherwise a PaymentMethodInfo whose thirdPayInfos
     * may still be null.
     */
    private fun buildPaymentMethodInfo(paymentVO: ThirdPaymentVO, payTypes: MutableList<String>?): PaymentMethodInfo? {
        payTypes ?: return null
        return PaymentMethodInfo().apply {
            thirdPayInfos = buildThirdInfo(paymentVO, payTypes)
        }
    }

    /**
     * Yields a one-element list: the order amount passed through PriceType and
     * PayAmountUtils.formatF2Y as a string, the router way id and payment way token (empty when
     * absent), and the extension JSON.
     */
    private fun buildThirdInfo(paymentVO: ThirdPaymentVO, payTypes: MutableList<String>?): List<ThirdPayInfo>? {
        if (!(payTypes != null && payTypes.contains(PayTypeDefine.third.toString()))) {
            return null
        }

        return mutableListOf<ThirdPayInfo>().apply {
            this.add(ThirdPayInfo().apply {
                payAmount = PayAmountUtils.formatF2Y(PriceType(paymentVO.orderAmount).priceValue).toString()
                routerInfo = RouterInfo().apply {
                    routerWayId = paymentVO.thirdInfo?.routerWayId ?: ""
                    paymentWayToken = paymentVO.thirdInfo?.paymentWayToken ?: ""
                }
                extend = buildThirdExtend(paymentVO)
            })
        }
    }

    /**
     * Returns a JSON string with thirdSubTypeID (0 when absent) and the WeChat app id under
     * "extend". "extendJson" is added only when the brand id is WechatScanCode or
     * OGP_WechatScanCode, ignoring case, and the VO's extendJson is not blank; a null brand id
     * never matches.
     */
    private fun buildThirdExtend(paymentVO: ThirdPaymentVO?): String {
        val thirdInfoModel = paymentVO?.thirdInfo
        val extend = JSONObject()
        extend.put("thirdSubTypeID", thirdInfoModel?.thirdSubTypeId ?: 0)
        val extJson = JSONObject()
        extend.put("extend", PayWechatUtil.wechatAppid)
        if (thirdInfoModel?.brandId.equals("WechatScanCode", true)
            || thirdInfoModel?.brandId.equals("OGP_WechatScanCode", true)) {
            paymentVO?.extendJson.let {
                if (it.isNullOrBlank().not()) extend.put("extendJson", it)
            }
        }
        return extend.toString()
    }
}
