/*
 * Shows an SMS verification step in the pay front flow and sends the code once, after the page
 * first resumes and is laid out. initView builds the SmsVerifyView, wires its submit interceptor
 * and verify callback, and registers this holder on the front home fragment's lifecycle, which
 * drives onResume. A verified result is stored on the shared cacheBean before callbackFun
 * continues the payment submit.
 */
package ctrip.android.payv2.front.viewholder

import android.view.View
import android.view.ViewTreeObserver

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import ctrip.android.pay.foundation.base.PayLifecycleObserver
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.front.fragment.PayFrontHomeFragment
import ctrip.android.payv2.front.sms.SmsVerifyView
import ctrip.android.payv2.http.model.RiskAndPwdInfo
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.sdk.ordinarypay.PayHandle

class PayFrontSmsViewHolder(private val fragmentActivity: FragmentActivity?, val cacheBean: PaymentCacheBean?) : AbstractPayViewHolder(), PayLifecycleObserver {

    override fun getTitleInfo(): Pair<String, (() -> Unit)?> {
        return Pair(first = PayResourcesUtil.getString(R.string.pay_input_verify_code), second = null)
    }

    var smsVerifyView: SmsVerifyView? = null

    override fun initView(): View? {
        if (fragmentActivity == null) return null
        PayLogUtil.logTrace("c_pay_prepose_code_show", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        smsVerifyView = SmsVerifyView(fragmentActivity)
        smsVerifyView?.setLogInfo(PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        smsVerifyView?.setSubmitInterceptor {
            interceptorSubmit()
        }
        smsVerifyView?.setVerifySmsCodeCallback { riskAndPwdInfo: RiskAndPwdInfo? ->
            // 更新cacheBean
            riskAndPwdInfo?.let {
                // The list is replaced rather than appended to, so only the latest result is kept;
                // a null result leaves the list unchanged but still calls callbackFun.
                cacheBean?.riskVerifyViewModel?.riskAndPwdInfos = arrayListOf()
                cacheBean?.riskVerifyViewModel?.riskAndPwdInfos?.add(it)
            }

            // 请求支付Submit流程
            callbackFun.invoke()
        }

        // If no fragment carries this tag, nothing is registered, so onResume never runs and no
        // code is sent.
        getFragment()?.lifecycle?.addObserver(this)
        return smsVerifyView
    }

    override fun getView(): View? {
        return smsVerifyView
    }

    /**
     * Starts true and is cleared on the first resume, so later resumes, such as returning from
     * background, never resend the code.
     */
    var isSendCode: Boolean = true

    /**
     * 发送验证码
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (isSendCode) {
            isSendCode = false
            smsVerifyView?.smsInputView?.let {
                it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself so the code is sent only once, after the
                        // input view's first layout pass.
                        it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        smsVerifyView?.sendSmsCode(cacheBean)
                    }
                })
            }
        }
    }

    override fun clearViewData() {
        // 清空验证码
        smsVerifyView?.clearSmsCode(true)
    }

    private fun getFragment(): Fragment? {
        return fragmentActivity?.supportFragmentManager?.findFragmentByTag(PayHandle.getTagName(PayFrontHomeFragment::class.java))
    }

    override fun hasSoftKeyboard(): Boolean {
        return true
    }

    override fun refreshView() {

    }
}
