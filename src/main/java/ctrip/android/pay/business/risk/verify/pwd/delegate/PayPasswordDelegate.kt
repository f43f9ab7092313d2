/*
 * Wraps a password input view, shows it inside a PayPasswordFragment, and forwards every
 * IPayPasswordViewDelegate call to that wrapped view. Call go2PasswordFragment first, because it
 * stores the fragment and the isHome flag that removePasswordFragment and closePasswordFragment
 * depend on. Before that call, both of those act on a null fragment and do nothing. The way the
 * fragment opens is chosen in a fixed order: full screen first, then half screen when isHome is
 * set, otherwise as the next page.
 */
package ctrip.android.pay.business.risk.verify.pwd.delegate

import android.content.Context
import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.R
import ctrip.android.pay.business.fragment.go2Fragment
import ctrip.android.pay.business.fragment.go2HalfFragment
import ctrip.android.pay.business.fragment.go2NextFragment
import ctrip.android.pay.business.risk.verify.pwd.PasswordInputView
import ctrip.android.pay.business.risk.verify.pwd.PayPasswordFragment
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.getString
import ctrip.android.pay.view.fragment.IPayPasswordCallback
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * 包住密码输入视图，并负责密码页面的跳转与关闭。
 */
class PayPasswordDelegate(private val passwordView: IPayPasswordViewDelegate) : IPayPasswordViewDelegate by passwordView {

    /**
     * Set by each go2PasswordFragment call, and each call replaces the fragment from the call
     * before.
     */
    private var mPwdFragment: PayPasswordFragment? = null
    /**
     * Stays false until the first go2PasswordFragment call, so closePasswordFragment returns false
     * if no fragment was ever opened.
     */
    private var isHome: Boolean = false

    /**
     * isHome 为 true 时以半屏方式打开，否则以下一页方式打开；isFullScreen 优先
     */
    fun go2PasswordFragment(
        context: Context,
        title: String = getString(R.string.pay_password_title),
        iPayPasswordCallback: IPayPasswordCallback,
        isHome: Boolean = true,
        type: Int = 0,
        backText: CharSequence? = null,
        rightText: CharSequence? = null,
        isFullScreen: Boolean = false
    ): PayPasswordDelegate {
        this.isHome = isHome
        // The wrapped view must be a PasswordInputView, because this cast throws for any other
        // IPayPasswordViewDelegate.
        mPwdFragment = PayPasswordFragment.newInstance(isHome, title, passwordView as PasswordInputView, iPayPasswordCallback, type, isFullScreen)

        mPwdFragment?.apply {
            setBackText(backText)
        }
        mPwdFragment?.setRightText(rightText)
        // When the context is not a FragmentActivity, the fragment is still created and stored but
        // never shown, and the trace records go2Password_fail.
        if (context is FragmentActivity && mPwdFragment != null) {
            // For example, isFullScreen = true with isHome = true takes this branch, so isHome has
            // no effect on how the fragment opens but is still saved for closePasswordFragment.
            if (isFullScreen) {
                go2Fragment(isFullScreen, context.supportFragmentManager, mPwdFragment!!, null, null)
            } else if (isHome) {
                context.supportFragmentManager.go2HalfFragment(mPwdFragment!!)
            } else {
                context.supportFragmentManager.go2NextFragment(mPwdFragment!!)
            }
            PayLogUtil.payLogDevTrace("o_pay_go2Password")
        } else {
            PayLogUtil.payLogDevTrace("o_pay_go2Password", "go2Password_fail")
        }
        // Returns itself so callers can chain calls on the delegate that was just opened.
        return this
    }

    fun removePasswordFragment() {
        mPwdFragment?.removeFragment()
    }

    fun closePasswordFragment(): Boolean {
        mPwdFragment?.closeFragment()
        // 返回打开时的 isHome
        return isHome
    }
}
