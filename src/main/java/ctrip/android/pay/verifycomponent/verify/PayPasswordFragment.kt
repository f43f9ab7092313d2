/*
 * Shows a payment password screen for verifying, setting or re-entering a password, either
 * half-screen or full-page, around a supplied PasswordInputView, and reports to an
 * IPayPasswordCallback. The fields are filled by newInstance before the fragment is attached,
 * because initData, initView and initContentView read them. A completed password goes from the
 * input view's completion callback to submit, and the bottom button goes to forgetPasswordPage.
 * The loading flag, set by showProgress and dismissProgress, decides whether the keyboard accepts
 * input. That state is applied again on resume and when the fragment is shown after being hidden.
 */
package ctrip.android.pay.verifycomponent.verify

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.risk.verify.pwd.IPayContentCallback
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.widget.PasswordInputView

/**
 * @Description: 验证密码
 */
class PayPasswordFragment : PayBaseHalfScreenFragment(), LoadingProgressListener {
    private var mIPayPasswordCallback: IPayPasswordCallback? = null
    private var mTitle: String? = null
    /**
     * Holds VERIFY_PASSWORD, SET_PASSWORD or SET_PASSWORD_REPEAT, and selects the page log name,
     * the trace keys, and when the keyboard is hidden or the input cleared.
     */
    private var mType: Int = 0
    private var isHome = false
    private var keyboardTitle : String? = null
    private var mPasswordInputView: PasswordInputView? = null
    /**
     * When true, initData sets uiType to FULL_PAGE, which moves the title into the input view and
     * uses the grey background.
     */
    private var isFullScreen = false
    /**
     * True from showProgress until dismissProgress; handleKeyboardEnabled disables the keyboard
     * while it is set.
     */
    private var loading: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        super.onViewCreated(view, savedInstanceState)
        // Tells the callback the page is up only once the view hierarchy exists.
        mIPayPasswordCallback?.showFragment()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Must run before initView, which branches on uiType.
        if (isFullScreen) {
            uiType = "FULL_PAGE"
        }
        // Any other mType value logs no page.
        when(mType) {
            VERIFY_PASSWORD -> {
                //验证密码打点
                PayLogUtil.logPage("pay_verify_pay_pwd", mIPayPasswordCallback?.logInfo(), ViewUtil.findPageviewIdentify(this))
            }
            SET_PASSWORD -> {
                //设置密码打点
                PayLogUtil.logPage("PWDINPUT", mIPayPasswordCallback?.logInfo(), ViewUtil.findPageviewIdentify(this))
            }
            SET_PASSWORD_REPEAT -> {
                //重复设置密码打点
                PayLogUtil.logPage("PWDREINPUT", mIPayPasswordCallback?.logInfo(), ViewUtil.findPageviewIdentify(this))
            }
        }
    }

    override fun initView() {
        // FLAG_SECURE keeps the window out of screenshots and screen recordings while the password
        // is entered.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // The title appears in exactly one place: the title bar when half-screen, or the input
        // view when full-page.
        if (isFullScreen) {
            mRootView?.titleView?.setTitle("")
            mPasswordInputView?.setFullPageTitle(mTitle as? CharSequence ?: "")
        } else {
            mRootView?.titleView?.setTitle(mTitle as? CharSequence ?: "")
            mPasswordInputView?.setFullPageTitle("")
        }
        mPasswordInputView?.setkeyBoardTitle(keyboardTitle)
        mRootView?.titleView?.setLineVisibility(View.GONE)
        mRootView?.titleView?.setCustomViewClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // In verify mode the trace key is empty; the other two modes log their own skip
                // keys.
                logTraceInfo("", "c_pay_pwdinput_firstenter_skip",
                        "c_pay_pwdinput_secondenter_skip")
                showCloseAlert()
            }

        })
        // Example: with isHome false, verify mode and half-screen, this shows close and hides
        // back, but constructBackView then reverses that, so a home verify page keeps only close.
        if ((isHome || mType == VERIFY_PASSWORD) && uiType != "FULL_PAGE") {
            mRootView?.titleView?.backSvgShow = View.GONE
            mRootView?.titleView?.closeSvgVisibility = View.VISIBLE
        } else {
            mRootView?.titleView?.backSvgShow = View.VISIBLE
            mRootView?.titleView?.closeSvgVisibility = View.GONE
        }
        // Must follow the block above so its verify-mode back button wins.
        constructBackView()
        // The BACK_CLICKABLE argument overrides both earlier choices; back then pops the fragment
        // back stack instead of calling goBack.
        if(arguments?.getBoolean(BACK_CLICKABLE,false) == true){
            mRootView?.titleView?.backSvgShow = View.VISIBLE
            mRootView?.titleView?.setBackSvgClickListener(View.OnClickListener {
                fragmentManager?.popBackStack()
            })
            mRootView?.titleView?.closeSvgVisibility = View.INVISIBLE
        }
        if (uiType == "FULL_PAGE") {
            payRootView?.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_F8F8F8))
        } else {
            payRootView?.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_white))
        }

    }

    /**
     * Applies only to verification not started from home.
     */
    private fun constructBackView() {
        if (!isHome && mType == VERIFY_PASSWORD) {
            mRootView?.titleView?.backSvgShow = View.VISIBLE
            mRootView?.titleView?.setBackSvgClickListener(View.OnClickListener {
                goBack()
            })
            mRootView?.titleView?.closeSvgVisibility = View.INVISIBLE
        }
    }

    /**
     * Installed from onResume unless mIsRetainAlert is set; home pages show the cancel flow and
     * the others act like the back key.
     */
    private fun setCloseIconClick(){
        mRootView?.titleView?.setCloseSvgClickListener(View.OnClickListener {
            if (isHome) {//管理密码页面弹取消支付
                showCloseAlert()
            } else {
                clickKeyBack()
            }
        })
    }

    private fun showCloseAlert() {
        clickCloseIcon()
    }

    /**
     * click back key for fragment
     */
    override fun clickKeyBack() {
        // This trace key is logged only in SET_PASSWORD_REPEAT mode.
        logTraceInfo("", "", "c_pay_pwdinput_secondenter_back")
        mIPayPasswordCallback?.backPressed()
        // A full-page home screen also fires the input view's own back listener.
        if (isHome && isFullScreen) {
            mPasswordInputView?.mBackClickListener?.callBack()
        }
        super.clickKeyBack()
    }

    override fun initContentView(): View {
        initListener()
        // The input view normally comes from newInstance; if it is absent, one is built with the
        // themed primary color and the host activity is finished.
        if (mPasswordInputView == null) {
            activity?.let {
                mPasswordInputView = PasswordInputView(it, primaryColor = CodeBasedThemeHelper.verifyPasswordPrimary)
                it.finish()
            }
        }
        return mPasswordInputView as View
    }

    private fun initListener() {
        mPasswordInputView?.setLoadingListener(this)
        mPasswordInputView?.setPasswordCompleteCallback(object : IPayContentCallback {
            override fun onCallback(content: String) {
                PayLogUtil.payLogDevTrace("o_pay_password_view_submit")
                mIPayPasswordCallback?.submit(content, false)
            }
        })
        //点击底部按钮
        mPasswordInputView?.setOnClickBottomButton(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                logTraceInfo("c_pay_forget_password", "", "")
                mIPayPasswordCallback?.forgetPasswordPage()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (isHidden == false) {
            // The keyboard enabled state is applied again because loading may still be true after
            // the user went back, closed the page or left the app during loading.
            mPasswordInputView!!.showKeyboard()
            //加载的时候，点击返回，关闭，切后台再进来再显示键盘，不触发键盘的时候loading要变为false，界面才能显示可见，才能置为可点击
            handleKeyboardEnabled()
        }
        if (!mIsRetainAlert) {
            setCloseIconClick()
        }
    }

    override fun onHiddenChanged(isHidden: Boolean) {
        if (mPasswordInputView != null){
            PayLogUtil.payLogDevTrace("o_pay_password_page_hidden", isHidden.toString())
            if (!isHidden) {
                // Set and repeat modes clear partial input when shown again; verify mode keeps it.
                if (mType != VERIFY_PASSWORD) {
                    mPasswordInputView!!.clearPassword()
                }
                mPasswordInputView!!.showKeyboard()
                //返回重新显示的时候，需要更改loading状态
                handleKeyboardEnabled()
            } else {
                //不显示的时候隐藏键盘，出现别的页面，取消页面都不能显示密码输入框
                if (isHidden && (mType == VERIFY_PASSWORD || mType == SET_PASSWORD_REPEAT)) {
                    mPasswordInputView!!.hideKeyboard()
                }
            }
        }
        super.onHiddenChanged(isHidden)
    }

    override fun clickCloseIcon() {
        // The input view's back listener, when present, replaces the closeView callback.
        if (mPasswordInputView?.mBackClickListener != null) {
            mPasswordInputView?.mBackClickListener?.callBack()
        } else {
            mIPayPasswordCallback?.closeView()
        }
        super.clickCloseIcon()
    }

    override fun removeAllFragment() {
        super.removeAllFragment()
        // The callback hears closeView only after the base class has removed the fragments.
        mIPayPasswordCallback?.closeView()
    }

    override fun onStop() {
        // 0 is VERIFY_PASSWORD, so this covers verification and every home page.
        if (mType == 0 || isHome) {
            mPasswordInputView?.hideKeyboard()
        }
        super.onStop()
    }

    override fun onDestroyView() {
        if (mType == 0 || isHome) {
            mPasswordInputView?.hideKeyboard()
        }
        super.onDestroyView()
    }

    override fun dismissProgress() {
        try {
            // The loading dialog is touched only while the fragment manager exists and is not
            // destroyed.
            if (fragmentManager != null) {
                if (fragmentManager?.isDestroyed == false) {
                    PayCustomDialogUtil.dismissCustomLoading(fragmentManager)
                }
            }
        } catch (e : Exception) {}
        // Clearing loading re-enables the keyboard through handleKeyboardEnabled.
        mRootView?.setLoading(false)
        loading = false
        //这里loading改变，可能分为：
        //                       从界面返回来
        //                       切后台切前台进来
        handleKeyboardEnabled()
    }

    override fun showProgress() {
        if (fragmentManager != null) {
            if (fragmentManager?.isDestroyed == false) {
                // The dialog text comes from the input view.
                PayCustomDialogUtil.showCustomLoading(fragmentManager, mPasswordInputView?.getLoadingText())
            }
        }
        mRootView?.setLoading(true)
        loading = true
        handleKeyboardEnabled()
    }



    private fun handleKeyboardEnabled() {
        // The keyboard is enabled exactly when no loading is in progress.
        mPasswordInputView?.setKeyBoardEnabled(!loading)
    }

    /**
     * Takes one key per mode and logs only the one that matches mType; other values log nothing.
     */
    private fun logTraceInfo(verifyKey: String, setPasswordKey: String, setPasswordRepeatKey: String) {
        when(mType) {
            VERIFY_PASSWORD -> {
                //验证密码打点
                PayLogUtil.logTrace(verifyKey, mIPayPasswordCallback?.logInfo())
            }
            SET_PASSWORD -> {
                //设置密码打点
                PayLogUtil.logTrace(setPasswordKey, mIPayPasswordCallback?.logInfo())
            }
            SET_PASSWORD_REPEAT -> {
                //重复设置密码打点
                PayLogUtil.logTrace(setPasswordRepeatKey, mIPayPasswordCallback?.logInfo())
            }
        }
    }

    /**
     * Computed once at construction as 72% of screen height, so a 2000 px screen gives 1440.
     */
    private val contentHeight = (ViewUtil.getScreenHeight() * 0.72).toInt()
    override fun getContentHeight(): Int {
        return contentHeight
    }

    companion object {
        const val VERIFY_PASSWORD = 0 //验证密码
        const val SET_PASSWORD = 1 //设置密码
        const val SET_PASSWORD_REPEAT = 2 //重复设置密码
        /**
         * @param isHome 主页面过来
         */
        fun newInstance(isHome: Boolean, title: String = PayResourcesUtil.getString(R.string.pay_password_title), passwordInputView: PasswordInputView, ipayPasswordCallback: IPayPasswordCallback, type: Int = 0, isFullScreen: Boolean = false, keyboardTitle : String? = null): PayPasswordFragment {
            val payPasswordFragment = PayPasswordFragment()
            payPasswordFragment.mTitle = title
            payPasswordFragment.mPasswordInputView = passwordInputView
            payPasswordFragment.mIPayPasswordCallback = ipayPasswordCallback
            payPasswordFragment.isHome = isHome
            payPasswordFragment.mType = type
            payPasswordFragment.isFullScreen = isFullScreen
            payPasswordFragment.keyboardTitle = keyboardTitle
            return payPasswordFragment
        }

        /**
         * Argument key read in initView; when true, it forces a back button that pops the back
         * stack.
         */
        const val BACK_CLICKABLE = "BACK_CLICKABLE"
    }
}
