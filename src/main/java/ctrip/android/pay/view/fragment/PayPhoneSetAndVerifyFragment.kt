/*
 * Runs one screen that either takes a phone number or takes the SMS code sent to it; newInstant
 * picks the mode through mType. initPresenter chooses PhoneVerifyPresenter only in verify mode
 * with a stored phone, and PhoneSetPresenter otherwise. initContentView builds the input layout.
 * After layout, the presenter receives that view, the bottom button gets its validation, and the
 * SMS fetch either fires or resumes a countdown. showProgress and dismissProgress drive the button
 * spinner, the root loading state and keyboard enabling. Phone, changed flag and callback sit in
 * the companion object, so every instance reads and writes the same values.
 */
package ctrip.android.pay.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import ctrip.android.pay.R
import ctrip.android.pay.business.anim.RightRotateActor
import ctrip.android.pay.business.anim.RotateActor
import ctrip.android.pay.business.cachebean.PayBaseCacheBean
import ctrip.android.pay.business.password.PaySetErrorListener
import ctrip.android.pay.business.utils.CardInforUtil
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.presenter.IPhoneSetAndVerifyPresenter
import ctrip.android.pay.presenter.IPhoneSetPresenter
import ctrip.android.pay.presenter.PhoneSetPresenter
import ctrip.android.pay.presenter.PhoneVerifyPresenter
import ctrip.android.pay.view.commonview.VerifyInputLayout
import ctrip.android.pay.view.listener.PaySetPhoneListener
import ctrip.android.pay.view.utils.keyboardCoveredWithContent

class PayPhoneSetAndVerifyFragment() : PaymentBaseFragment(), LoadingProgressListener, PaySetErrorListener {

    private val btmActor = RotateActor()
    /**
     * Spins on the SMS fetch view and is driven by the listener passed to PhoneVerifyPresenter;
     * btmActor on the bottom button is driven by this fragment's own progress methods.
     */
    private val smsActor: RotateActor = RightRotateActor()
    private var verifyLayout: VerifyInputLayout? = null
    private var mPhoneRegularExpression: String = ""
    /**
     * Only newInstant changes this, so an instance built with the plain constructor acts as
     * set-phone.
     */
    private var mType = SET_PHONE
    /**
     * Zero means request a new SMS once the layout is posted; any other value resumes the
     * countdown from that value.
     */
    private var startTime = 0
    /**
     * Mirrors showProgress and dismissProgress so handleKeyboardEnabled can disable typing while a
     * request runs.
     */
    private var loading = false
    private var mPresenter: IPhoneSetAndVerifyPresenter? = null
    private var mLogTraceViewModel: LogTraceViewModel? = null
    private val handler = Handler()
    /**
     * Posted after an error is shown; it hides the keyboard when keyboardCoveredWithContent
     * reports the bottom button covered, using height 0 if there is no layout.
     */
    internal val runnable = Runnable {
        if (keyboardCoveredWithContent(mRootView?.bottomView as View,
                        mRootView as ViewGroup,
                        verifyLayout?.keyboardHeight ?: 0)) {
            verifyLayout?.hideKeyboard()
        }
    }


    override fun initData(savedInstanceState: Bundle?) {
        mLogTraceViewModel = LogTraceUtil.getLogTraceViewModel(mPaymentCacheBean as PayBaseCacheBean?)
        smsActor.setRotateSvg(R.raw.pay_front_icon_loading, Color.parseColor("#FF999999"))
    }

    override fun initPresenter() {
            // Verification needs a known number: with mPhone empty, even VERIFY_PHONT falls back
            // to PhoneSetPresenter.
            mPresenter = if (mType == VERIFY_PHONT && !TextUtils.isEmpty(mPhone)) {
            PhoneVerifyPresenter(this, this, mLogTraceViewModel, object : LoadingProgressListener{
               override fun showProgress() {
                   smsActor.start()
               }
               override fun dismissProgress() {
                   smsActor.end()
               }
           }, this)
        } else {
            PhoneSetPresenter(this)
        }
    }

    override fun initParams() {
        super.initParams()
        mIsRetainAlert = true
        mDialogContextResId = R.string.pay_password_pay_set_alert_text
        mPositiveTxtResId = R.string.pay_keep_on_opening
        mBottomTopMarginDPId = R.dimen.DP_5
    }

    override fun initView() {
        mRootView?.bottomViewActor = btmActor
        mRootView?.bottomView?.setTextView(if (mType == SET_PHONE)  PayResourcesUtil.getString(R.string.payV2_go_to_next) else PayResourcesUtil.getString(R.string.payV2_scan_confirm))
        smsActor.attach(verifyLayout?.smsFetchView)
        mRootView?.titleView?.setTitle(if (mType == SET_PHONE) PayResourcesUtil.getString(R.string.pay_bind_your_phone) else  PayResourcesUtil.getString(R.string.pay_input_verify_code))
        // Insets the bottom button by 50dp on each side; the params are assigned back so the view
        // applies the new margins.
        mRootView?.bottomView?.let {
            (it.layoutParams as ViewGroup.MarginLayoutParams).let { layoutParams->
                layoutParams.leftMargin = ViewUtil.dp2px(50f)
                layoutParams.rightMargin = ViewUtil.dp2px(50f)
                it.layoutParams = layoutParams
            }
        }
         if (mType == SET_PHONE) PayLogUtil.payLogAction("pay_pwd_guide_nophone",mLogTraceViewModel) else PayLogUtil.payLogAction("pay_pwd_guide_nophone_sms",mLogTraceViewModel)
        // setBottomView is reached only when the presenter implements IPhoneSetPresenter.
        if (mPresenter is IPhoneSetPresenter) (mPresenter as IPhoneSetPresenter).setBottomView(mRootView?.bottomView)
    }

