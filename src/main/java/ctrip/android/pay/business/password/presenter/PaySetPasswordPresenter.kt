/*
 * Runs a two-step flow for setting a password. The constructor opens the first password page and
 * wires its back handler, skip header and fingerprint switch, and submit is then called once for
 * each page. A valid first entry is kept in mPassword and opens a second page to confirm it. A
 * matching second entry is written to the model, and the flow then either opens the phone page or
 * sends the password to the server through the helper. One shared switch listener keeps
 * model.openFinger and the switches on both pages in step. Cancellation goes back through the
 * callback read from the activity's view model.
 */
package ctrip.android.pay.business.password.presenter

import android.os.Handler
import android.text.TextUtils
import android.widget.CompoundButton

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import ctrip.android.pay.business.R
import ctrip.android.pay.business.fragment.PayForChoiceFragment
import ctrip.android.pay.business.fragment.go2Fragment
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.password.PaySetErrorListener
import ctrip.android.pay.business.password.PaySetPhoneFragment
import ctrip.android.pay.business.password.go2PasswordFragment
import ctrip.android.pay.business.password.isPasswordVaild
import ctrip.android.pay.business.password.model.PaySetPasswordModel
import ctrip.android.pay.business.password.model.PaySetPasswordResultStatus
import ctrip.android.pay.business.password.model.PaySetPasswordViewModel
import ctrip.android.pay.business.password.model.getPasswordResult
import ctrip.android.pay.business.password.passwordExtentionLogInfo
import ctrip.android.pay.business.risk.verify.pwd.delegate.PayPasswordDelegate
import ctrip.android.pay.business.viewmodel.PayOrderCommModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.getString
import ctrip.android.pay.view.fragment.IPayPasswordCallback
import ctrip.common.view.dialog.CtripDialogHandleEvent

