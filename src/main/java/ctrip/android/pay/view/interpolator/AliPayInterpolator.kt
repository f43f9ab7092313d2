/*
 * Starts an Alipay payment from the jump URL held in the request view model and passes the result
 * message to a response parser. goThirdPay can first wait for a loading view's dismissal
 * animation, then logs a trace and calls AliPayer with the activity, the URL and a main-looper
 * ThirdPayHandler. That handler later calls back handleResponse, which hands the message to
 * AliPayHandleResponse along with the stored listener and toast flag.
 */
package ctrip.android.pay.view.interpolator

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.interpolator.AliPayHandleResponse
import ctrip.android.pay.business.interpolator.alipay.AliPayer
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.utils.PayAppSceneUtil
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.listener.OnAnimationEndListener
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.view.listener.AliPayAnimationListener
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil

class AliPayInterpolator(listener: ThirdPayResponseListener,
                         private val mRequestViewModel: ThirdPayRequestViewModel,
                         private val mContext: FragmentActivity?,
                         isShowToast: Boolean) : ThirdPayInterpolator(listener, isShowToast) {

    /**
     * Built with this interpolator so the handler's handleMessage can route the payment result
     * back into handleResponse.
     */
    private val mThirdPayHandler: ThirdPayHandler = ThirdPayHandler(this)
    private var mLoadingListener: AliPayAnimationListener? = null

    companion object {
        const val SUCCESS = 0
    }

    init {
        init()
    }

    private fun init() {
    }


    override fun goThirdPay() {
        // With no loading listener the payment starts at once; otherwise goAliPay runs inside the
        // animation-end callback.
        if (mLoadingListener != null) {
            // Start Alipay only after the loading view has been dismissed
            mLoadingListener!!.dissmissPayView(OnAnimationEndListener {
                goAliPay()
            })
        } else {
            goAliPay()
        }
    }

    private fun goAliPay() {
        PayLogTraceUtil.logTrace(mRequestViewModel.logTrace,
                "o_pay_begin_simple_alipay")
        goAliPayForSimpleCounter()
    }

    override fun handleResponse(o: Any) {
        // A new AliPayHandleResponse is built for each response, so no parsing state carries over
        // between results.
        AliPayHandleResponse(mListener, mRequestViewModel, mIsSholdToast).handleResponse(o)
    }

    fun goAliPayForSimpleCounter() {
        if (mThirdPayHandler == null) {
            LogUtil.e("Handler is null.")
            return
        }

        val aliPay = AliPayer.getInstance()
        // With a null activity or a null or empty jump URL nothing is launched and no listener is
        // called, so the caller gets no callback.
        if (mContext != null && !StringUtil.emptyOrNull(mRequestViewModel.jumpUrl)) {
            aliPay.pay(mContext, mRequestViewModel.jumpUrl, mThirdPayHandler)
            // Recorded only after pay has been called, so the scene is logged only for payments
            // actually handed to AliPayer.
            PayAppSceneUtil.launchThirdPay("payment_alipay", "支付宝支付")
        }
    }

}