    override fun clickCloseIcon() {
        super.clickCloseIcon()
         if (mType == SET_PHONE) PayLogUtil.payLogAction("c_pay_pwd_guide_nophone_skip",mLogTraceViewModel) else PayLogUtil.payLogAction("c_pay_pwd_guide_nophone_sms_skip",mLogTraceViewModel)
    }

    override fun initContentView(): View {
        verifyLayout = VerifyInputLayout(context!!)
        // Runs after the layout is attached, so the presenter gets its view before the click
        // listener exists and before the SMS fetch is clicked.
        verifyLayout?.post {
            if (verifyLayout != null) mPresenter?.setIView(verifyLayout!!)
            mRootView?.bottomView?.setBottomClickListener(View.OnClickListener {
                if (mType == SET_PHONE) {
                    // Spaces are stripped before the check, so "123 4567" is validated and stored
                    // as "1234567"; an errorInfoResId of -1 means the number passed.
                    val phone = verifyLayout?.inputEdit?.text?.toString()!!.replace(" ", "")
                    val info = CardInforUtil.checkPhoneNO(phone, mPhoneRegularExpression)
                    if (info.errorInfoResId != -1) {
                        verifyLayout?.setError(PayResourcesUtil.getString(info.errorInfoResId))
                    } else {
                        // Compared before mPhone is overwritten, so mIsChanged is true only when
                        // the submitted number differs from the stored one.
                        mIsChanged = mPhone != phone
                        mPhone = phone
                        mPresenter?.submit()
                    }
                } else {
                    // The code must be non-empty and at least 6 characters: "12345" gets
                    // pay_verify_code_error, while "123456" goes to submit.
                    if (verifyLayout?.inputEdit?.text?.toString()!!.isEmpty()) {
                        verifyLayout?.setError(PayResourcesUtil.getString(R.string.empty_verify_code))
                    } else if (verifyLayout?.inputEdit?.text?.toString()!!.length < 6) {
                        verifyLayout?.setError(PayResourcesUtil.getString(R.string.pay_verify_code_error))
                    } else {
                        mPresenter?.submit()
                    }
                }
            })
            if (startTime == 0) verifyLayout?.smsFetchView?.performClick() else {
                verifyLayout?.smsFetchView?.setCountdownTime(startTime)
                verifyLayout?.smsFetchView?.startCountdown(false)
            }
        }
        // The statement with the phone filled in appears only in verify mode with a stored number,
        // the same condition that selects PhoneVerifyPresenter.
        if (mType == VERIFY_PHONT && !TextUtils.isEmpty(mPhone)) verifyLayout?.setStatement(String.format(PayResourcesUtil.getString(R.string.payV2_risk_verify_phone_statement_phone_set), mPhone))
        return verifyLayout!!
    }

    /**
     * Resets everything showProgress set and turns the keyboard back on.
     */
    override fun dismissProgress() {
        btmActor.end()
        mRootView?.setLoading(false)
        loading = false
        handleKeyboardEnabled()
    }

    override fun showProgress() {
        btmActor.start()
        mRootView?.setLoading(true)
        loading = true
        handleKeyboardEnabled()
    }

    override fun clickKeyBack() {
        super.clickKeyBack()
        if (mType == SET_PHONE) {
            PayLogUtil.payLogAction("c_pay_pwd_guide_nophone_back",mLogTraceViewModel)
            mCallBack?.onCancel()
        } else PayLogUtil.payLogAction("c_pay_pwd_guide_nophone_sms_back",mLogTraceViewModel)
    }

    /**
     * Reapplies the keyboard state on return because a request may still be loading.
     */
    override fun onResume() {
        super.onResume()
        verifyLayout?.showKeyboard()
        handleKeyboardEnabled()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // The layout is null until initContentView has run, so the keyboard is shown only after
        // that and when the fragment becomes visible.
        if (verifyLayout != null && !hidden) {
            verifyLayout?.showKeyboard()
            handleKeyboardEnabled()
        }
        super.onHiddenChanged(hidden)
    }

    private fun handleKeyboardEnabled() {
        verifyLayout?.setKeyBoardEnabled(!loading)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a pending runnable so it cannot run against a destroyed view.
        handler.removeCallbacks(runnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The set-phone fragment owns the shared callback; release it when that flow ends, but
        // keep it across a configuration change, where the recreated screens still need it.
        if (mType == SET_PHONE && activity?.isChangingConfigurations != true) mCallBack = null
    }

    override fun showErrorMessage(error: String?) {
        // An empty error hides the keyboard; the covered check is posted so it runs after the
        // message has been set.
        if (TextUtils.isEmpty(error)) verifyLayout?.hideKeyboard()
        verifyLayout?.setError(error)
        handler.post(runnable)
    }

    companion object {
        /**
         * Shared by all instances, so the set screen's submitted phone is what the verify screen
         * reads.
         */
        var mPhone: String = ""
        //标记手机号是否发生变化
        var mIsChanged = false
        var mCallBack: PaySetPhoneListener? = null
        val SET_PHONE = 0
        val VERIFY_PHONT = 1

        fun newInstant(mType: Int = 0,
                       mPhoneRegularExpression: String,
                       callback: PaySetPhoneListener?,
                       startTime: Int = 0): PayPhoneSetAndVerifyFragment {
            val fragment = PayPhoneSetAndVerifyFragment()
            fragment.mType = mType
            fragment.mPhoneRegularExpression = mPhoneRegularExpression
            fragment.startTime = startTime
            // Only set mode with a non-null callback replaces the shared callback; other calls
            // keep whatever is already stored.
            if (mType == SET_PHONE && callback != null) mCallBack = callback
            return fragment
        }
    }
}
