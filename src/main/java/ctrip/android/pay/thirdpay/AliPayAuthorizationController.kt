/*
 * Runs an Alipay authorization. start() checks the activity, the installed app and the jumpUrl,
 * then hands itself to ThirdPayHelper.startThirdPayActivity. execute() keeps the host activity
 * weakly and launches AliPayInterpolator. Every outcome, including a failed check, ends in
 * onResult, which maps the code, clears the PayThirdUtil flags, notifies the callback and finishes
 * the host.
 */
package ctrip.android.pay.thirdpay

import android.app.Activity
import android.text.TextUtils

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.interpolator.AliPayHandleResponse
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.third.PayThirdUtil
import ctrip.android.pay.view.interpolator.AliPayInterpolator
import ctrip.business.pay.ThirdPayResultCallback

import java.lang.ref.WeakReference

class AliPayAuthorizationController(val activity: Activity?, val requestViewModel: ThirdPayRequestViewModel?, val callback: ThirdPayResultCallback?) : IThirdPayBaseController, ThirdPayResponseListener {

    /**
     * Status codes handed to ThirdPayResultCallback; onResult only ever emits SUCCESS, BACK or
     * OPENAPP_ERROR.
     */
    companion object Obj {
        const val STATUS_CODE_SUCCESS = 0
        const val STATUS_CODE_BACK = 1
        const val STATUS_CODE_SIGNATURE_ERROR = 2
        const val STATUS_CODE_PAYYTPE_ERROR = 3
        const val STATUS_CODE_OPENAPP_ERROR = 4
    }

    /**
     * Only execute() sets this, so a failure inside start() finishes no activity; weak so the
     * controller does not keep the host alive.
     */
    var activityRef: WeakReference<Activity>? = null
    var invokedApp = false
    var isAliPayFlag = true

    override fun getAliPay(): Boolean = isAliPayFlag

    override fun setAliPay(isAliPay: Boolean) {
        isAliPayFlag = isAliPay
    }

    override fun isAliPayAuthorization(): Boolean = true

    fun start() {
        // Checks run in this order: a missing activity wins over a missing app, which wins over an
        // empty jumpUrl.
        if (activity == null || activity.isFinishing) {
            callbackAndFinish(STATUS_CODE_OPENAPP_ERROR)
            return
        }

        if (!isInstall()) {
            callbackAndFinish(STATUS_CODE_PAYYTPE_ERROR)
            return
        }

        if (TextUtils.isEmpty(requestViewModel?.jumpUrl)) {
            callbackAndFinish(STATUS_CODE_SIGNATURE_ERROR)
            return
        }

        ThirdPayHelper.startThirdPayActivity(activity, this)
    }

    override fun onResult(result: Int?, token: String?) {
        // Fail and both cancel codes collapse to STATUS_CODE_BACK; any other value, null included,
        // becomes STATUS_CODE_OPENAPP_ERROR.
        val code: Int = when (result) {
            AliPayHandleResponse.OPERATION_CODE_PAY_SUCCESS -> STATUS_CODE_SUCCESS
            AliPayHandleResponse.OPERATION_CODE_PAY_FAIL -> STATUS_CODE_BACK
            AliPayHandleResponse.OPERATION_CODE_PAY_CANCEL -> STATUS_CODE_BACK
            AliPayHandleResponse.OPERATION_CODE_PAY_CANCEL_USER -> STATUS_CODE_BACK
            else -> STATUS_CODE_OPENAPP_ERROR
        }

        // Cleared before the callback runs, so the callback already sees both flags reset.
        PayThirdUtil.setIS_FROM_THIRD_PAY(false)
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false)

        if (callback == null) {
            finishActivity()
            return
        }

        callback.onResult(code, token)
        finishActivity()
    }

    override fun queryPayResult() {
        // Reports a fixed code through onResult, so the mapped status reaches the callback and the
        // host finishes.
        onResult(1, null)
    }

    override fun execute(activity: CtripBaseActivity?) {
        // A null host returns with no callback at all.
        activity ?: return
        activityRef = WeakReference(activity)

        if (requestViewModel == null) {
            callbackAndFinish(STATUS_CODE_OPENAPP_ERROR)
            return
        }

        AliPayInterpolator(this, requestViewModel, activity, true).goPay()
        // Set after goPay, so it stays false if goPay throws.
        invokedApp = true
    }

    override fun isInvokedApp(): Boolean {
        return invokedApp
    }

    private fun finishActivity() {
        // Finishes only a live, not-finishing CtripBaseActivity.
        if (activityRef?.get() != null && activityRef?.get()?.isFinishing == false) {
            (activityRef?.get() as? CtripBaseActivity)?.finishCurrentActivity()
        }
    }

    private fun callbackAndFinish(status: Int) {
        // Goes through onResult, so this status is mapped again like an SDK result code.
        onResult(status, null)
    }

    private fun isInstall(): Boolean {
        return PackageUtils.isAlipayLocalInstalled()
    }
}
