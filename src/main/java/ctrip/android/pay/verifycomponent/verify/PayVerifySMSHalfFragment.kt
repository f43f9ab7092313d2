/*
 * Hosts a half-screen (or full-page) SMS verification step: it shows the masked phone number, a
 * send-code button with a loading spinner and countdown, and a code input, and forwards every
 * request, submission and "lost SMS" action to the IPayVerifySMSView supplied by newInstance.
 * newInstance puts the display flags into the arguments Bundle, which initData reads back;
 * initContentView and initView depend on those flags already being set. Each input change either
 * arms the confirm button (old mode) or submits the code once it is complete (new mode). The
 * shared mLoading and keyboard flags decide when the fragment's own number keypad is shown and
 * enabled across loading, resume and hide/show.
 */
package ctrip.android.pay.verifycomponent.verify

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.anim.FullRotateActor
import ctrip.android.pay.business.bankcard.fragment.PayBaseInputHalfFragment
import ctrip.android.pay.business.bankcard.utils.SoftHideKeyBoardUtil
import ctrip.android.pay.business.common.util.RiskCountdownClocks
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardEditText
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.risk.verify.sms.RichVerificationCallback
import ctrip.android.pay.business.risk.verify.sms.SmsButton
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.util.PayUtil
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.NetworkStateUtil

/**
 * 半屏短信验证码fragment。
 * isOldVerify为true时输入完成后点击确认按钮提交验证码；为false时输入完成自动提交。
 */
class PayVerifySMSHalfFragment : PayBaseInputHalfFragment(), LoadingProgressListener {
    /**
     * Defaults to true until initData overwrites it. It picks between submitting through the
     * confirm button and auto-submitting, and decides whether close or back reports result 1 to
     * mCallback.
     */
    private var isOldVerify = true
    private var phoneNo: String? = null
    private var countryCode: String? = null
    private var showPhoneNo: String? = null
    /**
     * Assigned only in initContentView; any member that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContentView: PaySMSVerifyInputView
    private var isFullView = false
    /**
     * When false, the fragment keeps showing its own keypad and enables or disables the
     * PayNumberKeyboardEditText itself; when true, newInstance clears SoftHideKeyBoardUtil
     * instead.
     */
    private var keyboard = false
    /** 是否开启降级 */
    private var degradeVerify = false
    /**
     * Holds the last value passed to theSameOnLoading, so onResume and onHiddenChanged can disable
     * the keypad again while a request is running.
     */
    private var mLoading = false
    private val mSmsActor = FullRotateActor()
    /**
     * logInfo and iSmsView are set directly by newInstance rather than through the Bundle, so a
     * fragment rebuilt by the system through its no-arg constructor has both as null.
     */
    private var logInfo: Map<String, Any?>? = null
    private var iSmsView: IPayVerifySMSView? = null

    /**
     * 加日志埋点
     */
    override fun initContentView(): View? {
        PayLogUtil.payLogDevTrace("pay_verify_sms_half_fragment")
        // context!! throws if the fragment is not attached when the view is built.
        mContentView = PaySMSVerifyInputView(context!!, null, 0, isOldVerify, isFullView, keyboard)
        // The statement is the "sending code to" resource text followed by the country code and
        // phone number formatted by PayUtil.
        mContentView.setNewStatement(PayResourcesUtil.getString(R.string.pay_verify_phone_number_with_sending_sms_code_3)  + PayUtil.showCountryCodeAndPhone(countryCode, showPhoneNo))
        return mContentView
    }

