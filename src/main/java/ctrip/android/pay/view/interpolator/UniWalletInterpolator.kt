/*
 * Launches a digital-currency wallet payment through a URL scheme and reports the outcome to a
 * UniWalletResponseListener. execute checks the jump URL, resets the shared PayThirdUtil flags,
 * stores the activity and sends the scheme; when sendScheme calls back, registCallback registers a
 * result controller with RNGlobalDataController. That controller and handleResponse share
 * isUniWalletPayResult, so only the first result or error reaches the listener and later ones are
 * only logged as repeats.
 */
package ctrip.android.pay.view.interpolator

import android.net.Uri
import android.text.TextUtils
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.interpolator.IUniWalletResultController
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.controller.IPayController
import ctrip.android.pay.foundation.data.RNGlobalDataController
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.third.PayThirdUtil
import ctrip.android.pay.view.listener.UniWalletResponseListener
import org.json.JSONException

/**
 * @Description : uni 钱包的调用
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
internal class UniWalletInterpolator(
        private val listener: UniWalletResponseListener?,
        private val mRequestViewModel: ThirdPayRequestViewModel,
        mIsSholdToast: Boolean) : ThirdPayInterpolator2(listener, mIsSholdToast) {
    /**
     * Only ever set to true and never reset, so each instance hands the listener at most one
     * result or error.
     */
    private var isUniWalletPayResult = false
    /**
     * Passed to the listener with each result or error; it stays null until execute runs.
     */
    private var mActivity: CtripBaseActivity? = null
    /**
     * uniWallet异常回调
     */
    override fun handleResponse(o: Any) {
        PayThirdUtil.setHAS_THIRD_PAY_RESP(true)
        if (!isUniWalletPayResult) {
            PayLogUtil.payLogDevTrace("o_pay_uniWalletPay_callback_error")
            listener?.onErrorResult(mActivity)
            isUniWalletPayResult = true
        } else {
            PayLogUtil.payLogDevTrace("o_pay_uniWalletPay_repeat_result")
        }
    }

    /**
     * 注册uniWallet的callback
     */
    private fun registCallback() {
        val controller = object : IUniWalletResultController {
            @Throws(JSONException::class)
            override fun onUniWalletResult(resultStr: String) {
                PayThirdUtil.setHAS_THIRD_PAY_RESP(true)
                if (!isUniWalletPayResult) {
                    PayLogUtil.payLogDevTrace("o_pay_uniWalletPay_callback_result")
                    listener?.onResult(0, resultStr, mActivity)
                    isUniWalletPayResult = true
                } else {
                    PayLogUtil.payLogDevTrace("o_pay_uniWalletPay_repeat_result")
                }
            }
        } as IPayController
        RNGlobalDataController.putPayController(controller, IUniWalletResultController::class.java.name)
    }

    override fun execute(activity: CtripBaseActivity?) {
        // An empty or null URL is reported as a signature error before any flag or the activity is
        // set.
        if (TextUtils.isEmpty(mRequestViewModel.jumpUrl)) {
            PayLogUtil.payLogDevTrace("o_pay_uniWalletPay_signature_null")
            listener?.signatureError(activity)
            return
        }
        PayLogUtil.payLogDevTrace("o_pay_start_uniWalletPay")
        PayThirdUtil.setIS_FROM_THIRD_PAY(true)
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false)
        mActivity = activity
        // Registration is deferred to sendScheme's first callback, so no result controller exists
        // unless that callback runs; the second callback reports onErrorResult with the passed
        // activity.
        PayCommonUtil.sendScheme(activity, Uri.parse(mRequestViewModel.jumpUrl),
                ViewUtil.checkString(mRequestViewModel.appName, "数字人民币"),
                ViewUtil.checkString(mRequestViewModel.ijaakey, "payment_sbzf1"),
                ViewUtil.checkString(mRequestViewModel.source, "pay"), {
            registCallback()
        }, {
            listener?.onErrorResult(activity)
        })
    }



}
