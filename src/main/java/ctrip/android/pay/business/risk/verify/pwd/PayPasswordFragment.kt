/*
 * Hosts a caller-supplied PasswordInputView inside a half-screen payment fragment and passes its
 * events (password completed, forgot password, back) to an IPayPasswordCallback. newInstance sets
 * the view, callback, title and page type before the fragment is attached. initContentView then
 * registers the listeners, initView sets up the title bar, and the lifecycle hooks show or hide
 * the keyboard. showProgress and dismissProgress set a shared loading flag, and
 * handleKeyboardEnabled uses it to disable the keyboard while a request runs. mType decides which
 * events are logged and how back, hide and keyboard handling behave.
 */
package ctrip.android.pay.business.risk.verify.pwd

import ctrip.android.pay.foundation.util.ViewUtil
import android.os.Bundle
import android.view.View


import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.business.R
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil.dismissCustomLoading
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil.showCustomLoading
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.getString
import ctrip.android.pay.foundation.util.isPaySmallScreen
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.view.fragment.IPayPasswordCallback
import ctrip.foundation.util.DeviceUtil

/**
 * Bundle key that initView reads for the title bar's back text; setBackText writes it.
 */
private const val ARG_BACK_TEXT = "arg_back_text"

private const val ARG_RIGHT_TEXT = "arg_right_text"

class PayPasswordFragment : PayBaseHalfScreenFragment(), LoadingProgressListener {

    private var mPasswordInputView: PasswordInputView? = null

    private var mIPayPasswordCallback: IPayPasswordCallback? = null

    private var mTitle: String? = null

    private var mType: Int = 0

    private var loading = false

    private var isHome: Boolean = false

    private var isFullScreen: Boolean = false

    /**
     * Computed once when the fragment is constructed: 80% of the screen height on small screens,
     * 72% otherwise. For example, a 2000px screen gives 1600 or 1440.
     */
    private val contentHeight: Int =
        if (isPaySmallScreen()) {
            (DeviceUtil.getScreenHeight().toDouble() * 0.8).toInt()
        } else {
            (DeviceUtil.getScreenHeight().toDouble() * 0.72).toInt()
        }

