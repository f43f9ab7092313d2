/*
 * Wraps an IPayPasswordViewDelegate and forwards every interface call to it unchanged.
 * go2PasswordFragment builds a PayPasswordFragment from that same view and the caller's callback,
 * then opens it full-screen, as the first half-screen page, or as the next half-screen page. It
 * returns the delegate so the caller can keep driving the shown view through the forwarding
 * methods.
 */
package ctrip.android.pay.verifycomponent.verify

import android.content.Context

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.risk.verify.pwd.delegate.IPayPasswordViewDelegate
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.widget.PasswordInputView
import ctrip.common.view.dialog.CtripDialogHandleEvent

class PayPasswordDelegate(private val passwordView: IPayPasswordViewDelegate) : IPayPasswordViewDelegate {
    /**
     * Null until go2PasswordFragment runs, and replaced by each later call.
     */
    private var mPwdFragment: PayPasswordFragment? = null
    /**
     * Holds isHome from the latest go2PasswordFragment call, and is false before any call.
     */
    private var isHome: Boolean = false

    fun go2PasswordFragment(context: Context, title: String = PayResourcesUtil.getString(R.string.pay_password_title),
                            iPayPasswordCallback: IPayPasswordCallback, isHome: Boolean = true, type: Int = 0,
                            isFullScreen: Boolean = false, keyboardTitle: String?): PayPasswordDelegate {
        this.isHome = isHome
        // Precondition: the wrapped view must be a PasswordInputView, or this cast throws
        // ClassCastException before anything is shown.
        mPwdFragment = PayPasswordFragment.newInstance(isHome, title, passwordView as PasswordInputView, iPayPasswordCallback, type,isFullScreen, keyboardTitle)
        // Only a FragmentActivity supplies supportFragmentManager, so any other Context opens
        // nothing and takes the failure trace, though the fragment is still built and stored.
        if (context is FragmentActivity && mPwdFragment != null) {
            // isFullScreen takes priority over isHome: with isFullScreen=true and isHome=true,
            // go2Fragment is used and no half-screen call happens.
            if (isFullScreen){
                PayHalfFragmentUtil.go2Fragment( isFullScreen,context.supportFragmentManager, mPwdFragment as PayBaseHalfScreenFragment,null,null)
            }else{
                // A true isHome opens the fragment as the first half-screen page, and false pushes
                // it after the current one.
                if (isHome) {
                    PayHalfFragmentUtil.go2HalfFragment(context.supportFragmentManager, mPwdFragment as PayBaseHalfScreenFragment)
                } else {
                    PayHalfFragmentUtil.go2NextFragment(context.supportFragmentManager, mPwdFragment as PayBaseHalfScreenFragment)
                }
            }

            PayLogUtil.payLogDevTrace("o_pay_go2Password")
        } else {
            // Uses the same trace key as success, with a failure tag to tell them apart.
            PayLogUtil.payLogDevTrace("o_pay_go2Password", "go2Password_fail")
        }
        return this
    }

    /**
     * Every override goes to passwordView, the same object handed to the fragment, so these calls
     * act on the shown screen.
     */
    override fun clearPassword() {
        this.passwordView.clearPassword()
    }

    override fun getLoadingListener(): LoadingProgressListener? {
        return this.passwordView.getLoadingListener()
    }

    override fun hideKeyboard() {
        this.passwordView.hideKeyboard()
    }

    override fun setBottomText(text: CharSequence?) {
        this.passwordView.setBottomText(text)
    }

    override fun setDescription(description: String) {
        this.passwordView.setDescription(description)
    }

    override fun setDescriptionShow(isShow: Boolean) {
        this.passwordView.setDescriptionShow(isShow)
    }

    override fun setLoadingText(text: String) {
        this.passwordView.setLoadingText(text)
    }

    override fun setOnBackClickListener(listener: CtripDialogHandleEvent?) {
        this.passwordView.setOnBackClickListener(listener)
    }

    override fun showErrorMessage(errorMessage: String, toast: Boolean) {
        this.passwordView.showErrorMessage(errorMessage, toast)
    }

    override fun showKeyboard() {
        this.passwordView.showKeyboard()
    }
}
