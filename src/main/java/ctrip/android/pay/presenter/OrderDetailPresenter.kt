/*
 * Requests order extension data for a payment, retries once on failure, and notifies an
 * IOrderExtendResultListener on success. The response content is parsed into the cache bean
 * through orderExtendParserCallback, and the listener gets only an empty CtripBusinessBean.
 * sendGetOrderExtend must run first because it sets mCacheBean and the listener that both
 * callbacks read. parserPayOrderInfo2Summary builds the order summary on a background thread and
 * reports back on the UI thread.
 */
package ctrip.android.pay.presenter

import android.text.TextUtils
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.http.model.QueryOrderExtendResponse
import ctrip.android.pay.http.service.PayGetOrderExtendHttp
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.component.PayParamParser
import ctrip.android.pay.view.listener.IOrderExtendResultListener
import ctrip.android.pay.view.listener.PayOrderExtendParserCallback
import ctrip.android.pay.view.sdk.ordinarypay.PayInfoParser
import ctrip.business.CtripBusinessBean
import ctrip.foundation.util.threadUtils.ThreadUtils

class OrderDetailPresenter : IPresenter {

    /**
     * Never reset, so a presenter instance retries only once in total, across every
     * sendGetOrderExtend call.
     */
    private var isRetried = false

    var mCacheBean: PaymentCacheBean? = null

    var orderExtendResultListener: IOrderExtendResultListener? = null
    private val orderExtendParserCallback = object : PayOrderExtendParserCallback {
        override fun parseOrderExtend(orderExtend: String?) {
            // Writes into whatever mCacheBean holds when parsing runs, not necessarily the bean
            // passed to the request.
            PayInfoParser.orderExtendParser(mCacheBean, orderExtend)
        }
    }

    private fun onResponse(response: CtripBusinessBean) {
        orderExtendResultListener?.onOrderExtendResponse(response)
    }

    fun sendGetOrderExtend(cacheBean: PaymentCacheBean?, listener: IOrderExtendResultListener?) {
        mCacheBean = cacheBean
        orderExtendResultListener = listener
        PayGetOrderExtendHttp.sendGetOrderExtendRequest(
            mCacheBean?.orderInfoModel?.payOrderCommModel,
            OrderExtendSuccessCallbcak(), orderExtendParserCallback
        )
    }

    fun parserPayOrderInfo2Summary(cacheBean: PaymentCacheBean?,
                                   resultListener: IOrderExtendResultListener?) {
        ThreadUtils.runOnBackgroundThread(Runnable {
            cacheBean?.orderSummary = PayParamParser.buildSummaryJson(cacheBean?.payOrderAdditionalInfoModel)
            // A null or empty summary means the listener is never called.
            if (!TextUtils.isEmpty(cacheBean?.orderSummary)) {
                ThreadUtils.runOnUiThread(Runnable {
                    resultListener?.onOrderExtendResponse(CtripBusinessBean())
                })
            }
        })
    }

    //订单扩展信息请求回调，失败时重试一次
    inner class OrderExtendSuccessCallbcak : PayHttpCallback<QueryOrderExtendResponse> {
        override fun onSucceed(response: QueryOrderExtendResponse?) {
            // The listener gets a new empty bean rather than the response; the data has already
            // gone into the cache bean through the parser callback.
            onResponse(CtripBusinessBean())
        }

        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
            // After the single retry, a further failure returns silently and the listener is never
            // notified.
            if (isRetried) {
                return
            }
            // Resends with the same callback instance, so the retry's outcome goes through this
            // same onSucceed or onFailed.
            PayGetOrderExtendHttp.sendGetOrderExtendRequest(
                mCacheBean?.orderInfoModel?.payOrderCommModel,
                this@OrderExtendSuccessCallbcak, orderExtendParserCallback
            )
            isRetried = true
        }
    }
}
