/*
 * Sends calculateAmount requests that price the payment currently selected in the cache bean.
 * sendRequest refreshes the cache's submit model, derives pay types and a PaymentMethodInfo from
 * it through PaySubmitHttp helpers, and sends the result. walletUseReminderRequest sends a request
 * the caller built, but wraps the callback so that only a head code of 100000 counts as success.
 * Both go through request, which applies an optional timeout.
 */
package ctrip.android.pay.http.service

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPException
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.http.model.CalculateAmountRequest
import ctrip.android.pay.http.model.CalculateAmountResponse
import ctrip.android.pay.http.model.PaymentMethodInfo
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.submit.PayOrderSubmitModel
import ctrip.android.pay.view.PayUtil

object PayCalculateHTTP {
    /**
     * 价格计算
     */
    fun sendRequest(
        cacheBean: PaymentCacheBean?,
        mainCallback: PayHttpCallback<CalculateAmountResponse>,
        timeout: Long = 0
    ) {
        // With no cache bean, nothing is sent and mainCallback is never called.
        if (cacheBean == null) return
        // The model is refreshed and stored first, because the pay types and payment method info
        // below are built from it.
        cacheBean.orderSubmitPaymentModel = PayUtil.getOrderSubmitPaymentModel(cacheBean)
        val request = CalculateAmountRequest()
        request.payToken = cacheBean.orderInfoModel.payOrderCommModel.payToken
        request.payTypes = PaySubmitHttp.buildPayTypes(cacheBean, cacheBean.orderSubmitPaymentModel)
        request.paymentMethodInfo =
            buildPaymentMethodInfo(cacheBean, cacheBean.orderSubmitPaymentModel, request.payTypes)
        request.srvToken = ""
        request(request, mainCallback, timeout)
    }

    /**
     * 发送使用提醒请求
     */
    fun walletUseReminderRequest(
        request: CalculateAmountRequest,
        mainCallback: PayHttpCallback<CalculateAmountResponse>,
        timeout: Long = 0
    ){
        request(
            request,
            object : PayHttpCallback<CalculateAmountResponse>{
                override fun onSucceed(response: CalculateAmountResponse?) {
                    // Any other code, or a missing response or head, is turned into a failure for
                    // the caller.
                    if (response?.head?.code == 100000) {
                        // 成功
                        mainCallback.onSucceed(response)
                    } else {
                        // 失败
                        val error = CTHTTPError<CTHTTPRequest<*>>()
                        // The status code and the exception carry the server code, or -1 when the
                        // response or head is absent.
                        error.statusCode = response?.head?.code ?: -1
                        error.exception = CTHTTPException(response?.head?.code ?: -1, response?.head?.message, null)
                        mainCallback.onFailed(error)
                    }
                }

                override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                    // Transport failures reach the caller unchanged.
                    mainCallback.onFailed(error)
                }

            },
            timeout
        )
    }

    private fun request(
        request: CalculateAmountRequest,
        mainCallback: PayHttpCallback<CalculateAmountResponse>,
        timeout: Long = 0
    ) {
        val builder = PayRequest
            .Builder()
            .setBodyData(request)
            .serviceCode("calculateAmount")
            .responseClass(CalculateAmountResponse::class.java)
        //如果传了时间
        if (timeout > 0) {
            // Only a positive timeout overrides the builder's default, so the default argument of
            // 0 leaves it unchanged.
            builder.setTimeOut(timeout)
        }
        val payReq = builder.build()
        PayNetworkClient.sendRequest(payReq, mainCallback, null)
    }

    private fun buildPaymentMethodInfo(
        cacheBean: PaymentCacheBean?,
        orderSubmitModel: PayOrderSubmitModel?,
        payTypes: MutableList<String>?,
    ): PaymentMethodInfo? {
        // Returns null if any input is null. Past this check, the casts below require the model to
        // be an OrderSubmitPaymentModel, or they throw ClassCastException.
        if (cacheBean == null || orderSubmitModel == null || payTypes == null) {
            return null
        }
        val paymentMethodInfo = PaymentMethodInfo()
        paymentMethodInfo.cardInfos =
            PaySubmitHttp.buildCardInfo(payTypes, cacheBean, orderSubmitModel)
        paymentMethodInfo.walletInfos =
            PaySubmitHttp.buildSubmitWallet(cacheBean, orderSubmitModel as OrderSubmitPaymentModel)

        paymentMethodInfo.creditDeductionInfos =
            PaySubmitHttp.buildSubmitCreditDeductionInfos(cacheBean, orderSubmitModel as OrderSubmitPaymentModel)

        return paymentMethodInfo
    }
}
