/*
 * Drives an SMS verification screen: when attached, it shows the phone-number statement and wires
 * the SMS button so that each send logs, requests a code and shows loading. Each countdown tick
 * then updates the button text, and reaching zero restores it. Clicks check the network before
 * starting a send. If the shared RiskCountdownClocks is still running, the presenter resumes that
 * countdown; otherwise it fires the first send automatically. Subclasses supply the phone number,
 * the request, the logging and the submit step, while this class handles validation and the OK and
 * close clicks.
 */
package ctrip.android.pay.business.common

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.common.util.RiskCountdownClocks
import ctrip.android.pay.business.risk.verify.sms.IMultiVerifyView
import ctrip.android.pay.business.risk.verify.sms.SmsButton
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.foundation.util.NetworkStateUtil
import ctrip.foundation.util.StringUtil

/**
 * Shared presenter for SMS code verification views.
 */
abstract class BaseSMSVerifyPresenter<V : IMultiVerifyView?> : CommonPresenter<V>() {

    protected var logModel: LogTraceViewModel? = null
    protected var mIsHome: Boolean = false
    protected var isRiskControl: Boolean = true

    abstract val phoneNumber: String?

    abstract fun setRootTitle()

    abstract fun requestVerifyCode()

    abstract fun handleLogCode()

    abstract fun recordLogCode(traceName: String)

    abstract fun submit(date: String?)

    /**
     * This is called by attachView only after the view has been stored, so the view lookups here
     * see the newly attached view.
     */
    override fun onAttach() {
        super.onAttach()

        var statement = PayResourcesUtil.getString(R.string.pay_verify_phone_number_with_sending_sms_code_3)
                .toString() + phoneNumber
        view?.getContentView()?.setStatement(statement)
        // A send runs in this order: the click starts loading, then onStartLoading logs, requests
        // the code and shows the loading state.
        view?.getContentView()?.flSmsView?.setCallback(object : SmsButton.SmsSendCallback {
            override fun onStartLoading(smsButton: SmsButton?) {
                handleLogCode()
                requestVerifyCode()
                view?.smsLoading(true)
            }

            override fun onCountdown(smsButton: SmsButton?, currentTime: Int) {
                // A tick of zero reuses onCancel, so the text becomes the plain re-get string and
                // the loading state is turned off.
                if (currentTime == 0) {
                    this.onCancel(smsButton)
                } else {
                    // For example, a tick of 42 gives the re-get string followed by " 42s".
                    view?.getContentView()?.flSmsView?.setText(
                        String.format(PayResourcesUtil.getString(R.string.pay_re_get_verify_code) + " %ss", currentTime)
                    )
                }
            }

            override fun onCancel(smsButton: SmsButton?) {
                cancel()
            }
        })
        // The reacquire action is logged on every click, even when the no-network toast is shown
        // instead of a send.
        view?.getContentView()?.flSmsView?.setOnClickListener {

            // no network, need tip
            if (!NetworkStateUtil.checkNetworkState()) {
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_network_not_available_sms))
            } else {
                view?.getContentView()?.flSmsView?.startLoading()
            }
            PayLogUtil.payLogAction("c_pay_show_otp_risk_reacquire", logModel)
        }
        // A countdown that is still running blocks the automatic first send, so reopening the
        // screen does not request a new code too early.
        if (!continueShowRiskCountdownNum()) {
            startCallOnClick()
        }
    }

    private fun startCallOnClick() {
        // Posting queues the click on the view's message queue instead of running it inside
        // onAttach.
        view?.getContentView()?.run { post { flSmsView.callOnClick() } }
    }

    // 判断是否需要继续进行短信验证码发送
    private fun continueShowRiskCountdownNum(): Boolean {
        val currentTime = System.currentTimeMillis()
        if (!RiskCountdownClocks.isFinished(currentTime)) { // 进行倒计时
            // The remaining time from the shared clock is truncated to Int before the button
            // counts down from it.
            view?.getContentView()?.flSmsView?.startCountdown(RiskCountdownClocks.getRemainingTime(currentTime).toInt())
            return true
        }
        return false
    }

    private fun cancel() {
        view?.getContentView()?.flSmsView?.text = PayResourcesUtil.getString(R.string.pay_re_get_verify_code)
        view?.smsLoading(false)
    }

    protected fun resetSms() {
        cancel()
        view?.getContentView()?.flSmsView?.reset()
    }

    protected fun setOKOnClickListener(traceName: String) {
        view?.getContentView()?.tvOk?.setOnClickListener {
            PayLogUtil.payLogAction(traceName, logModel)
            // Only a String tag is passed on; any other tag, or none, gives null.
            submit(it?.tag as? String)
        }
    }

    protected fun setCloseOnClickListener(traceName: String) {
        view?.getRootView()?.titleView?.setCloseSvgClickListener {
            view?.getFragment()?.clickCloseIcon()
            PayLogUtil.payLogAction(traceName, logModel)
        }
    }

    protected fun startCountdown() {
        view?.smsLoading(false)
        // isRiskControl defaults to true and is passed unchanged to the button.
        view?.getContentView()?.flSmsView?.startCountdown(isRiskControl)
    }

    /**
     * Returns an empty string when the code is acceptable, or otherwise the error text to show.
     * For example, null gives the empty-code message and "12345" gives the code-error message.
     */
    protected fun checkData(smsCode: String?): String?{
        if (StringUtil.emptyOrNull(smsCode)) {
            return PayResourcesUtil.getString(R.string.empty_verify_code)
        }
        if (smsCode?.length ?: 0 < 6) {
            return PayResourcesUtil.getString(R.string.pay_verify_code_error)
        }
        return ""
    }

    fun clearSmsCode() {
        view?.getContentView()?.inputAgency?.setText("")
    }
}
