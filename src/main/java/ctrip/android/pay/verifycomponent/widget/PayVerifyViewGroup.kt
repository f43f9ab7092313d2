/*
 * Runs a phone-number and SMS-code verification form and hands the results to callbacks set by the
 * host. The constructor inflates the layout, and initContentView then builds the phone and code
 * rows from a PaySetPasswordModel, adds them, and wires keyboards, text watchers and click
 * listeners. Tapping the code button checks the phone, records the phone and country code in the
 * model's phoneAndCodeMap and calls getVerCodeServer. Submit checks both fields, checks that phone
 * and country code still match that record, then calls onSubmit. The submit button is enabled only
 * while both fields hold non-blank text.
 */
package ctrip.android.pay.verifycomponent.widget

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.common.util.CountdownClocks
import ctrip.android.pay.business.component.PayEditText
import ctrip.android.pay.business.component.keyboard.PayInputMethodWrapper
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardEditText
import ctrip.android.pay.business.constant.PayErrorInfo
import ctrip.android.pay.business.utils.CardInforUtil
import ctrip.android.pay.business.view.PayEditInputView
import ctrip.android.pay.business.view.PaySMSInputView
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.model.PaySetPasswordModel
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.foundation.imm.CtripInputMethodManager
import java.util.concurrent.TimeUnit

/**
 * Until initContentView runs with a non-null model, phoneView and codeView stay null, and the
 * keyboard, timer and submit helpers below have nothing to act on.
 */
open class PayVerifyViewGroup : LinearLayout {

        private var topTextView: TextView? = null
        internal var phoneView: PayPhoneAndCodeInputView? = null
        internal var codeView: PayEditInputView? = null
        private var contentRoot: LinearLayout? = null
        private var submitView: TextView? = null
        private var payFullTitle: TextView? = null
        /**
         * Receives only the phone digits, not the country code, and only after the phone row's
         * check rule has passed.
         */
        var getVerCodeServer: ((String) -> Unit)? = null
        /**
         * Called with the current field values only after both check rules pass and the phone and
         * country code still match the snapshot taken when the code was requested.
         */
        var onSubmit: ((phone: String?, verCode: String?) -> Unit)? = null
        /**
         * Chooses between the custom number keyboard and the system input method in the show and
         * hide helpers. initContentView sets it to true.
         */
        private var usedCustomKeyboard: Boolean = false

