/*
 * Shows a half-screen verification step built on SecondaryVerifyInputView, in one of three modes:
 * phone entry, SMS code or SMS risk code. newInstance sets the presenter, mode and keyboard flag,
 * and onViewCreated attaches the presenter, which onDestroyView detaches. The presenter's loading
 * calls (smsLoading, modifyPhoneLoading, commonLoading, showProgress, dismissProgress) all go
 * through theSameOnLoading, which records mLoading, updates the root view and re-enables or
 * disables the number keyboard. The keyboard flag sets the content height, and it decides whether
 * close, back and remove wait 300 ms after hiding the keyboard. Posted keyboard re-shows are
 * skipped once willClose is set.
 */
package ctrip.android.pay.business.risk.verify.sms

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import ctrip.android.pay.business.R
import ctrip.android.pay.business.anim.FullRotateActor
import ctrip.android.pay.business.bankcard.fragment.PayBaseInputHalfFragment
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardEditText
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.fragment.view.PayHalfScreenView
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.foundation.imm.CtripInputMethodManager
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * 安全验证中间层，包含手机输入、输入短信验证码、输入短信风控验证码
 */
class RichVerifyHalfFragment : PayBaseInputHalfFragment(), IMultiVerifyView, LoadingProgressListener {
    /**
     * Set only by newInstance; when null, attach and detach in the view lifecycle do nothing.
     */
    private var mPresenter: CommonPresenter<IMultiVerifyView>? = null
    private var mCallback: RichVerificationCallback? = null
    /**
     * Assigned in initContentView; any method reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContentView: SecondaryVerifyInputView
    /**
     * Passed to SecondaryVerifyInputView; when false, this fragment itself keeps re-showing the
     * keyboard and toggling PayNumberKeyboardEditText on lifecycle and loading changes.
     */
    private var keyboard: Boolean = false
    /**
     * Holds one of the INPUT_STYLE_* constants; the default 0 matches none, so
     * constructRichVerifyView changes nothing and getTagName falls back to super.
     */
    private var mType = 0
    /**
     * Last loading state, re-applied in onResume and onHiddenChanged so the number keyboard stays
     * disabled while a request is running.
     */
    private var mLoading = false
    private val mSmsActor = FullRotateActor()

    /**
     * Both SMS modes use the SMS_CODE input style, so the risk mode differs only by its tag name;
     * phone mode hides the OK button, statement, lost-SMS text and the SMS view's parent.
     */
    private fun constructRichVerifyView() {
        if (mType == INPUT_STYLE_SMS_CODE || mType == INPUT_STYLE_SMS_RISK_CODE) {
            mContentView.setInputStyle(INPUT_STYLE_SMS_CODE)
            val content = mContentView.tvStatement?.parent as? View
            // Gives the statement's parent a minimum height of 48 dp, converted to pixels.
            content?.minimumHeight = PayViewUtil.dip2Pixel(48)
            mContentView.tvOk?.visibility = View.VISIBLE
            mContentView.setOnInputChangedListener(object: SecondaryVerifyInputView.OnInputChangedListener {
                override fun onChanged(finished: Boolean, input: String?) {
                    // The OK button carries the current input in its tag and is enabled only once
                    // the view reports the input as finished.
                    getContentView()?.tvOk?.tag = input
                    getContentView()?.tvOk?.isEnabled = finished
                }
            })
        } else if (mType == INPUT_STYLE_PHONE) {
            mContentView.tvOk?.visibility = View.GONE
            mContentView.setInputStyle(INPUT_STYLE_PHONE)
            mContentView.tvStatement?.visibility = View.GONE
            mContentView.payTvLossSms?.visibility = View.GONE
            mContentView.flSmsView?.parent?.apply {
                (this as ViewGroup).visibility = View.GONE
            }
        }
    }

