/*
 * Asks the server for a payment's final result through the "queryPayResult" service, with one
 * variant filled from a PaymentCacheBean and one from a ThirdPaymentVO. Each variant copies the
 * pay token and bill number into a QueryPayResultRequest, wraps it in a PayRequest and sends it
 * through PayNetworkClient with a wrapping callback. The wrapper treats head code 100000 as
 * success and writes a result flag onto the caller's model before passing the outcome to the
 * caller's callback on the UI thread. Every other code, including a missing head, reaches the
 * caller as onFailed(null).
 */
package ctrip.android.pay.http.service

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.http.model.QueryPayResultRequest
import ctrip.android.pay.http.model.QueryPayResultResponse
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.thirdpay.viewmodel.ThirdPaymentVO
import ctrip.foundation.util.threadUtils.ThreadUtils

object PaymentQueryHttp {

    /**
     * Returns without sending anything, and without calling the callback, when cacheBean is null.
     */
    fun queryPayResult(cacheBean: PaymentCacheBean?, isThirdPay: Boolean, requirePolling: Boolean?, callback: PayHttpCallback<QueryPayResultResponse>?) {
        if (cacheBean == null) {
            return
        }
        val request = QueryPayResultRequest()
        request.payToken = cacheBean.orderInfoModel.payOrderCommModel.payToken
        request.payNo = cacheBean.orderSubmitPaymentModel.billNO
        // A null or false requirePolling is sent as 0, and only true is sent as 1.
        request.requirePolling = if (requirePolling == true) 1 else 0
        val payRequest = PayRequest.Builder().serviceCode("queryPayResult").setBodyData(request).
        responseClass(QueryPayResultResponse::class.java).build()
        val myCallBack = object : PayHttpCallback<QueryPayResultResponse> {
            override fun onSucceed(bean: QueryPayResultResponse?) {
                val head = bean?.head
                val code = head?.code
                // A null bean or head gives a null code, which takes the failure branch.
                if (code == 100000) {
                    if (isThirdPay) {
                        cacheBean.mThirdPayResult = 0
                    }
                    // Here code is 100000, so errorCode becomes 100000.
                    cacheBean.errorCode = code ?: 0
                    ThreadUtils.runOnUiThread(Runnable { callback?.onSucceed(bean) })
                } else {
                    // Only codes 1 and 2 set mThirdPayResult to 1, and only for third-party pay;
                    // other failure codes leave it unchanged.
                    if (code == 1 || code == 2) {
                        if (isThirdPay) {
                            cacheBean.mThirdPayResult = 1
                        }
                    }
                    // A missing code is stored as 0, so callers read errorCode to tell a server
                    // rejection apart from a network error, which arrives with a non-null error.
                    cacheBean.errorCode = code ?: 0
                    ThreadUtils.runOnUiThread(Runnable { callback?.onFailed(null) })
                }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                ThreadUtils.runOnUiThread(Runnable { callback?.onFailed(error) })
            }
        }
        PayNetworkClient.sendRequest(payRequest, myCallBack)
    }

    /**
     * Sends no requirePolling value and records its result on payment.resultCode instead of a
     * cache bean.
     */
    fun queryPayResult(payment: ThirdPaymentVO?, callback: PayHttpCallback<QueryPayResultResponse>?) {
        if (payment == null) {
            return
        }
        val request = QueryPayResultRequest()
        request.payToken = payment.payToken
        request.payNo = payment.billNo
        val payRequest = PayRequest.Builder().serviceCode("queryPayResult").setBodyData(request).
        responseClass(QueryPayResultResponse::class.java).build()
        val myCallBack = object : PayHttpCallback<QueryPayResultResponse> {
            override fun onSucceed(bean: QueryPayResultResponse?) {
                val head = bean?.head
                val code = head?.code
                if (code == 100000) {
                    payment.resultCode = 0
                    ThreadUtils.runOnUiThread(Runnable { callback?.onSucceed(bean) })
                } else {
                    if (code == 1 || code == 2) {
                        payment.resultCode = 1
                    }
                    ThreadUtils.runOnUiThread(Runnable { callback?.onFailed(null) })
                }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                ThreadUtils.runOnUiThread(Runnable { callback?.onFailed(error) })
            }
        }
        // Unlike the cache-bean variant, this hands the caller's callback to sendRequest as well
        // as the wrapper.
        PayNetworkClient.sendRequest(payRequest, callback, myCallBack)
    }
}
