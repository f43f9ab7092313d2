/*
 * A vertical LinearLayout that holds an SMS code input, a masked phone number and a
 * resend/countdown label, and that serves as the ISmsSend target of its own SmsVerifyPresenter.
 * sendSmsCode stores the cache bean and starts a send. The presenter's callbacks then set
 * isSendSms, start the shared CountdownViewModel or reset the label. When the input reports a
 * complete code, it is checked only if a send has succeeded and the optional interceptor does not
 * veto it. A successful check goes to the callback set through setVerifySmsCodeCallback. The
 * countdown and the loading overlay both go through the PayFrontHomeFragment found by tag, so they
 * do nothing when that fragment is absent.
 */
package ctrip.android.payv2.front.sms

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import ctrip.android.pay.business.risk.GetVerificationCodeRequest
import ctrip.android.pay.business.risk.RiskSubmitRequestInfo
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.front.fragment.PayFrontHomeFragment
import ctrip.android.payv2.front.util.PayFrontUtil
import ctrip.android.payv2.http.model.RiskAndPwdInfo
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.sdk.ordinarypay.PayHandle
import ctrip.android.payv2.view.viewmodel.CountdownViewModel

class SmsVerifyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), ISmsSend {

   private val paySmsInputView: SmsInputView by PayButterKnife.bindView(this, R.id.payv2_sms_input_view)
   private val payTvCountDown: TextView by PayButterKnife.bindView(this, R.id.payv2_tv_count_down)
   private val payTvPhone: TextView by PayButterKnife.bindView(this, R.id.payv2_tv_phone)

    private var riskSubmitRequestInfo: RiskSubmitRequestInfo? = null
    private var getVerificationCodeRequest: GetVerificationCodeRequest? = null

    /**
     * isSendSms gates code checking. isRecapture stays false until the first successful send, so
     * the "sent" toast appears only for resends.
     */
    private var isSendSms = false
    private var isRecapture = false

    private var cacheBean : PaymentCacheBean? = null