    override fun initView() {
        if (keyboard) PayLogUtil.payLogDevTrace("o_pay_keyboard_b")
        else PayLogUtil.payLogDevTrace("o_pay_keyboard_a")

        // Posting the keyboard show defers it until the view is laid out; willClose is checked at
        // run time, not at post time.
        mRootView?.bottomView?.visibility = View.GONE
        mContentView.post {
            if (!willClose) mContentView.showKeyboard()
        }
        mSmsActor.setRotateSvg(
            R.raw.pay_take_spend_stage_loading,
            Color.parseColor("#FF999999"))
        // The rotating loading graphic lives in flSmsView, and smsLoading starts and ends it.
        mSmsActor.attach(mContentView.flSmsView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        constructRichVerifyView()
        mPresenter?.attachView(this)
        // Without the keyboard flag, a second show attempt follows 1000 ms later, again skipped if
        // willClose has been set by then.
        if (!keyboard) {
            mContentView.postDelayed({
                if (!willClose) {
                    mContentView.showKeyboard()
                }
            }, 1000)
        }
    }

    override fun initContentView(): View {
        // context!! throws if the fragment is not attached when the base class asks for content.
        mContentView = SecondaryVerifyInputView(context!!, keyboard = keyboard)
        return mContentView
    }

    override fun getContentHeight(): Int {
        // With the keyboard flag, the height comes from the activity's maximum half-screen content
        // height; otherwise it is a fixed 450 dp.
        return if (keyboard) PayUIUtils.calculateHalfScreenViewHeight(PayUIUtils.getHalfScreenContentViewMaxHeight(activity as Activity?)) else ViewUtil.dp2px(450f)
    }

    override fun getTagName(): String {
        return when (mType) {
            INPUT_STYLE_PHONE -> TAG_PHONE_PAGE
            INPUT_STYLE_SMS_CODE -> TAG_SMS_PAGE
            INPUT_STYLE_SMS_RISK_CODE -> TAG_SMS_RISK_PAGE
            else -> super.getTagName()
        }
    }

    override fun getContentView(): SecondaryVerifyInputView {
        return mContentView
    }

    override fun getRootView(): PayHalfScreenView? {
        return mRootView
    }

    fun getPresenter(): CommonPresenter<*>? {
        return mPresenter
    }

    fun setCallback(callback: RichVerificationCallback?) {
        mCallback = callback
    }

    override fun smsLoading(loading: Boolean) {
        theSameOnLoading(loading)
        if (loading) {
            mSmsActor.start()
            // While fetching, the remind text shows the fetching string, and it is cleared when
            // loading ends.
            mContentView.tvRemind.text = getString(R.string.pay_foundation_fetching)
        } else {
            mSmsActor.end()
            mContentView.tvRemind.text = ""
        }
    }

    override fun modifyPhoneLoading(loading: Boolean) {
        theSameOnLoading(loading)
    }

    override fun commonLoading(loading: Boolean) {
        theSameOnLoading(loading)
        // During verification the SMS view is hidden and the remind text shows the verifying
        // string; both are restored when loading ends.
        mContentView.flSmsView.visibility = if (loading) {
            View.GONE
        } else {
            View.VISIBLE
        }
        mContentView.tvRemind.text = if (loading) getString(R.string.pay_foundation_verifying) else ""
    }

    /**
     * Shared by every loading path; the keyboard is re-shown on each state change and made inert
     * while loading is true.
     */
    private fun theSameOnLoading(loading: Boolean) {
        mLoading = loading
        mRootView?.let {
            it.setLoading(loading)
        }
        if (!keyboard) {
            mContentView.post {
                if (!willClose) {
                    mContentView.showKeyboard()
                    (mContentView.inputAgency as? PayNumberKeyboardEditText)?.setKeyBoardEnable(!loading)
                }
            }
        }
    }

    override fun callback(): RichVerificationCallback? {
        return mCallback
    }

    /**
     * With the keyboard flag, the callback fires before super after a 300 ms delay for the
     * keyboard to hide; otherwise super runs first and the callback follows at once.
     */
    override fun clickCloseIcon() {
        if (keyboard) {
            mContentView.hideKeyboard()
            mContentView.postDelayed({
                ThreadUtils.runOnUiThread {
                    mCallback?.onResult(1)
                    super.clickCloseIcon()
                }
            }, 300)
        } else {
            super.clickCloseIcon()
            mCallback?.onResult(1)
        }
    }

    var willClose = false

    override fun clickKeyBack() {
        if (keyboard) {
            mContentView.hideKeyboard()
            mContentView.postDelayed({
                ThreadUtils.runOnUiThread {
                    mCallback?.onResult(1)
                    super.clickKeyBack()
                }
            }, 300)
        } else {
            super.clickKeyBack()
            mCallback?.onResult(1)
        }
    }

    /**
     * goBack true removes only this fragment; false takes the base close path, which here fires no
     * onResult callback.
     */
    override fun remove(goBack: Boolean) {
        mContentView.hideKeyboard()
        if (keyboard) {
            mContentView.postDelayed({
                if (goBack) {
                    PayHalfFragmentUtil.removeFragment(getFragmentManager(), this@RichVerifyHalfFragment)
                } else {
                    super.clickCloseIcon()
                }
            }, 300)
        } else {
            if (goBack) {
                PayHalfFragmentUtil.removeFragment(getFragmentManager(), this@RichVerifyHalfFragment)
            } else {
                super.clickCloseIcon()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mContentView.post {
            // Skips the keyboard re-show when the fragment is resumed while hidden.
            if (isHidden) return@post
            if (!keyboard) {
                mContentView.post {
                    if (!willClose) {
                        mContentView.showKeyboard()
                        (mContentView.inputAgency as? PayNumberKeyboardEditText)?.setKeyBoardEnable(!mLoading)
                    }
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mContentView.post {
                if (!willClose) mContentView.showKeyboard()
            }
            // The keyboard enable state is applied at once, while the keyboard show itself is
            // posted.
            if (!keyboard) (mContentView.inputAgency as? PayNumberKeyboardEditText)?.setKeyBoardEnable(!mLoading)
        } else {
            mContentView.post {
                // When hidden, the keyboard is hidden after the current frame, whatever the mode.
                mContentView.hideKeyboard()
            }
        }
    }

    override fun onDestroyView() {
        // Phone mode does not hide the keyboard here; the posted block below still clears focus if
        // it sits inside a SecondaryVerifyInputView.
        if (mType != INPUT_STYLE_PHONE) {
            mContentView.hideKeyboard()
        }
        super.onDestroyView()
        // Runs after the view is torn down and clears the activity's current focus only when that
        // focus's parent is a SecondaryVerifyInputView.
        ThreadUtils.post {
            activity?.let {
                it.currentFocus?.let { foc ->
                    if (foc.parent is SecondaryVerifyInputView) {
                        foc.clearFocus()
                        CtripInputMethodManager.hideSoftInput(it)
                    }
                }
            }
        }
        mPresenter?.detachView()
    }

    /**
     * showProgress and dismissProgress map onto commonLoading, so they also toggle the SMS view
     * and the verifying text.
     */
    override fun dismissProgress() {
        commonLoading(false)
    }

    override fun showProgress() {
        commonLoading(true)
    }

    override fun getFragment(): RichVerifyHalfFragment {
        return this@RichVerifyHalfFragment
    }

    companion object {
        const val INPUT_STYLE_PHONE = 1
        const val INPUT_STYLE_SMS_CODE = 2
        const val INPUT_STYLE_SMS_RISK_CODE = 3

        /**
         * getTagName returns these tags, one for each input style.
         */
        const val TAG_PHONE_PAGE = "ctrip.android.pay.business.risk.verify.sms.RichVerifyHalfFragment.phone"
        const val TAG_SMS_PAGE = "ctrip.android.pay.business.risk.verify.sms.RichVerifyHalfFragment.sms"
        const val TAG_SMS_RISK_PAGE = "ctrip.android.pay.business.risk.verify.sms.RichVerifyHalfFragment.riscksms"
        /**
         * @param keyboard 是否弹键盘
         */
        @JvmStatic
        fun newInstance(presenter: CommonPresenter<IMultiVerifyView>?, viewType: Int, keyboard: Boolean = false): RichVerifyHalfFragment {
            // Fields are set directly on the new instance; the keyboard flag defaults to false.
            val fragment = RichVerifyHalfFragment()
            fragment.mPresenter = presenter
            fragment.mType = viewType
            fragment.keyboard = keyboard
            return fragment
        }
    }
}
