/*
 * Inflates a vertical SMS code entry panel that shows the masked target phone and sends and checks
 * codes through a SmsVerifyPresenter, which reports back through the ISmsSend overrides below. The
 * resend countdown lives in a CountdownViewModel scoped to the PayFrontHomeFragment found by tag:
 * startCountDown starts it, resetSmsCode cancels it, and its LiveData events switch the resend
 * button between disabled, ticking and enabled. isSendSms gates verification, so a completed entry
 * reaches the presenter only after sendSmsSuccess and is otherwise wiped with a toast. Loading is
 * shown on the fragment's root view and locks the input keyboard meanwhile. smsType is read inside
 * sendSmsCode, so setSmsType should come before it.
 */
package ctrip.android.pay.front.sms

import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import ctrip.android.pay.R
import ctrip.android.pay.business.risk.GetVerificationCodeRequest
import ctrip.android.pay.business.risk.RiskSubmitRequestInfo
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.front.fragment.PayFrontHomeFragment
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.http.model.RiskAndPwdInfo
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PaySmsDegradeToBankCardInterceptor
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.sdk.ordinarypay.PayHandle
import ctrip.android.pay.view.viewmodel.CountdownViewModel

/**
 *  description :短信验证类封装
 */
class SmsVerifyView @JvmOverloads constructor(
    val mContext: FragmentActivity,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    val payFrontInvocation: IPayInterceptor.Data? = null,
    val isOnlySendSms: Boolean = false, private val isDegrade: Boolean? = false
) : LinearLayout(mContext, attrs, defStyle), ISmsSend {
    /**
     * Bound by id to children of payv2_sms_verify_layout, which init inflates into this view.
     */
    private val paySmsInputView: SmsInputView by PayButterKnife.bindView(R.id.payv2_sms_input_view)
    private val payTvCountDown: TextView by PayButterKnife.bindView(R.id.payv2_tv_count_down)
    private val payTvLossSms: TextView by PayButterKnife.bindView(R.id.pay_tv_loss_sms)
    private val payTvPhone: TextView by PayButterKnife.bindView(R.id.payv2_tv_phone)
    private var verifyCodeSuccess: ((riskAndPwdInfo: RiskAndPwdInfo?) -> Unit)? = null
    private var changeVerify: ((verifyType: Int, oldVerifyType: String) -> Unit)? = null
    private var canLoadView: ((canLoad: Boolean) -> Unit)? = null
    /**
     * Set by sendSmsSuccess, and cleared by clearSmsCode or resetSmsCode only when isVerify is
     * false.
     */
    private var isSendSms: Boolean = false
    /**
     * Returning true stops a completed entry before loading is shown or a check request is made.
     */
    private var requestVerifySmsInterceptor: (() -> Boolean)? = null

    private var smsVerifyPresenter: SmsVerifyPresenter? = null
    private var cacheBean: PaymentCacheBean? = null
    private var riskSubmitRequestInfo: RiskSubmitRequestInfo? = null
    private var getVerificationCodeRequest: GetVerificationCodeRequest? = null

    /**
     * Any value other than "BankSMS" takes the risk branches in sendSmsCode, lossSms and the
     * completion handler.
     */
    private var smsType = "RiskSMS"

    init {
        orientation = VERTICAL

        // Passing this as root attaches the layout's views to this LinearLayout, which the bound
        // views above depend on.
        LayoutInflater.from(context).inflate(R.layout.payv2_sms_verify_layout, this);
        // The keyboard opens only when the panel expects code entry, not when it is used just to
        // send.
        if (!isOnlySendSms) {
            paySmsInputView.showKeyboard()
        }

        if (null == smsVerifyPresenter) {
            smsVerifyPresenter = SmsVerifyPresenter(this, payFrontInvocation, isDegrade)
        }

        initListener()
    }

    // 设置提交前的拦截器
    fun setSubmitInterceptor(interceptor: (() -> Boolean)?) {
        this.requestVerifySmsInterceptor = interceptor
    }

    // 验证成功的回调
    fun setVerifySmsCodeCallback(callback: (riskAndPwdInfo: RiskAndPwdInfo?) -> Unit) {
        this.verifyCodeSuccess = callback
    }

    // 切换验证通道回调
    fun setChangeVerifyBlock(changeVerify: (verifyType: Int, oldVerifyType: String) -> Unit) {
        this.changeVerify = changeVerify
    }

    /**
     * Copies the current logInfo onto the input view so traces it logs carry the same data.
     */
    fun getSmsInputView(): SmsInputView? {
        paySmsInputView?.mLogInfo = logInfo
        return paySmsInputView
    }

    var logInfo: Map<String, Any>? = null

    private fun initListener() {
        // Resend reuses the cacheBean stored by the last sendSmsCode; if none was stored,
        // sendSmsCode shows the failure toast instead.
        payTvCountDown.setOnClickListener {
            PayLogUtil.logTrace("c_pay_prepose_code_reset_click", logInfo)
            sendSmsCode(cacheBean)
        }
        paySmsInputView.setSmsCompleteCallback {
            if (isSendSms) {
                if (requestVerifySmsInterceptor?.invoke() == true) return@setSmsCompleteCallback

                // Bank SMS checks run without the root loading overlay.
                if (smsType != "BankSMS") {
                    setLoading(true)
                }

                smsVerifyPresenter?.requestCheckSmsCode(context as? FragmentActivity, cacheBean, it)
            } else {
                clearSmsCode()
                PayFrontUtil.showToast(PayResourcesUtil.getString(R.string.pay_request_verify_no))
            }
        }

        // If the fragment is missing, nothing is observed and the button keeps its layout state.
        // Example: Tick(4500) gives 4500 / 1000 = 4, shown as "(4s后重发)".
        val fragment = getFragment()
        fragment?.let {
            ViewModelProvider(fragment)[CountdownViewModel::class.java]
                .countdownLiveData.observe(fragment, {
                    when (it) {
                        is Start -> resetButton()
                        is End -> resendButton()
                        is Tick -> updateTime((it.millisUntilFinished / 1000).toInt())
                    }
                })
        }
        // Degraded risk verification offers no lost-SMS path.
        if (smsType == "RiskSMS" && isDegrade == true) {
            payTvLossSms.visibility = View.GONE
        }
        payTvLossSms.setOnClickListener {
            lossSms()
        }
    }


    private fun lossSms() {
        if (smsType == "BankSMS") {
            smsVerifyPresenter?.lossBankSms()
        } else {
            smsVerifyPresenter?.lossRiskSms()
        }
    }

    override fun changeVerify(verifyType: Int, oldVerifyType: String) {
        changeVerify?.invoke(verifyType, oldVerifyType)
    }

    /**
     * Clearing with isVerify true keeps isSendSms. A non-null info replaces the cached
     * riskAndPwdInfos with a one-item list before switching to the bank card half screen.
     */
    override fun degradeToBankVerify(info: RiskAndPwdInfo?) {
        setLoading(false)
        clearSmsCode(true)
        paySmsInputView.hideKeyboard()
        if (info != null) {
            cacheBean?.riskVerifyViewModel?.riskAndPwdInfos = ArrayList()
            cacheBean?.riskVerifyViewModel?.riskAndPwdInfos?.add(info)
        }
        PaySmsDegradeToBankCardInterceptor(payFrontInvocation).go2CardHalfFragment()
    }

    /**
     * Clears the entry without resetting isSendSms, then hands the result to the success callback.
     */
    override fun verifyCodeSuccess(info: RiskAndPwdInfo?) {
        setLoading(false)
        clearSmsCode(true)
        paySmsInputView.hideKeyboard()
        verifyCodeSuccess?.invoke(info)
    }

    /**
     * A null cacheBean reports canLoadView(false) and shows a toast without any request. Otherwise
     * the bean is kept for resend, the phone is shown masked, from the bank card for BankSMS and
     * with area code for risk, and loading is shown before the presenter sends.
     */
    fun sendSmsCode(cacheBean: PaymentCacheBean?, isShowLoading: Boolean = true) {
        if (cacheBean == null) {
            canLoadView?.invoke(false)
            PayFrontUtil.showToast("验证码发送失败，请稍后重试")
            return
        }

        this.cacheBean = cacheBean
        riskSubmitRequestInfo = riskSubmitRequestInfo
        getVerificationCodeRequest = getVerificationCodeRequest

        if (smsType == "BankSMS") {
            this.payTvPhone.text = PayUtil.showStarForPhoneNO(cacheBean.selectPayInfo?.selectCardModel?.bankCardInfo?.phoneNum)
        } else {
            this.payTvPhone.text = ctrip.android.pay.verifycomponent.util.PayUtil.showCountryCodeAndPhone(
                cacheBean.riskVerifyViewModel?.sendPhoneAreaCode,
                cacheBean.riskVerifyViewModel?.showPhoneNo)
        }
        setLoading(true)
        smsVerifyPresenter?.sendSmsCode(context as? FragmentActivity, cacheBean, isShowLoading)
    }

    /**
     * False until the first successful send, so only later resends show the "sent" toast.
     */
    private var isRecapture: Boolean = false

    // 验证码发送成功
    override fun sendSmsSuccess() {
        // Marks a code as sent, which lets the completion handler call the presenter.
        isSendSms = true

        if (isRecapture) {
            PayFrontUtil.showToast("验证码已发送")
        }
        isRecapture = true
    }

    /**
     * 开始倒计时
     */
    override fun startCountDown() {
        // Ends loading, then restarts the shared countdown whose events drive the resend button.
        setLoading(false)
        val fragment = getFragment()
        fragment?.let {
            ViewModelProvider(fragment)[CountdownViewModel::class.java]
                .start()
        }
    }

    /**
     * 重置验证码
     */
    override fun resetSmsCode(isVerify: Boolean) {
        // isVerify true keeps isSendSms, so a code that is already sent stays usable; either way
        // the countdown is cancelled and resend is re-enabled at once.
        setLoading(false)
        if (!isVerify) {
            isSendSms = false
        }
        val fragment = getFragment()
        fragment?.let {
            ViewModelProvider(fragment)[CountdownViewModel::class.java]
                .cancel()
        }
        resendButton()
    }

    /**
     * 清空验证码
     */
    override fun clearSmsCode(isVerify: Boolean) {
        // Wipes the entered digits; isVerify false also blocks checking until another send
        // succeeds.
        setLoading(false)

        if (!isVerify) {
            isSendSms = false
        }

        paySmsInputView.clearSms()
    }

    private fun resetButton() {
        payTvCountDown.isEnabled = false
        payTvCountDown.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
    }

    private fun resendButton() {
        payTvCountDown.isEnabled = true
        payTvCountDown.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
        payTvCountDown.text = PayResourcesUtil.getString(R.string.pay_re_get_verify_code)
    }

    /**
     * Any second count of zero or less restores the resend label and enables the button.
     */
    fun updateTime(second: Int) {
        if (second > 0) {
            payTvCountDown.text = "(${second}s后重发)"
        } else {
            resendButton()
        }
    }

    /**
     * Closes the input keyboard when the panel leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        paySmsInputView.hideKeyboard()
    }

    /**
     * Returns null when the context is not a FragmentActivity or the tagged fragment is absent or
     * of another type; callers then skip countdown and overlay work.
     */
    private fun getFragment(): PayFrontHomeFragment? {
        val activity = context as? FragmentActivity
        val fragmentManager = activity?.supportFragmentManager
        var fragment: Fragment? = null
        if (activity != null && fragmentManager != null) {
            fragment =
                fragmentManager.findFragmentByTag(PayHandle.getTagName(PayFrontHomeFragment::class.java))
        }
        return fragment as? PayFrontHomeFragment
    }

    /**
     * The keyboard lock follows isLoading even when no fragment is found.
     */
    private fun setLoading(isLoading: Boolean) {
        val fragment = getFragment()
        fragment?.payRootView?.setLoading(isLoading)
        paySmsInputView.setKeyBoardEnabled(!isLoading)
    }

    /**
     * Kept here for the null-bean case in sendSmsCode and also passed to the presenter.
     */
    @kotlin.jvm.JvmName("setCanLoadListener")
    fun setCanLoadListener(canLoadView: ((canLoad: Boolean) -> Unit)?) {
        this.canLoadView = canLoadView

        smsVerifyPresenter?.setCanLoadListener(canLoadView)
    }

    /**
     * Also passed to the presenter so both sides branch on the same type.
     */
    fun setSmsType(smsType: String) {
        this.smsType = smsType

        smsVerifyPresenter?.setSmsType(smsType)
    }
}
