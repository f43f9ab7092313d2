/*
 * Hosts a password input view supplied by the caller inside a half-screen payment page and passes
 * its events to a callback. newInstance stores the view, title, callback, home flag and type in
 * plain fields, not in arguments. The home flag and the type (SET_PASSWORD marks first-time setup)
 * decide which title icons show, whether closing uses the retain alert, and whether the keyboard
 * is hidden on stop and destroy. showProgress and dismissProgress flip a shared loading flag, and
 * handleKeyboardEnabled reads it to lock or unlock the keyboard while a request runs.
 */
package ctrip.android.pay.business.risk.verify.pwd

import android.os.Bundle
import android.view.View

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.business.R
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.view.fragment.IPayPasswordCallbackV2

class PayPasswordFragmentV2 : PayBaseHalfScreenFragment(), LoadingProgressListener {
    private var mTitle: String? = null
    private var mPasswordInputView: PasswordInputViewV2? = null
    private var mIPayPasswordCallback: IPayPasswordCallbackV2? = null
    private var isHome = false
    private var loading = false
    /**
     * Scene type: 0 is the default and SET_PASSWORD means first-time setup; the code only ever
     * compares this value against 0 and SET_PASSWORD.
     */
    private var mType: Int = 0

    companion object {
        private const val ARG_BACK_TEXT = "arg_back_text"

        /**
         * mType 为此值时表示首次设置支付密码的场景
         */
        const val SET_PASSWORD = 1

        /**
         * 为true时显示返回键
         */
        const val BACK_CLICKABLE = "BACK_CLICKABLE"

        /**
         * Sets fields straight on the instance, so none of them survive a system rebuild of the
         * fragment; initContentView handles that case.
         */
        fun newInstance(
            isHome: Boolean,
            title: String = PayResourcesUtil.getString(R.string.pay_password_title),
            passwordInputView: PasswordInputViewV2,
            ipayPasswordCallback: IPayPasswordCallbackV2,
            type: Int = 0
        ): PayPasswordFragmentV2 {
            val payPasswordFragment = PayPasswordFragmentV2()
            payPasswordFragment.apply {
                mTitle = title
                mPasswordInputView = passwordInputView
                mIPayPasswordCallback = ipayPasswordCallback
                this.isHome = isHome
                mType = type
            }
            return payPasswordFragment
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        mIPayPasswordCallback?.passwordPage()
    }

    override fun initParams() {
        super.initParams()
        // The retain alert is only on in the setup scene. When it is on, onResume does not install
        // setCloseIconClick, so the close icon keeps the base class handling.
        mIsRetainAlert = mType == SET_PASSWORD
        if (mIsRetainAlert) {
            mDialogContextResId = R.string.pay_password_pay_set_alert_text
            mPositiveTxtResId = R.string.pay_keep_on_opening
        }
    }

    override fun initView() {
        mRootView?.bottomView?.visibility = View.GONE
        mRootView?.titleView?.setTitle(mTitle ?: "")
        mRootView?.titleView?.backText = arguments?.getString(ARG_BACK_TEXT)
        // Three steps set the icons in order, and each later step can override the one before.
        // Example: isHome false and mType 0 shows close here, then constructBackView switches to
        // back and hides close. BACK_CLICKABLE then overrides both.
        if (isHome || mType == 0) {
            mRootView?.titleView?.backSvgShow = View.GONE
            mRootView?.titleView?.setCloseSvgVisibility(View.VISIBLE)
        } else {
            mRootView?.titleView?.backSvgShow = View.VISIBLE
            mRootView?.titleView?.setCloseSvgVisibility(View.GONE)
        }
        constructBackView()

        //支持返回键操作
        if (arguments?.getBoolean(BACK_CLICKABLE, false) == true) {
            mRootView?.titleView?.backSvgShow = View.VISIBLE
            mRootView?.titleView?.setBackSvgClickListener {
                // This back icon pops the back stack directly and does not call goBack.
                fragmentManager?.popBackStack()
            }
            //如果有返回键，本身密码页就不会出现关闭页面按钮，因此要隐藏关闭页面按钮
            mRootView?.titleView?.setCloseSvgVisibility(View.INVISIBLE)
        }
    }

    private fun constructBackView() {
        if (!isHome && mType != SET_PASSWORD) {
            mRootView?.titleView?.backSvgShow = View.VISIBLE
            mRootView?.titleView?.setBackSvgClickListener {
                goBack()
            }
            mRootView?.titleView?.setCloseSvgVisibility(View.INVISIBLE)
        }
    }

    private fun setCloseIconClick() {
        mRootView?.titleView?.setCloseSvgClickListener {
            // Home closes through clickCloseIcon and other cases through clickKeyBack; both notify
            // backPressed before the base handling runs.
            if (isHome) {
                showCloseAlert()
            } else {
                clickKeyBack()
            }
        }
    }

    private fun showCloseAlert() {
        clickCloseIcon()
    }

    fun setBackText(text: String?) {
        // Creates the arguments bundle on demand; the text only shows if this runs before initView
        // reads ARG_BACK_TEXT.
        if (arguments == null) {
            arguments = Bundle()
        }
        arguments?.putString(ARG_BACK_TEXT, text)
    }

    override fun clickKeyBack() {
        mIPayPasswordCallback?.backPressed()
        super.clickKeyBack()
    }

    override fun initContentView(): View {
        initListener()
        // A fragment the system rebuilt has no input view: it removes itself and shows a blank
        // view until then.
        if (mPasswordInputView == null) {
            dismissSelf()
        }
        return mPasswordInputView ?: View(context)
    }

    private fun initListener() {
        mPasswordInputView?.setLoadingListener(this)
        // Forwards the finished password to the callback, which then commits it.
        mPasswordInputView?.setPasswordCompleteCallback {
            mIPayPasswordCallback?.commitPassword(it)
        }
        mPasswordInputView?.setOnClickBottomButton(View.OnClickListener {
            mIPayPasswordCallback?.forgetPassword()
            // In the setup scene, pressing the bottom button keeps the current error message.
            if (mType != SET_PASSWORD) {
                mPasswordInputView?.clearErrorMsg()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The keyboard only opens when the page is visible, and handleKeyboardEnabled then locks
        // it again if a request is still loading.
        if (!isHidden) {
            mPasswordInputView?.showKeyboard()
            handleKeyboardEnabled()
        }
        if (!mIsRetainAlert) {
            setCloseIconClick()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        mPasswordInputView?.apply {
            PayLogUtil.payLogDevTrace("o_pay_password_page_hidden", hidden.toString())
            if (!hidden) {
                showKeyboard()
                handleKeyboardEnabled()
            }
            // When the setup page comes back into view, any digits typed earlier are cleared.
            if (!hidden && mType == SET_PASSWORD) {
                clearPassword()
            }
            // Hiding leaves the keyboard open in the setup scene.
            if (hidden && mType != SET_PASSWORD) {
                hideKeyboard()
            }
        }
        super.onHiddenChanged(hidden)
    }

    override fun clickCloseIcon() {
        mIPayPasswordCallback?.backPressed()
        mPasswordInputView?.apply {
            // Runs the input view's own back listener after the callback has been notified.
            mBackClickListener?.callBack()
        }
        super.clickCloseIcon()
    }

    override fun onStop() {
        // In the setup scene outside home, the keyboard is left as it is; onDestroyView follows
        // the same rule.
        if (mType != SET_PASSWORD || isHome) {
            mPasswordInputView?.hideKeyboard()
        }
        super.onStop()
    }

    override fun onDestroyView() {
        if (mType != SET_PASSWORD || isHome) {
            mPasswordInputView?.hideKeyboard()
        }
        super.onDestroyView()
    }

    /**
     * 如果是home页面进来的则移除此页，否则返回上一页
     */
    fun removeFragment() {
        if (isHome) {
            // Calls the base close directly, so the backPressed notification in the override is
            // skipped.
            super.clickCloseIcon()
        } else {
            fragmentManager?.popBackStack()
        }

    }

    /**
     * Removes the fragment through the controller whether or not the page was opened from home.
     */
    fun closeFragment() {
        CtripFragmentExchangeController.removeFragment(fragmentManager, this)
    }

    override fun dismissProgress() {
        // Exceptions from the dismissal are swallowed, so the loading state is reset even if that
        // call fails.
        if (fragmentManager != null && fragmentManager != null && !fragmentManager!!.isDestroyed) {
            try {
                PayCustomDialogUtil.dismissCustomLoading(fragmentManager)
            } catch (e: Exception) {
            }
        }

        mRootView?.setLoading(false)
        loading = false

        handleKeyboardEnabled()
    }

    override fun showProgress() {
        if (fragmentManager != null && fragmentManager != null && !fragmentManager!!.isDestroyed) {
            PayCustomDialogUtil.showCustomLoading(fragmentManager, mPasswordInputView?.getLoadingText())
        }

        mRootView?.setLoading(true)
        loading = true

        handleKeyboardEnabled()
    }

    /**
     * The keyboard is enabled exactly when no request is loading.
     */
    private fun handleKeyboardEnabled() {
        mPasswordInputView?.setKeyBoardEnabled(!loading)
    }

    fun hideKeyBoard() {
        mPasswordInputView?.hideKeyboard()
    }
}