    companion object {

        /**
         * Page types stored in mType; initData and logTraceInfo use them to pick the page and
         * event log keys.
         */
        const val VERIFY_PASSWORD = 0
        const val SET_PASSWORD = 1
        const val SET_PASSWORD_REPEAT = 2
        /**
         * Argument key; when it is true, initView forces a back icon that pops the back stack and
         * hides the close icon.
         */
        const val BACK_CLICKABLE = "BACK_CLICKABLE"

        /**
         * These values are kept only in fields, not in the arguments bundle, so the view and
         * callback must be passed here before the fragment is shown.
         */
        fun newInstance(isHome: Boolean, title: String = getString(R.string.pay_password_title),
                        passwordInputView: PasswordInputView, ipayPasswordCallback: IPayPasswordCallback,
                        type: Int = VERIFY_PASSWORD, isFullScreen: Boolean = false): PayPasswordFragment {
            val instance = PayPasswordFragment()
            instance.mTitle = title
            instance.mPasswordInputView = passwordInputView
            instance.mIPayPasswordCallback = ipayPasswordCallback
            instance.isHome = isHome
            instance.mType = type
            instance.isFullScreen = isFullScreen
            return instance
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (isFullScreen) {
            // Full-screen mode changes the base class uiType, which initView checks again when it
            // chooses between the back and close icons.
            uiType = "FULL_PAGE"
        }
        when (mType) {
            VERIFY_PASSWORD -> {
                PayLogUtil.logPage("pay_verify_pay_pwd", mIPayPasswordCallback?.logInfo(), ViewUtil.findPageviewIdentify(this)) //验证密码页
            }
            SET_PASSWORD -> {//设置密码
                PayLogUtil.logPage("PWDINPUT", mIPayPasswordCallback?.logInfo(), ViewUtil.findPageviewIdentify(this)) //密码输入页
            }
            SET_PASSWORD_REPEAT -> {
                PayLogUtil.logPage("PWDREINPUT", mIPayPasswordCallback?.logInfo(), ViewUtil.findPageviewIdentify(this)) //二次输入密码页
            }
        }
    }

    override fun initView() {
        mRootView?.bottomView?.visibility = View.GONE
        mRootView?.titleView?.setTitle(mTitle ?: "")
        mRootView?.titleView?.backText = arguments?.getCharSequence(ARG_BACK_TEXT)
        mRootView?.titleView?.rightText = arguments?.getCharSequence(ARG_RIGHT_TEXT)

        mRootView?.titleView?.setCustomViewClickListener {
            logTraceInfo("", "c_pay_pwdinput_firstenter_skip",
                    "c_pay_pwdinput_secondenter_skip")
            showCloseAlert()
        }
        // && binds tighter than ||. The back icon shows for a non-home page that is not a verify
        // page, or for any full-page layout; every other case gets the close icon.
        if (!isHome && mType != VERIFY_PASSWORD || uiType == "FULL_PAGE") {
            mRootView?.titleView?.setBackSvgShow(View.VISIBLE)
            mRootView?.titleView?.setCloseSvgVisibility(View.GONE)
        } else {
            mRootView?.titleView?.setBackSvgShow(View.GONE)
            mRootView?.titleView?.setCloseSvgVisibility(View.VISIBLE)
        }
        // constructBackView and the BACK_CLICKABLE block run after the choice above, so either one
        // can override the icon it set.
        constructBackView()
        if (arguments?.getBoolean(BACK_CLICKABLE, false) == true) {
            mRootView?.titleView?.setBackSvgShow(View.VISIBLE)
            mRootView?.titleView?.setBackSvgClickListener(View.OnClickListener {
                fragmentManager?.popBackStack()
            })
            mRootView?.titleView?.setCloseSvgVisibility(View.INVISIBLE)
        }
    }

    private fun constructBackView() {
        // A non-home verify page gets a back icon that calls goBack. The close icon is made
        // INVISIBLE, so it is hidden but still takes up space.
        if (!isHome && mType == VERIFY_PASSWORD) {
            mRootView?.titleView?.setBackSvgShow(View.VISIBLE)
            mRootView?.titleView?.setBackSvgClickListener(View.OnClickListener {
                goBack()
            })
            mRootView?.titleView?.setCloseSvgVisibility(View.INVISIBLE)
        }
    }

    /**
     * A home page closes through showCloseAlert, which calls clickCloseIcon; other pages take the
     * back-key path.
     */
    private fun setCloseIconClick() {
        mRootView?.titleView?.setCloseSvgClickListener(View.OnClickListener {
            if (isHome) {
                showCloseAlert()
            } else {
                clickKeyBack()
            }
        })
    }

    private fun showCloseAlert() {
        clickCloseIcon()
    }

    fun setBackText(backText: CharSequence?) {
        // Creates the bundle on first use. initView reads the value, so call this before the view
        // is built.
        if (arguments == null) arguments = Bundle()
        if (arguments != null) {
            arguments?.putCharSequence(ARG_BACK_TEXT, backText)
        }
    }

    fun setRightText(rightText: CharSequence?) {
        if (arguments == null) arguments = Bundle()
        if (arguments != null) {
            arguments?.putCharSequence(ARG_RIGHT_TEXT, rightText)
        }
    }

    /**
     * Notifies the callback first. A full-screen home page also fires the input view's back
     * listener before the base class handling runs.
     */
    override fun clickKeyBack() {
        logTraceInfo("", "", "c_pay_pwdinput_secondenter_back")
        mIPayPasswordCallback?.backPressed()
        if (isHome && isFullScreen) mPasswordInputView?.mBackClickListener?.callBack()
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
        mPasswordInputView?.setPasswordCompleteCallback(IPayContentCallback { password ->
            PayLogUtil.payLogDevTrace("o_pay_password_view_submit")
            // The second argument says whether the fingerprint view is open; it is false when
            // there is no input view.
            mIPayPasswordCallback?.submit(password, mPasswordInputView?.fingerViewIsOpen() ?: false)
        })
        mPasswordInputView?.setOnClickBottomButton(View.OnClickListener {
            logTraceInfo("c_pay_forget_password", "", "")
            mIPayPasswordCallback?.forgetPasswordPage()
        })
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is shown only while the fragment is visible. handleKeyboardEnabled then
        // keeps it disabled if a loading is still running.
        if (!isHidden) {
            mPasswordInputView?.showKeyboard()
            handleKeyboardEnabled()
        }
        // mIsRetainAlert comes from the base class; when it is set, this fragment does not install
        // its own close click handling.
        if (!mIsRetainAlert) {
            setCloseIconClick()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        mPasswordInputView?.let {
            PayLogUtil.payLogDevTrace("o_pay_password_page_hidden",
                    hidden.toString())
            if (!hidden) {
                // Set-password pages are cleared each time they reappear, while the verify page
                // keeps the digits already typed.
                if (mType != VERIFY_PASSWORD) {
                    it.clearPassword()
                }
                it.showKeyboard()
                handleKeyboardEnabled()
            } else if (hidden && (mType == VERIFY_PASSWORD || mType == SET_PASSWORD_REPEAT)) {
                it.hideKeyboard()
            }
        }
        super.onHiddenChanged(hidden)
    }

    override fun clickCloseIcon() {
        // Fires the input view's back listener before the base class close runs.
        mPasswordInputView?.mBackClickListener?.callBack()
        super.clickCloseIcon()
    }

    override fun removeAllFragment() {
        super.removeAllFragment()
        // The callback learns that the view closed only after the base class has removed the
        // fragments.
        mIPayPasswordCallback?.closeView()
    }

    override fun onStop() {
        // Same condition as onDestroyView: only verify pages or home pages hide the keyboard here.
        if (mType == VERIFY_PASSWORD || isHome) {
            mPasswordInputView?.hideKeyboard()
        }
        super.onStop()
    }

    override fun onDestroyView() {
        if (mType == VERIFY_PASSWORD || isHome) {
            mPasswordInputView?.hideKeyboard()
        }
        super.onDestroyView()
    }

    /**
     * A home page closes through the base clickCloseIcon, which skips this class's back-listener
     * call; other pages pop the back stack.
     */
    fun removeFragment() {
        if (isHome) {
            super.clickCloseIcon()
        } else {
            fragmentManager?.popBackStack()
        }
    }

    fun closeFragment() {
        CtripFragmentExchangeController.removeFragment(fragmentManager, this)
    }

    override fun dismissProgress() {
        // Skipped when the manager is missing or destroyed. Exceptions from dismissing are
        // swallowed, so the loading flag below is still reset.
        if (fragmentManager != null && fragmentManager?.isDestroyed == false) {
            fragmentManager?.let {
                try {
                    dismissCustomLoading(fragmentManager)
                } catch (e: Exception) {
                }
            }
        }
        mRootView?.setLoading(false)
        loading = false
        handleKeyboardEnabled()
    }

    override fun showProgress() {
        if (fragmentManager != null && fragmentManager?.isDestroyed == false) {
            fragmentManager?.let {
                // The loading text is taken from the input view.
                showCustomLoading(fragmentManager, mPasswordInputView?.getLoadingText())
            }
        }
        mRootView?.setLoading(true)
        loading = true
        handleKeyboardEnabled()
    }

    /**
     * The keyboard is enabled exactly when no loading is showing; both progress methods call this
     * after updating the flag.
     */
    private fun handleKeyboardEnabled() {
        mPasswordInputView?.setKeyBoardEnabled(!loading)
    }

    fun hideKeyBoard() {
        mPasswordInputView?.hideKeyboard()
    }

    override fun getContentHeight(): Int {
        return contentHeight
    }

    /**
     * Callers pass one key for each page type, and only the key matching mType is logged. An mType
     * outside the three constants logs nothing.
     */
    private fun logTraceInfo(verifyPwd: String, setPwd: String, resetPwd: String) {
        when (mType) {
            VERIFY_PASSWORD -> {
                PayLogUtil.logTrace(verifyPwd, mIPayPasswordCallback?.logInfo())
            }
            SET_PASSWORD -> {
                PayLogUtil.logTrace(setPwd, mIPayPasswordCallback?.logInfo())
            }
            SET_PASSWORD_REPEAT -> {
                PayLogUtil.logTrace(resetPwd, mIPayPasswordCallback?.logInfo())
            }
        }
    }

}