class PaySetPasswordPresenter(
    val mContext: FragmentActivity?,
    val model: PaySetPasswordModel?,
    val operationCallback: PayForChoiceFragment.OperationCallback?
) : IPayPasswordCallback, PaySetErrorListener {

    /**
     * Stays null when mContext is null, and then closeView reports nothing.
     */
    private val callback: IPayCallback?
    private var mDelegate: PayPasswordDelegate? = null  //输入密码
    private var mReInputDelegate: PayPasswordDelegate? = null  //再次输入密码
    private val title: String?
    private val switchListener: CompoundButton.OnCheckedChangeListener //指纹开关监听
    private val passwordPresenter: PayPasswordSetHelper
    private val logInfo: MutableMap<String, Any>
    private val mLogTraceViewModel: LogTraceViewModel
    /**
     * Holds the first entry. While it is blank, the next submit counts as a first entry, and
     * backPressed returns it to that state.
     */
    private var mPassword: String? = ""

    init {
        mLogTraceViewModel = LogTraceViewModel(PayOrderCommModel.orderId, PayOrderCommModel.requestId, PayOrderCommModel.merchantId)
        // ViewModelProvider scoped to the activity returns the same PaySetPasswordViewModel
        // instance for that activity, so this reads the callBack stored there.
        callback = if(mContext is FragmentActivity) {
            val delegate = ViewModelProvider(mContext)[PaySetPasswordViewModel::class.java]
            delegate.callBack
        } else null

        passwordPresenter = PayPasswordSetHelper(mContext, model, null)
        logInfo = passwordExtentionLogInfo(model)
        // A null or blank model title falls back to the default title string.
        title = if (model?.title.isNullOrBlank()) getString(R.string.pay_password_set_title) else model?.title
        // Both pages use this listener, so toggling either switch updates the model and mirrors
        // the new state onto both pages.
        switchListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            model?.openFinger = isChecked
            mReInputDelegate?.switchFinger(isChecked)
            mDelegate?.switchFinger(isChecked)
        }

        mDelegate = go2PasswordFragment(mContext, title ?: "", this, true,
            1, rightHeaderText = getRightText(), isFullScreen = model?.initModel?.isFullScreen
                ?: false
        )
        mDelegate?.setBottomText("")
        mDelegate?.setDescriptionShow(true)
        mDelegate?.setDescription(model?.subTitle ?: "")
        mDelegate?.setBottomDescription(getString(R.string.pay_password_set_tip_rule))
        mDelegate?.setOnBackClickListener(object : CtripDialogHandleEvent {
            override fun callBack() {
                PayLogUtil.payLogAction("c_pay_nopwd_guide_skip", mLogTraceViewModel)
                closeView()
            }
        })
        mDelegate?.addFingerSwitchListener(CompoundButton.OnCheckedChangeListener { button, isChecked ->
            PayLogUtil.logTrace(if (isChecked) "c_pay_pwdinput_firstenter_openface" else "c_pay_pwdinput_firstenter_closeface", logInfo)
            switchListener.onCheckedChanged(button, isChecked)
        })
        // Logs "default close" only when fingerprint is supported and defaultOpenFingerPay is not
        // true. Every other case, including unsupported fingerprint, logs "default open".
        if (model?.supportFinger == true && model.defaultOpenFingerPay != true) {
            PayLogUtil.logTrace("c_pay_pwdinput_firstenter_facedefaultclose", logInfo)
        } else {
            PayLogUtil.logTrace("c_pay_pwdinput_firstenter_facedefaultopen", logInfo)
        }
        // The first page's switch starts from defaultOpenFingerPay, while later refreshes use
        // model.openFinger.
        mDelegate?.showFingerSwitchView(model?.supportFinger ?: false, model?.defaultOpenFingerPay ?: false, model?.protocolTitle,model?.protocolUrl)
    }

    /**
     * Returns an empty string rather than null when skipping is not allowed, so the header shows
     * no text. Otherwise the skip text is styled from index 0.
     */
    private fun getRightText(): CharSequence? {
        var rightText: CharSequence? = ""
        if (model?.allowSkip == true) {
            rightText = CharsHelper.SpanBuilder(getString(R.string.pay_password_set_skip))
                    .appearanceSpanFrom(start = 0, appearance = R.style.pay_text_15_0086F6)
                    .build()
        }
        return rightText
    }

    override fun submit(password: String?, openFinger: Boolean) {
        // The !! below throws if a null password arrives on the first entry.
        if (mPassword.isNullOrBlank()) { //第一次输入
            if (isPasswordVaild(password!!)) {
                mPassword = password
                // The second page shows the skip header only when defaultOpenFingerPay and
                // allowSkip are both true. In every other case it gets an empty string.
                mReInputDelegate = go2PasswordFragment(mContext, title ?: "", this, false,
                    2,
                    CharsHelper.SpanBuilder(getString(R.string.pay_password_set_reset))
                            .appearanceSpanFrom(start = 0, appearance = R.style.pay_text_15_0086F6)
                            .build(), if (model != null && model.defaultOpenFingerPay) getRightText() else "",
                    model?.initModel?.isFullScreen ?: false)
                mReInputDelegate?.setBottomText("")
                mReInputDelegate?.setDescription(getString(R.string.pay_password_verify_input_again))
                mReInputDelegate?.setDescriptionShow(true)
                mReInputDelegate?.setOnBackClickListener(object : CtripDialogHandleEvent {
                    override fun callBack() {
                        PayLogUtil.payLogAction("c_pay_nopwd_guide_second_skip", mLogTraceViewModel)
                        closeView()
                    }
                })
                mReInputDelegate?.addFingerSwitchListener(CompoundButton.OnCheckedChangeListener { button, isChecked ->
                    PayLogUtil.logTrace(if (isChecked) "c_pay_pwdinput_secondenter_openface" else "c_pay_pwdinput_secondenter_closeface", logInfo)
                    switchListener.onCheckedChanged(button, isChecked)
                })
                // The switch starts from model.openFinger, so a toggle made on the first page
                // carries over to this page.
                mReInputDelegate?.showFingerSwitchView(model?.supportFinger ?: false, model?.openFinger ?: false, model?.protocolTitle,model?.protocolUrl)
            } else { //密码校验不通过
                // mPassword stays blank here, so the user's next submit is still treated as a
                // first entry.
                mDelegate?.showErrorMessage(getString(R.string.pay_password_too_simple) ?: "")
            }
        } else { //第二次输入
            // On a mismatch mPassword is kept, so each later submit is compared again with the
            // first entry until backPressed clears it.
            if (password.equals(mPassword)) {
                model?.password = password
                setPayPhoneOrNot()
            } else { //密码不一致
                showErrorInLastPage(getString(R.string.pay_password_set_error_text))
            }
        }
    }

    override fun forgetPasswordPage() {

    }

    override fun backPressed() {
        // After clearing, the first page's switch is redrawn from model.openFinger, so it reflects
        // any toggle made on the second page.
        mPassword = ""
        mDelegate?.showFingerSwitchView(model?.supportFinger ?: false, model?.openFinger ?: false, model?.protocolTitle,model?.protocolUrl)
        mDelegate?.hideKeyboard()
        PayLogUtil.payLogAction("c_pay_nopwd_guide_skip", mLogTraceViewModel)
    }

    override fun closeView() {
        // Reports cancellation and passes along the init model's password token.
        callback?.onCallback(getPasswordResult(model?.initModel?.passwordToken, PaySetPasswordResultStatus.PASSWORD_SET_CANCEL))
    }

    override fun logInfo(): MutableMap<String, Any>? = logInfo

    fun showErrorInLastPage(errorMessage: String) {
        // The Handler created here is bound to the calling thread's Looper. The error appears on
        // the second page after 400 ms.
        Handler().postDelayed({mReInputDelegate?.showErrorMessage(errorMessage)}, 400)
    }

    private fun setPayPhoneOrNot() {
        // With no activity there is no fragment manager, so neither the phone page nor the server
        // call happens.
        if (mContext == null) return
        // The confirmed password is already in the model, so the phone fragment receives it that
        // way. Otherwise the helper is called directly with an empty string.
        if (model?.guideSafePhone == true) {
            val fragment = PaySetPhoneFragment.newInstance(model)
            go2Fragment(model.initModel?.isFullScreen ?: false, mContext.supportFragmentManager, fragment, null, null)
        } else {
            //去直接设密码
            passwordPresenter.setPasswordWithServer("")
        }
    }

    override fun showErrorMessage(error: String) {
        mDelegate?.showErrorMessage(error)
        // An empty error also hides the keyboard on the first page.
        if (TextUtils.isEmpty(error)) {
            mDelegate?.hideKeyboard()
        }
    }

}
