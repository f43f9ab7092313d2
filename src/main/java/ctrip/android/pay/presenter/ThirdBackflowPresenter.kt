/*
 * Queries the result of a third-party payment and turns the answer into a result code for an
 * optional business callback. queryPayResult sends the request through PaymentQueryHttp with
 * resultInterface as the listener. Both the success and failure paths go through handleResult,
 * which may show a network toast and then calls the callback with 0 on success or 2 on failure.
 * When the selected pay type includes Alipay, each outcome also logs a trace event.
 */
package ctrip.android.pay.presenter

import android.text.TextUtils

import androidx.fragment.app.Fragment

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.http.model.QueryPayResultResponse
import ctrip.android.pay.http.service.PaymentQueryHttp
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils

/**
 * @Description: 三方授信用户，对接口[PaymentQueryHttp]返回的结果，进行不同的处理
 */
class ThirdBackflowPresenter(private val mFragment: Fragment?, private val mCacheBean: PaymentCacheBean?) : IPresenter {

    companion object{
        /**
         * These are internal codes passed to handleResult; BuCallback never sees them and receives
         * 0 or 2 instead.
         */
        val RESULT_SUCCESS = 0
        val RESULT_FAILURE = 1
    }

    private var buCallback: BuCallback? = null

    private val resultInterface = object : PayHttpCallback<QueryPayResultResponse> {
        override fun onSucceed(response: QueryPayResultResponse?) {
            handleResult(false, RESULT_SUCCESS)

            //支付宝支付成功后打点
            if (OrdinaryPayThirdUtils.isContainsAliPay(mCacheBean?.selectPayInfo?.selectPayType ?: 0)) {
                PayLogUtil.logTrace("127699", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
            }
        }

        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
            // A null error still counts as a failure, but it gives an empty message, so no toast
            // is shown.
            handleResult(error != null, RESULT_FAILURE)

            //支付宝支付失败后打点
            if (OrdinaryPayThirdUtils.isContainsAliPay(mCacheBean?.selectPayInfo?.selectPayType ?: 0)) {
                PayLogUtil.logTrace("127701", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
            }
        }
    }

    /**
     * Does nothing once the fragment is detached or the cache bean is null, so a late response
     * neither toasts nor reaches the callback; the trace logging in the listener still runs either
     * way.
     */
    private fun handleResult(isNetworkError: Boolean, result: Int) {
        if (mFragment != null && mFragment.isAdded && mCacheBean != null) {
            if (result == RESULT_FAILURE) {
                val errorMsg = if (isNetworkError) "网络不给力" else ""
                if (!TextUtils.isEmpty(errorMsg)) {
                    CommonUtil.showToast(errorMsg)
                }
            }

            if (buCallback != null) {
                if (result == RESULT_SUCCESS) {
                    buCallback?.call(0)
                } else {
                    buCallback?.call(2)
                }
            }
        }
    }

    fun queryPayResult(polling: Boolean = false) {
        // Sends nothing, and so never calls back, when either dependency is null or the fragment
        // has no activity.
        if (mFragment != null && mCacheBean != null && mFragment.activity != null) {
            PaymentQueryHttp.queryPayResult(mCacheBean, true, polling, resultInterface)
        }
    }

    interface BuCallback {
        //没传则走原流程
        fun call(resultCode: Int)
    }

    fun setBuCallback(buCallback: BuCallback) {
        this.buCallback = buCallback
    }
}