    private var requestVerifySmsInterceptor: (() -> Boolean)? = null
    private var verifyCodeSuccess : ((RiskAndPwdInfo?) -> Unit)? = null
    private var smsVerifyPresenter: SmsVerifyPresenter? = null
    /**
     * Passed to trace logging and to the input view; may be null.
     */
    var logInfo : Map<String, Any>? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.payv2_sms_verify_layout, this)
        paySmsInputView.showKeyboard()

        // Always true during init, since the field starts null; the view passes itself as the
        // callback target.
        if(smsVerifyPresenter == null)
        {
            smsVerifyPresenter = SmsVerifyPresenter(this)
        }
        initListener()
    }

    private fun initListener() {
        payTvCountDown.setOnClickListener {
            PayLogUtil.logTrace("c_pay_prepose_code_reset_click", logInfo)
            // Resends using the bean stored by the last sendSmsCode. If no bean was stored, the
            // null branch shows a failure toast.
            sendSmsCode(cacheBean)
        }
        paySmsInputView.setSmsCompleteCallback { verifyCode ->
            if(isSendSms) {
                // An interceptor that returns true cancels the check; null or false lets it
                // proceed.
                if (requestVerifySmsInterceptor?.invoke() == true) return@setSmsCompleteCallback
                setLoading(true)
                smsVerifyPresenter?.requestCheckSmsCode(context, cacheBean, verifyCode)
            }else {
                // Without a successful send there is no request id to check against, so the entry
                // is cleared and a toast asks the user to request a code first.
                clearSmsCode()
                PayFrontUtil.showToast(PayResourcesUtil.getString(R.string.pay_request_verify_no))
            }
        }

        // The LiveData is observed with the fragment as lifecycle owner. If the fragment is not
        // found when init runs, no countdown updates reach this view.
        getFragment()?.let { fragment ->
            ViewModelProvider(fragment)[CountdownViewModel::class.java]
                .getCountdownLiveData().observe(fragment) {
                when (it) {
                    is Start -> {
                        resetButton()
                    }
                    is Tick -> {
                        // Milliseconds are truncated to whole seconds. For example, 59999 ms shows
                        // "59s", and anything under 1000 ms gives 0, which brings back the resend
                        // label.
                        updateTime((it.millisUntilFinished / 1000).toInt())
                    }
                    is End -> {
                        resendButton()
                    }
                    else -> {}
                }
            };
        }
    }

    fun setSubmitInterceptor(requestVerifySmsInterceptor: (() -> Boolean)?) {
        this.requestVerifySmsInterceptor = requestVerifySmsInterceptor
    }

    fun setVerifySmsCodeCallback(callback: (RiskAndPwdInfo?) -> Unit) {
        this.verifyCodeSuccess = callback
    }

    override fun verifyCodeSuccess(info: RiskAndPwdInfo?) {
        setLoading(false)
        // Passing true keeps isSendSms set, so the current send stays valid.
        clearSmsCode(true)
        paySmsInputView.hideKeyboard()
        verifyCodeSuccess?.invoke(info)
    }

    /**
     * A null bean keeps any previously stored bean and never reaches the presenter.
     */
    fun sendSmsCode(cacheBean: PaymentCacheBean?) {
        if(cacheBean != null) {
            this.cacheBean = cacheBean
            this.riskSubmitRequestInfo = riskSubmitRequestInfo
            this.getVerificationCodeRequest = getVerificationCodeRequest
            // The phone number is masked for display and becomes empty when the model has none.
            payTvPhone.text = PayUtil.showStarForPhoneNO(
                this.cacheBean?.riskVerifyViewModel?.riskShowPhoneNumber.orEmpty()
            )

            // The loading state is cleared later by startCountDown on success, or by resetSmsCode
            // on failure.
            setLoading(true)
            smsVerifyPresenter?.sendSmsCode(context, this.cacheBean)
        }else {
            PayFrontUtil.showToast("验证码发送失败，请稍后重试")
        }
    }


    override fun sendSmsSuccess() {
        isSendSms = true
        if(isRecapture) {
            PayFrontUtil.showToast("验证码已发送")
        }
        isRecapture = true
    }

    override fun startCountDown() {
        // Loading ends here on a successful send, because sendSmsSuccess does not touch it.
        setLoading(false)
        getFragment()?.let { fragment ->
            ViewModelProvider(fragment)[CountdownViewModel::class.java].start();
        }
    }

    override fun resetSmsCode(isVerify : Boolean) {
        setLoading(false)
        // A false flag also revokes the earlier send, so later code entries are refused until a
        // new send succeeds.
        if(!isVerify) {
            isSendSms = false
        }
        // Cancelling the shared countdown and re-enabling the label lets the user retry at once.
        getFragment()?.let { fragment ->
            ViewModelProvider(fragment)[CountdownViewModel::class.java].cancel();
        }
        resendButton()
    }

    override fun clearSmsCode(isVerify : Boolean) {
        setLoading(false)
        if(!isVerify) {
            isSendSms = false
        }
        paySmsInputView.clearSms()
    }

    @Suppress("DEPRECATION")
    private fun resetButton() {
        payTvCountDown.isEnabled = false
        payTvCountDown.setTextColor(
            PayResourcesUtil.getColor(
                R.color.pay_color_999999
            )
        )
    }

    @Suppress("DEPRECATION")
    private fun resendButton() {
        payTvCountDown.isEnabled = true
        payTvCountDown.setTextColor(
            PayResourcesUtil.getColor(
                R.color.pay_color_0086f6
            )
        )
        payTvCountDown.text = PayResourcesUtil.getString(R.string.pay_re_get_verify_code)
    }

    fun updateTime(leftTime : Int) {
        // Zero or negative values fall back to the resend label instead of showing "0s".
        if(leftTime > 0) {
            payTvCountDown.text = "${leftTime}s"
        }else {
            resendButton()
        }
    }

    override fun onDetachedFromWindow() {
        // Hides the keyboard so it does not stay open after the view leaves the window.
        super.onDetachedFromWindow()
        paySmsInputView.hideKeyboard()
    }

    /**
     * Looks the fragment up by its PayHandle tag on every call. It returns null when context is
     * not a FragmentActivity or no such fragment is attached.
     */
    private fun getFragment() : PayFrontHomeFragment? {
        return (context as? FragmentActivity)?.let {
            it.supportFragmentManager
                .findFragmentByTag(
                    PayHandle.getTagName(
                        PayFrontHomeFragment::class.java
                    )
                ) as? PayFrontHomeFragment
        }
    }


    /**
     * true shows the fragment's loading overlay and locks the keyboard; false reverses both. The
     * keyboard lock still applies when the fragment is missing.
     */
    private fun setLoading(isEnable : Boolean) {
        getFragment()?.payRootView?.setLoading(
            isEnable
        )
        paySmsInputView.setKeyBoardEnabled(!isEnable)
    }

    /**
     * Pushes the current logInfo into the input view each time it is fetched. The returned view
     * comes from a non-null binding.
     */
    fun getSmsInputView(): SmsInputView? {
        paySmsInputView.setMLogInfo(
           logInfo
        )
        return paySmsInputView
    }
}