        constructor(context: Context) : this(context, null)
        constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
        /**
         * Every constructor chain ends here, so the layout is inflated once per instance.
         */
        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
                initView()
        }

        /**
         * Inflates into this group and caches the title, content container, submit button and
         * full-page title. The input rows are created later.
         */
        private fun initView() {
                inflate(getContext(), R.layout.pay_verify_phone_or_sms_layout, this)
                topTextView = findViewById(R.id.pay_verify_title)
                contentRoot = findViewById(R.id.pay_verify_content)
                submitView = findViewById(R.id.pay_verify_submit)
                payFullTitle = findViewById(R.id.pay_fullpage_title)
        }

        /**
         * A null model returns at once, leaving only the inflated layout. Otherwise the rows are
         * built, laid out and wired, in that order.
         */
        fun initContentView(initModel: PaySetPasswordModel?) {
                if (initModel == null) {
                        return
                }
                phoneView = buildPhoneView(initModel)
                codeView = buildSMSView(initModel)
                // Only an explicit true takes the full-screen branch. A false or missing flag
                // hides the full-page title and aligns the top text to the start.
                if (initModel.initModel?.isFullScreen == true) {
                        payFullTitle?.visibility = View.VISIBLE
                        topTextView?.gravity = Gravity.CENTER
                        topTextView?.let {
                            PayViewUtil.setBottomMargin(it, PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_40))
                        }
                } else {
                        payFullTitle?.visibility = View.GONE
                        topTextView?.gravity = Gravity.START
                }
                // One LayoutParams instance is shared by both addView calls, so both rows get the
                // same top margin.
                val cutItmeLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                cutItmeLayoutParams.topMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_39dp)
                contentRoot?.addView(phoneView, cutItmeLayoutParams)
                contentRoot?.addView(codeView, cutItmeLayoutParams)
                //需要展示区号时，初始化区号选择区（v1）
                if (initModel.showCountryCode) {
                        phoneView?.run {
                                initView1()
                                // A blank country code in the model is shown as "86".
                                setCountryCode(ViewUtil.checkString(initModel.countryCode, "86"))
                                // Writes the picked code back into the model and re-runs the phone
                                // check, so the domestic or international rule follows the new
                                // code.
                                getCountryCodeListenet = {
                                        initModel.countryCode = it
                                        phoneView?.checkInputInfo()
                                }
                        }
                }
                // The keyboard mode is set on the edit texts before the watchers and click
                // listeners are attached.
                setCtripKeyboard(true)
                initCustomerWhenEnd(initModel)
        }

        /**
         * Treats "86", "+86", null or empty as domestic. For example, "+852" returns false, so
         * only the length limit applies to the number.
         */
        private fun isInternalPhone(code: String?): Boolean {
                return TextUtils.equals(code, "86") || TextUtils.equals(
                        code,
                        "+86"
                ) || TextUtils.isEmpty(code)
        }

        /**
         * The short hint is used only when the model is non-null and isFullScreen is explicitly
         * false. A null flag gives pay_phone_number. The result is null if the builder does not
         * return a PayPhoneAndCodeInputView.
         */
        private fun buildPhoneView(initModel: PaySetPasswordModel?): PayPhoneAndCodeInputView? {
                return PayPhoneAndCodeInputView.PayPhoneAndCodeInputBuilder().setEditHint(
                        if (initModel != null && initModel.initModel?.isFullScreen == false) PayResourcesUtil.getString(
                                R.string.pay_phone_number_hint
                        ) else PayResourcesUtil.getString(R.string.pay_phone_number)
                ).setInputType(InputType.TYPE_CLASS_NUMBER).setCheckRule { text ->
                        when {
                                // The rules run in order: empty text, then domestic format, then
                                // international length. Each failure shows a toast and returns
                                // false.
                                TextUtils.isEmpty(text) -> {
                                        CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_no_phone_no))
                                        return@setCheckRule false
                                }
                                isInternalPhone(initModel?.countryCode) -> {
                                        // The code treats an error resource id of -1 as a valid
                                        // domestic number.
                                        if (CardInforUtil.checkPhoneNO(text, "").errorInfoResId != -1) {
                                                CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_incorrect_phone_no1))
                                                return@setCheckRule false
                                        }

                                }
                                else -> {
                                        // 国际号码判断
                                        if (ViewUtil.checkString(text).length > 20) {
                                                // This rejects only lengths above 20, so a
                                                // 20-character international number passes and a
                                                // 21-character one fails.
                                                CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_incorrect_phone_no1))
                                                return@setCheckRule false
                                        }
                                }
                        }

                        // The row starts with the model's safePhone text.
                        true
                }.setEditDefaultText(ViewUtil.checkString(initModel?.safePhone)).build(context) as? PayPhoneAndCodeInputView
        }

        /**
         * Code input is capped at 6 characters. CardInforUtil.checkVerifyCode decides validity,
         * where -1 means no error, and any other id is shown as a toast.
         */
        private fun buildSMSView(initModel: PaySetPasswordModel?): PayEditInputView? {
                val smsView = PaySMSInputView.PaySMSInputBuilder().setEditHint(
                        if (initModel != null && initModel.initModel?.isFullScreen == false) PayResourcesUtil.getString(
                                R.string.pay_verify_code_hint
                        ) else PayResourcesUtil.getString(R.string.verify_code)
                ).setInputType(InputType.TYPE_CLASS_NUMBER).setMaxLength(6)
                        .setCheckRule { text ->
                                val errorInfo: PayErrorInfo = CardInforUtil.checkVerifyCode(text)
                                if (errorInfo.errorInfoResId != -1) {
                                        CommonUtil.showToast(PayResourcesUtil.getString(errorInfo.errorInfoResId))
                                        return@setCheckRule false
                                }
                                true
                        }.build(context) as? PaySMSInputView
                smsView?.setTimeBtnClickListener(object : OnClickListener {
                        override fun onClick(view: View) {
                                // The phone is checked first, so no snapshot is stored and no
                                // request is made for an invalid number.
                                if (phoneView?.checkInputInfo() == false) {
                                        return
                                }
                                PayLogUtil.logTrace(
                                        "c_pay_sphonesms_retrieve",
                                        PayPasswordUtil.passwordExtentionLogInfo(
                                                initModel
                                        )
                                )
                                val phoneNumStr = phoneView?.getInputInfo() ?: ""
                                // A blank selection is stored as "86", the same normalisation
                                // submit uses, so a request and a submit with no code picked still
                                // match.
                                val selectCountryCode =  ViewUtil.checkString(phoneView?.getSelectCountryCode(),"86")
                                // This snapshot is what submit compares against to detect edits
                                // made after the code was requested.
                                initModel?.phoneAndCodeMap = Pair(phoneNumStr, selectCountryCode)
                                getVerCodeServer?.invoke(phoneNumStr)
                        }
                })
                return smsView
        }

        /**
         * Does nothing once CountdownClocks is finished or when codeView is not a PaySMSInputView.
         * Otherwise the clock's millisecond value is truncated to seconds and 2 is added. For
         * example, 57,400 ms gives 57 and starts the countdown at 59.
         */
        fun initSMSTimer() {
                if (!CountdownClocks.isFinished()) {
                        val currentTime: Int = TimeUnit.MILLISECONDS.toSeconds(CountdownClocks.currentTimeMillis).toInt() + 2
                        (codeView as? PaySMSInputView)?.startCountDown(currentTime) //获取验证码按钮倒计时启动
                }
        }


        /**
         * An empty handler, so focus changes on either field trigger no action here.
         */
        private val focusListener: OnFocusChangeListener = OnFocusChangeListener { v, hasFocus -> }


        /**
         * An inner class, so it reads the live phoneView and codeView. After any change in either
         * field, submit is recomputed from both: a filled phone and an empty code disables it.
         * Subclasses call super to keep this.
         */
        open inner class CustomTextWatcher : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                        setSubmitEnable((phoneView?.payEditText?.editorText?.isNotBlank() == true) && (codeView?.payEditText?.editorText?.isNotBlank() == true))

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
        }

        private fun initCustomerWhenEnd(initModel: PaySetPasswordModel?) {
                phoneView?.payEditText?.run {
                        setEditorWatchListener(object : CustomTextWatcher() {

                                // Holds the single character typed into a masked number, captured
                                // in onTextChanged and consumed in afterTextChanged.
                                var text: String? = null

                                override fun afterTextChanged(s: Editable?) {

                                        // While the field still shows a masked value containing
                                        // '*', any edit replaces the whole content with the
                                        // captured character or with nothing. Clearing re-enters
                                        // this watcher, but the new content has no '*', so the
                                        // branch does not repeat.
                                        if (s?.toString()?.contains("*") == true) {
                                                s.clear()
                                                s.append(ViewUtil.checkString(text))
                                                text = null
                                        }
                                        super.afterTextChanged(s)
                                        // safePhone follows every change, so the length comparison
                                        // in onTextChanged is made against the latest content.
                                        initModel?.safePhone = s.toString()
                                }

                                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                        super.onTextChanged(s, start, before, count)
                                        if (s?.toString()?.contains("*") == true) {
                                                // A longer text than the stored value means an
                                                // insertion, so the character at start is kept.
                                                // Deletions leave text null.
                                                if (s.length > ViewUtil.checkString(initModel?.safePhone).length) {
                                                        text = s.toString().toCharArray()[start].toString()
                                                }
                                        }
                                }
                        })
                        onFocusListen = focusListener
                }

                codeView?.payEditText?.run {
                        setEditorWatchListener(object : CustomTextWatcher() {

                                override fun afterTextChanged(s: Editable?) {
                                        super.afterTextChanged(s)
                                        // The sixth digit hides the keyboard on both fields.
                                        if (s?.length == 6) {
                                                this@PayVerifyViewGroup.hideKeyboard() //含有软键盘的处理
                                        }
                                }
                        })
                        onFocusListen = focusListener
                }
                // Tapping a row hides the other field's keyboard before showing this field's, so
                // only one keyboard is up at a time.
                phoneView?.setOnClickListener(object : OnClickListener {
                        override fun onClick(v: View) {
                                hideEditKeyboard(codeView?.payEditText)
                                showEditKeyboardInner(phoneView?.payEditText)
                        }
                })
                codeView?.setOnClickListener(object : OnClickListener {
                        override fun onClick(v: View) {
                                hideEditKeyboard(phoneView?.payEditText)
                                showEditKeyboardInner(codeView?.payEditText)
                        }
                })
                submitView?.setOnClickListener(object : OnClickListener {
                        override fun onClick(v: View) {
                                PayLogUtil.logTrace(
                                        "c_pay_sphoneset_next",
                                        PayPasswordUtil.passwordExtentionLogInfo(
                                                initModel
                                        )
                                )
                                // Invalid input stops here, and the check rules have already shown
                                // their toasts.
                                if (phoneView?.checkInputInfo() == false || codeView?.checkInputInfo() == false) {
                                        PayLogUtil.payLogDevTrace("o_pay_setpassword_sms_illegeal")
                                        return
                                }
                                // If no code was ever requested, phoneAndCodeMap is null. Submit
                                // then always stops here with the phone-changed toast.
                                if ((phoneView?.getInputInfo() ?: "") != initModel?.phoneAndCodeMap?.first) {
                                        //号码变化了不处理
                                        PayLogUtil.payLogDevTrace("o_pay_setpassword_phone_changed")
                                        CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_set_password_phone_changed))
                                        return
                                }
                                // Compares the snapshot, where a blank code was stored as "86",
                                // against the current selection normalised the same way.
                                if (initModel?.phoneAndCodeMap?.second != ViewUtil.checkString(phoneView?.getSelectCountryCode(), "86")) {
                                        //区号也有变化
                                        PayLogUtil.payLogDevTrace("o_pay_setpassword_countrycode_changed")
                                        CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_set_password_countrtcode_changed))
                                        return
                                }
                                // Passes the current field values, which the two checks above have
                                // just matched against the snapshot.
                                onSubmit?.invoke(phoneView?.getInputInfo(), codeView?.getInputInfo())
                        }
                })
        }

        /**
         * Always targets the phone field, never the code field.
         */
        fun showKeyboard() {
                showEditKeyboardInner(phoneView?.payEditText)
        }

        fun hideKeyboard() {
                // Lets the group itself take focus in touch mode while both fields' keyboards are
                // hidden.
                isFocusableInTouchMode = true
                hideEditKeyboard(phoneView?.payEditText)
                hideEditKeyboard(codeView?.payEditText)
        }


        /**
         * In custom mode, the field is focused and the custom keyboard shown only if its inner
         * edit text is a PayNumberKeyboardEditText. Any other type gets focus but no keyboard.
         * System mode goes through PayInputMethodWrapper.
         */
        private fun showEditKeyboardInner(edit: PayEditText?) {
                if (usedCustomKeyboard) {
                        edit?.mEditText?.apply {
                                requestFocus()
                                (this as? PayNumberKeyboardEditText)?.run {
                                        if (this is EditText) {
                                                showCtripKeyboard()
                                        }
                                }
                        }
                } else {
                        PayInputMethodWrapper.showSoftInput(edit?.mEditText)
                }
        }

        /**
         * Mirrors the show logic: custom mode hides only PayNumberKeyboardEditText keyboards, and
         * system mode uses CtripInputMethodManager.
         */
        private fun hideEditKeyboard(edit: PayEditText?) {
                if (usedCustomKeyboard) {
                        edit?.mEditText?.apply {
                                (this as? PayNumberKeyboardEditText)?.run {
                                        if (this is EditText) {
                                                hideCustomerKeyboard()
                                        }
                                }
                        }
                } else {
                        CtripInputMethodManager.hideSoftInput(edit?.mEditText)
                }
        }

        /**
         * Must run after both rows exist, because it configures their edit texts using the flag it
         * stores.
         */
        private fun setCtripKeyboard(used: Boolean) {
                usedCustomKeyboard = used
                initEditKeyboardParam(phoneView?.payEditText)
                initEditKeyboardParam(codeView?.payEditText)
        }


        /**
         * The three flags are set only when the inner edit text is a PayNumberKeyboardEditText.
         * setCtripKeyboard on the PayEditText is called either way.
         */
        private fun initEditKeyboardParam(edit: PayEditText?) {
                (edit?.mEditText as? PayNumberKeyboardEditText)?.needShieldFocus = true //点击不会失去焦点
                (edit?.mEditText as? PayNumberKeyboardEditText)?.needPreventBack = true
                (edit?.mEditText as? PayNumberKeyboardEditText)?.dissmissUnFoucus = true
                edit?.setCtripKeyboard(usedCustomKeyboard, 1, null)
        }

        /**
         * Called from every afterTextChanged, so each keystroke also writes a dev trace with the
         * new state.
         */
        fun setSubmitEnable(enable: Boolean) {
                submitView?.let {
                        it.isEnabled = enable
                }
                PayLogUtil.payLogDevTrace("o_pay_verify_view_btn_isEnable", "enable = $enable")
        }

        /**
         * Returns null before initContentView or when the code row is not a PaySMSInputView.
         */
        fun getCodeView(): PaySMSInputView? {
                return codeView as? PaySMSInputView
        }

}
