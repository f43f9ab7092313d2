/*
 * Drives an Alipay payment from a native pay page. Construction stores the request model and
 * activity, removes the card-bin fragment for non-fast payments, and rewrites urlType so that
 * later steps see only 4 or 1. goThirdPay first lets an optional loading listener dismiss its pay
 * view. goAliPay then picks one of two routes. The installed-app pay-and-sign route reports
 * through iAliPayController. The simple-counter route gives AliPayer a ThirdPayHandler built on
 * this object. Results on either path end in AliPayHandleResponse with the same listener, request
 * model and toast flag.
 */
package ctrip.android.payv2.view.interpolator

import android.os.Handler

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.business.interpolator.AliPayHandleResponse
import ctrip.android.pay.business.interpolator.IAliPayController
import ctrip.android.pay.business.interpolator.alipay.AliPayer
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.controller.IPayController
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.payv2.view.alipay.AliPayAndSign
import ctrip.android.payv2.view.listener.AliPayAnimationListener
import ctrip.android.payv2.view.utils.OrdinaryPayThirdUtils
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil

import java.util.HashMap

class AliPayInterpolator(listener: ThirdPayResponseListener, requestViewModel: ThirdPayRequestViewModel, activity: FragmentActivity?, isShowToast: Boolean) : ThirdPayInterpolator(listener, isShowToast) {

    private val mRequestViewModel: ThirdPayRequestViewModel

    private val mContext: FragmentActivity?

    private var mLoadingListener: AliPayAnimationListener? = null

    /**
     * init() mutates the caller's request model, so its urlType changes for anyone else holding
     * it. It also must not touch iAliPayController or mThirdPayHandler, whose initializers below
     * have not run yet when this block executes.
     */
    init {
        this.mRequestViewModel = requestViewModel
        this.mContext = activity
        init()
    }

    /**
     * Callback for the pay-and-sign route: local result codes go to AliPayHandleResponse.onResult,
     * and getLogTraceMap supplies the tracing ids.
     */
    private var iAliPayController: IAliPayController? = object : IAliPayController {
        override fun alipayLocalResult(code: Int) {
            AliPayHandleResponse(mListener, mRequestViewModel, mIsSholdToast).onResult(code)
        }

        override fun getLogTraceMap(): HashMap<String, String?>? {
            val map = HashMap<String, String?>()
            map["requestId"] = mRequestViewModel.logTrace?.mRequestID
            // toString on the ?. chain yields the text "null" when logTrace is missing, whereas
            // requestId stays a real null.
            map["orderId"] = mRequestViewModel.logTrace?.mOrderID.toString()
            map["businessType"] = mRequestViewModel.logTrace?.mBuzTypeEnum.toString()
            return map
        }
    }

    private fun init() {
        if (mRequestViewModel.isFastPay == false)
            // Comparing with false means a null isFastPay keeps the fragment.
            CtripFragmentExchangeController.removeFragment(mContext?.getSupportFragmentManager(), "CardBinFragment")

        // url types 0 and 3 become 4, every other type becomes 1
        if (mRequestViewModel.urlType == 0 || mRequestViewModel.urlType == 3) {
            mRequestViewModel.urlType = 4
        } else {
            mRequestViewModel.urlType = 1
        }
    }

    override fun goThirdPay() {
        if (mLoadingListener != null) {
            // goAliPay runs only from the dismissal callback, so the pay view is dismissed first.
            mLoadingListener!!.dissmissPayView { goAliPay() }
        } else {
            goAliPay()
        }
    }

    private fun goAliPay() {
        // Since init left urlType at 4 or 1, this branch means the original type was neither 0 nor
        // 3 and the Alipay app is installed; e.g. an original type 0 always takes the simple
        // route.
        if (1 == mRequestViewModel.urlType && PackageUtils.isAlipayLocalInstalled()) {
            PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_begin_sign_alipay")
            // The sign-contract marker is saved before leaving for the Alipay app.
            OrdinaryPayThirdUtils.saveAliPaySignContract()
            goAliPayLocal()
        } else {
            PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_begin_simple_alipay")
            goAliPayForSimpleCounter()
        }
    }

    override fun handleResponse(response: Any) {
        AliPayHandleResponse(mListener, mRequestViewModel, mIsSholdToast).handleResponse(response)
    }

    /**
     * Built from this instance when property initializers run, after the init block has already
     * finished.
     */
    private val mThirdPayHandler: Handler? = ThirdPayHandler(this)

    fun goAliPayLocal() {
        if (this.mContext != null) {
            // A null activity makes this a no-op, and no result is reported.
            AliPayAndSign.getInstance().payAndSign(mContext, iAliPayController!! as IPayController, mRequestViewModel.jumpUrl)
        }
    }

    fun goAliPayForSimpleCounter() {
        if (null == mThirdPayHandler) {
            LogUtil.e("Handler is null.")
            return
        }
        val aliPayer = AliPayer.getInstance()
        // With no activity or an empty jumpUrl, nothing is started and the listener is not told.
        if (this.mContext != null && !StringUtil.emptyOrNull(mRequestViewModel.jumpUrl)) {
            aliPayer.pay(this.mContext, mRequestViewModel.jumpUrl, mThirdPayHandler)
        }
    }

    companion object {
        const val FAIL = 1
        const val SUCCESS = 0
        const val CANCEL = 2
        const val UNKNOWN = 3
        const val APPLY_TOKEN = "apply_token"
    }

    /**
     * Must be set before goThirdPay to take effect; otherwise goAliPay starts at once.
     */
    fun setLoadingListener(loadingListener: AliPayAnimationListener) {
        this.mLoadingListener = loadingListener
    }

}