    override fun initView() {
        initTitleBar()
        // Posting defers showing the keyboard until the view has been attached and laid out.
        mContentView?.post {
            mContentView?.showKeyboard()
        }
        // The rotating SVG is attached to the SMS button here and is later started and stopped by
        // smsLoading.
        mSmsActor?.setRotateSvg(R.raw.pay_take_spend_stage_loading, Color.parseColor("#FF999999"));
        mSmsActor?.attach(mContentView?.flSmsView);
        // With no network only a toast is shown and loading is not started. The retrieve trace
        // fires only when the label equals the plain re-get text, which is not the case during a
        // countdown because the label then carries a seconds suffix.
        mContentView?.flSmsView?.setOnClickListener {
            if(!NetworkStateUtil.checkNetworkState()) {
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_network_not_available_sms))
            } else {
                mContentView?.flSmsView?.startLoading()
                if(mContentView?.flSmsView?.getText()?.equals(PayResourcesUtil.getString(R.string.pay_re_get_verify_code)) == true){
                    PayLogUtil.logTrace("c_pay_smscheck_retrieve", logInfo)
                }
            }
        }
        mContentView?.flSmsView?.setCallback(object : SmsButton.SmsSendCallback {
            override fun onStartLoading(button: SmsButton?) {
                iSmsView?.requestSMSCode();
            }

            override fun onCancel(button: SmsButton?) {
                cancel()
            }

            // A count of 0 is handled like a cancel; otherwise, for count 45, the label becomes
            // the re-get text followed by " 45s".
            override fun onCountdown(button: SmsButton?, count: Int) {
                if(count == 0) {
                    onCancel(button)
                } else {
                    mContentView?.flSmsView?.text = String.format(PayResourcesUtil.getString(R.string.pay_re_get_verify_code)+" %ss", count)
                }
            }

        })
        // Only old mode gets a confirm listener; the button's tag holds the latest input text,
        // stored there by onChanged in constructRichVerifyView.
        if (isOldVerify){
            mContentView?.tvOk?.setOnClickListener {
                iSmsView?.verifySMSCode(mContentView?.tvOk?.getTag() as? String);
            }
        }

        // Degrade mode only hides the lost-SMS link, and the click listener below is still
        // attached either way.
        if (degradeVerify){ mContentView.payLossSmsView?.visibility = View.GONE}
        mContentView.payLossSmsView?.setOnClickListener {
            PayLogUtil.payLogDevTrace("o_pay_click_loss_sms")
            iSmsView?.lossSmsCode()}
    }

    private fun initTitleBar() {
        mRootView?.titleView?.setLineVisibility(View.GONE)
        if (isFullView) {
            mRootView?.titleView?.setTitle("")
            mContentView?.setMessagerTitle(PayResourcesUtil.getString(R.string.pay_messager_title))
        } else {
            mRootView?.titleView?.setTitle(PayResourcesUtil.getString(R.string.pay_messager_title))
        }
    }

    /**
     * Each argument falls back to the field's current value, except degradeVerify, which falls
     * back to false.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        arguments?.let {
            phoneNo = it.getString("phoneNo", phoneNo)
            countryCode = it.getString("countryCode", countryCode)
            showPhoneNo = it.getString("showPhoneNo", showPhoneNo)
            isFullView = it.getBoolean("isFullView", isFullView)
            isOldVerify = it.getBoolean("isOldVerify", isOldVerify)
            keyboard = it.getBoolean("keyboard", keyboard)
            degradeVerify = it.getBoolean("degradeVerify", false)
        }
        mIsHaveBottom = false
        if(isFullView) uiType = "FULL_PAGE"
    }

    //    ************************************************************   public method   **************************************************

    fun cancel() {
        mContentView?.flSmsView?.setText(PayResourcesUtil.getString(R.string.pay_re_get_verify_code))
        smsLoading(false)
    }
    fun resetFlsms(){
        mContentView?.flSmsView?.setText(PayResourcesUtil.getString(R.string.pay_re_get_verify_code))
        mContentView?.flSmsView?.reset()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        constructRichVerifyView()
        // Outside keyboard mode the keypad is requested again after 1000 ms, in addition to the
        // post in initView.
        if (!keyboard) mContentView?.postDelayed({
            mContentView?.showKeyboard()
        }, 1000)
        // If a countdown from an earlier send for the same payment method is still running, it is
        // resumed and no new code is requested; otherwise sending starts automatically.
        if (!continueShowRiskCountdownNum()){
            if (!isOldVerify){
                PayLogUtil.logTrace("c_pay_smscheck_autosend", logInfo)
            }
            mContentView?.flSmsView?.startLoading()
        }
    }

    private fun continueShowRiskCountdownNum() : Boolean{
        val currentTime = System.currentTimeMillis()
        if (isSamePaymentMethod() && !RiskCountdownClocks.isFinished(currentTime)) {
            // The remaining time from RiskCountdownClocks is truncated to Int before the button
            // uses it as its countdown start.
            mContentView?.flSmsView?.startCountdown(RiskCountdownClocks.getRemainingTime(currentTime).toInt())
            return true
        }
        return false
    }

    /**
     * Returns false only when both tokens are non-empty and differ; in that case it also records
     * the new token. For example, with a last token "A" and a current token "B", it stores "B" and
     * returns false, so a fresh code is sent. An empty sourceToken returns true and changes
     * nothing.
     */
    private fun isSamePaymentMethod() : Boolean{
        val sourceToken = logInfo?.get("sourceToken")?.toString()
        val lastSourceToken = RiskCountdownClocks.getLastSourceToken()
        if (!TextUtils.isEmpty(sourceToken)){
            if (TextUtils.isEmpty(lastSourceToken)){
                RiskCountdownClocks.setLastSourceToken(sourceToken)
                PayLogUtil.payLogDevTrace("o_pay_first_send_sms", sourceToken)
            } else if(lastSourceToken == sourceToken) {
                PayLogUtil.payLogDevTrace("o_pay_same_payToken_method", sourceToken)
            }else {
                PayLogUtil.logDevTrace("o_pay_diff_payToken_method", hashMapOf("sourceToken" to sourceToken, "lastSourceToken" to lastSourceToken))
                RiskCountdownClocks.setLastSourceToken(sourceToken)
                return false;
            }
            return true;
        }
        return true;
    }

    private fun constructRichVerifyView() {
        mContentView?.setOnInputChangedListener(object : PaySMSVerifyInputView.OnInputChangedListener {
            override fun onChanged(finished: Boolean, text: String) {
                // In old mode every change updates the tag and the button's enabled state and
                // color; in new mode only a finished input calls verifySMSCode, once for each
                // change that reports finished.
                if (isOldVerify){
                    mContentView?.tvOk?.setTag(text)
                    mContentView?.tvOk?.isEnabled = finished;
                    mContentView?.tvOk?.setBackgroundColor(if (finished) CodeBasedThemeHelper.getVerifyPasswordPrimary() else PayResourcesUtil.getColor(R.color.color_d2d2d2))
                }else if (finished){
                    PayLogUtil.logTrace("c_pay_smscheck_autosubmit", logInfo)
                    iSmsView?.verifySMSCode(text)
                }
            }

        })
    }

    /**
     * Spinner plus the "fetching" reminder during a code request; clearing sets the reminder to an
     * empty string.
     */
    fun smsLoading(loading: Boolean) {
        theSameOnLoading(loading)
        if (loading) {
            mSmsActor.start()
            mContentView.tvRemind?.text = getString(R.string.pay_foundation_fetching)
        } else {
            mSmsActor.end()
            mContentView.tvRemind?.text = ""
        }
    }

    fun startCountdown() {
        mContentView.flSmsView?.startCountdown(true)
    }

    /**
     * Used by showProgress and dismissProgress while a code is being verified: it hides the SMS
     * button and shows the "verifying" reminder instead.
     */
    fun commonLoading(loading: Boolean) {
        theSameOnLoading(loading)
        mContentView.flSmsView?.visibility = if (loading) View.GONE else View.VISIBLE
        mContentView.tvRemind?.text = if (loading) getString(R.string.pay_foundation_verifying) else ""
    }

    /**
     * In own-keypad mode the keypad is re-shown and disabled while loading, so input cannot change
     * during a request.
     */
    private fun theSameOnLoading(loading: Boolean) {
        mLoading = loading
        mRootView?.isLoading = loading
        if (!keyboard) mContentView?.post {
            mContentView?.showKeyboard()
            val payNumberKeyboardEditText = mContentView?.inputAgency as? PayNumberKeyboardEditText
            payNumberKeyboardEditText?.setKeyBoardEnable(!loading)
        }
    }
    //    ************************************************************   override method   **************************************************

    override fun clickCloseIcon() {
        super.clickCloseIcon()
        mContentView?.hideKeyboard()
        if (isOldVerify) {
            // Result code 1 is sent only in old mode, after the base close handling.
            mCallback?.onResult(1);
        }
    }

    override fun clickKeyBack() {
        super.clickKeyBack()
        mContentView?.hideKeyboard()
        if (isOldVerify){
            mCallback?.onResult(1)
        }
        PayLogUtil.logTrace("c_pay_smscheck_back", logInfo)
    }

    /**
     * true removes this fragment through PayHalfFragmentUtil; false runs the base close path
     * directly, skipping the result-1 callback that the clickCloseIcon override adds.
     */
    fun remove(goBack: Boolean) {
        mContentView?.hideKeyboard()
        if (goBack) PayHalfFragmentUtil.removeFragment(fragmentManager, this) else
            super.clickCloseIcon()
    }

    override fun onResume() {
        super.onResume()
        PayLogUtil.payLogDevTrace("o_pay_smsverify_resume","topActiviti=" + FoundationContextHolder.getCurrentActivity())
        mContentView.post {
            // The post may run after the fragment has been hidden, so it returns early in that
            // case.
            if (isHidden) return@post
            if (!keyboard) {
                mContentView?.showKeyboard()
                val payNumberKeyboardEditText = mContentView.inputAgency as? PayNumberKeyboardEditText
                payNumberKeyboardEditText?.setKeyBoardEnable(!mLoading)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        PayLogUtil.payLogDevTrace("o_pay_smsverify_hidden", "isHidden=$hidden")
        // On show the keyboard is always displayed, but its enabled state is restored only in
        // own-keypad mode; hiding is posted so it runs after the current frame.
        if (!hidden) {
            mContentView.showKeyboard()
            if (!keyboard) {
                val payNumberKeyboardEditText = mContentView.inputAgency as? PayNumberKeyboardEditText
                payNumberKeyboardEditText?.setKeyBoardEnable(!mLoading)
            }
        } else {
            mContentView.post {
                mContentView.hideKeyboard()
            }
        }
    }

    override fun onDestroyView() {
        mContentView?.hideKeyboard()
        super.onDestroyView()
    }



    override fun dismissProgress() {
        commonLoading(false)
    }

    override fun showProgress() {
        commonLoading(true)
    }

    fun clearCode() {
        mContentView?.clearText();
    }
    //    ************************************************************   getter setter   **************************************************

    override fun getIsFullpager(): Boolean? {
        return isFullView
    }

    /**
     * Full-page mode uses the whole screen height; otherwise 72% of it, truncated, e.g. 2000 px
     * gives 1440.
     */
    override fun getContentHeight(): Int {
        var height = 0

        if (isFullView) {
            height = ViewUtil.getScreenHeight()
        } else {
            height = (ViewUtil.getScreenHeight() * 0.72).toInt()
        }


        return height
    }

    fun callback(): RichVerificationCallback? {
        return mCallback
    }

    fun setCallback(callback: RichVerificationCallback?) {
        mCallback = callback
    }

    /**
     * Not stored in the Bundle; it must be set through setCallback and is read by clickCloseIcon
     * and clickKeyBack.
     */
    private var mCallback: RichVerificationCallback? = null

    companion object {
        /**
         * A null degradeVerify is stored as false. Callers that pass keyboard = true also clear
         * SoftHideKeyBoardUtil state before the fragment is shown.
         */
        @JvmStatic
        fun newInstance(phoneNo: String?, iSmsView: IPayVerifySMSView?, isFullView: Boolean = false,
                        isOldVerify: Boolean, logInfo: Map<String, Any?>?,  keyboard: Boolean = false, countryCode:String?, showPhoneNo:String?,
                        degradeVerify:Boolean?): PayVerifySMSHalfFragment {
            val fragment = PayVerifySMSHalfFragment()
            fragment.arguments = Bundle().apply {
                putString("phoneNo", phoneNo)
                putBoolean("isFullView", isFullView)
                putBoolean("isOldVerify", isOldVerify)
                putBoolean("keyboard", keyboard)
                putString("countryCode", countryCode)
                putString("showPhoneNo", showPhoneNo)
                putBoolean("degradeVerify", degradeVerify?: false)
            }
            fragment.iSmsView = iSmsView
            fragment.logInfo = logInfo
            if (keyboard) SoftHideKeyBoardUtil.clear()
            return fragment
        }
    }
}
