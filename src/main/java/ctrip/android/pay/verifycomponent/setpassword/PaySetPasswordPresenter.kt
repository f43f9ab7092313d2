/*
 * Runs a two-step password setup: the constructor opens the first entry page through
 * PayPasswordUtil.go2PasswordFragment, and that page's delegate calls back into submit. The first
 * entry that passes PayPasswordUtil.isPasswordVaild is kept in mPassword and a confirm page is
 * opened. A matching second entry is written to model.password. The flow then either opens
 * PaySetPhoneFragment, when guideSafePhone is true, or asks PayPasswordSetHelper to set the
 * password on the server. Back and close report PASSWORD_SET_CANCEL through the callback, and
 * currentTime is reset before each page opens so showFragment can log its load time.
 */
package ctrip.android.pay.verifycomponent.setpassword

import android.os.Handler
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.password.PaySetErrorListener
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.model.PaySetPasswordModel
import ctrip.android.pay.verifycomponent.model.PaySetPasswordResultStatus
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.android.pay.verifycomponent.verify.IPayPasswordCallback
import ctrip.android.pay.verifycomponent.verify.PayPasswordDelegate
import ctrip.common.view.dialog.CtripDialogHandleEvent

class PaySetPasswordPresenter(
    val mContext: FragmentActivity?,
    val model: PaySetPasswordModel?,
    private val callback: IPayCallback?,
    private val orderInfo: PayOrderCommModel?
) : IPayPasswordCallback, PaySetErrorListener {


    /**
     * Trace context for action logs, built from the order; a missing order id becomes 0.
     */
    private val mLogTraceViewModel: LogTraceViewModel =
        LogTraceViewModel(
            orderInfo?.orderId ?: 0L,
            orderInfo?.requestId,
            0,
            orderInfo?.merchantId,
            orderInfo?.payToken
        )

    private var mDelegate: PayPasswordDelegate? = null
    private var mReInputDelegate: PayPasswordDelegate? = null
    /**
     * Empty while the first entry is still pending; submit uses this to tell the first step from
     * the confirm step, and backPressed clears it.
     */
    private var mPassword: String = ""
    private val passwordPresenter: PayPasswordSetHelper
    private val logInfo: MutableMap<String, Any?>
    private val title: String?
    private var currentTime: Long = 0

    init {
        // The helper takes a non-null activity, so mContext must be set when this presenter is
        // built.
        passwordPresenter = PayPasswordSetHelper(mContext!!, model, null, callback)
        logInfo = PayPasswordUtil.passwordExtentionLogInfo(this.model).toMutableMap()

        // Uses the model's title, with a resource string chosen by CtripPayInit.isCtripAPP()
        // passed to ViewUtil.checkString as the fallback.
        this.title = ViewUtil.checkString(
            model?.title,
            if (CtripPayInit.isCtripAPP()) {
                PayResourcesUtil.getString(
                    R.string.pay_set_password_new_title1)
            } else {
                PayResourcesUtil.getString(
                    R.string.pay_set_password_new_title)
            }
        )

        if (model?.supportFinger == true) {
            PayLogUtil.logTrace("c_pay_pwdinput_fingerprint_support", logInfo)
        }

        //setPassword
        currentTime = System.currentTimeMillis()
        // Opens the first page as step 1 with the flag true; full screen defaults to false when
        // initModel is absent, and a null title falls back to the generic new-password string.
        this.mDelegate =
            PayPasswordUtil.go2PasswordFragment(
                mContext,
                if (title == null) PayResourcesUtil.getString(
                    R.string.pay_set_password_new_title) else title,
                this, true, 1,
                model?.initModel?.isFullScreen ?: false,
                model?.keyboardTitle
            )
        mDelegate?.setBottomText("")
        mDelegate?.setDescriptionShow(true)
        val subTitle = ViewUtil.checkString(
            model?.subTitle,
            if (CtripPayInit.isCtripAPP()) {
                PayResourcesUtil.getString(
                    R.string.pay_password_verify_input1)
            } else {
                PayResourcesUtil.getString(
                    R.string.pay_password_verify_input)
            }
        )
        mDelegate?.setDescription(subTitle)
        // Back on the first page logs the skip and ends the flow with a cancel result.
        mDelegate?.setOnBackClickListener(object : CtripDialogHandleEvent {
            override fun callBack() {
                PayLogUtil.payLogAction(
                    "c_pay_nopwd_guide_skip",
                    mLogTraceViewModel
                )
                closeView()
            }
        })
    }

    /**
     * Example: a first entry that passes isPasswordVaild is stored and the confirm page opens; an
     * equal second entry sets model.password and continues; an unequal one shows an error on the
     * confirm page; a first entry that fails validation shows the too-simple error on the first
     * page.
     */
    override fun submit(password: String, openFinger: Boolean) {
        if (mPassword.isNotBlank()) {
            if (password == mPassword) {
                model?.password = password
                setPayPhoneOrNot()
            } else {
                // mPassword is kept, so a retry on the confirm page is again compared with the
                // first entry.
                showErrorInLastPage(
                    PayResourcesUtil.getString(
                        R.string.pay_password_set_error_text
                    )
                )
            }
        } else if (PayPasswordUtil.isPasswordVaild(password!!)) {
            mPassword = password
            val tempTitle =
                ViewUtil.checkString(
                    model?.confirmTitle,
                    if (CtripPayInit.isCtripAPP()) {
                        PayResourcesUtil.getString(
                            R.string.pay_confirm_password_new_title1)
                    } else {
                        PayResourcesUtil.getString(
                            R.string.pay_confirm_password_new_title)
                    }
                )
            // Restarts the load timer for the confirm page, which showFragment reads.
            currentTime = System.currentTimeMillis()
            // The confirm page is opened as step 2 with the flag false, and its delegate is kept
            // apart from mDelegate so errors reach the right page.
            this.mReInputDelegate =
                PayPasswordUtil.go2PasswordFragment(
                    mContext,
                    tempTitle,
                    this, false, 2,
                    model?.initModel?.isFullScreen ?: false,
                    model?.keyboardTitle
                )
            mReInputDelegate?.setBottomText("")
            val confirmSubTitle =
                ViewUtil.checkString(
                    model?.confirmSubTitle,
                    if (CtripPayInit.isCtripAPP()) {
                        PayResourcesUtil.getString(
                            R.string.pay_password_verify_input_again1)
                    } else {
                        PayResourcesUtil.getString(
                            R.string.pay_password_verify_input_again)
                    }
                )
            mReInputDelegate?.setDescription(confirmSubTitle!!)
            mReInputDelegate?.setDescriptionShow(true)
            // Back on the confirm page logs a separate skip event before cancelling.
            mReInputDelegate?.setOnBackClickListener(object : CtripDialogHandleEvent {
                override fun callBack() {
                    PayLogUtil.payLogAction(
                        "c_pay_nopwd_guide_second_skip",
                        mLogTraceViewModel)
                    closeView()
                }
            })
        } else {
            mDelegate?.showErrorMessage(
                PayResourcesUtil.getString(
                    R.string.pay_password_too_simple), true
            )
        }

    }

    /**
     * Clearing mPassword makes the next submit be treated as a first entry again.
     */
    override fun backPressed() {
        mPassword = ""
        mDelegate?.hideKeyboard()
        PayLogUtil.payLogAction(
            "c_pay_nopwd_guide_skip",
            mLogTraceViewModel)
    }

    override fun logInfo(): MutableMap<String, Any?> {
        return logInfo
    }

    override fun forgetPasswordPage() {
    }

    /**
     * Cancel result carries the passwordToken from initModel, which may be null.
     */
    override fun closeView() {
        callback?.onCallback(
            PaySetPasswordResultStatus.PASSWORD_SET_CANCEL
                .getPasswordResult(model?.initModel?.passwordToken))
    }

    /**
     * Logs the milliseconds since the latest page was opened, for example 350 when the page shows
     * 350 ms after go2PasswordFragment.
     */
    override fun showFragment() {
        PayLogUtil.logDevTrace(
            "o_pay_set_password_tti",
            hashMapOf("time" to System.currentTimeMillis() - currentTime)
        )
    }

    /**
     * A null or empty error shows an empty message on the first page and also hides its keyboard.
     */
    override fun showErrorMessage(error: String?) {
        mDelegate?.showErrorMessage(error ?: "", true)
        if (TextUtils.isEmpty(error)) {
            mDelegate?.hideKeyboard()
        }
    }

    fun showErrorInLastPage(errorMessage: String) {
        // The message is posted 400 ms later on the Looper of the calling thread and shown on the
        // confirm page.
        Handler().postDelayed({ mReInputDelegate?.showErrorMessage(errorMessage, true) }, 400)
    }

    /**
     * Does nothing without an activity, because the phone page needs its supportFragmentManager.
     */
    private fun setPayPhoneOrNot() {
        if (mContext == null) return

        if (model?.guideSafePhone == true) {
            val phoneFragment: PaySetPhoneFragment = PaySetPhoneFragment.newInstance(model, callback)
            PayHalfFragmentUtil.go2Fragment(
                model?.initModel?.isFullScreen == true,
                mContext.supportFragmentManager,
                phoneFragment,
                null,
                null
            )
        } else {
            // An empty code is sent because no SMS step was run on this path.
            passwordPresenter.setPasswordWithServer("")
        }
    }
}
