/*
 * A vertical form that collects a phone number and an SMS code, checks both, and hands them to
 * callers. Construction only inflates the frame; initContentView builds the two inputs, adds them
 * under the content root, turns on the custom keyboard and wires listeners, so it must run before
 * initSMTimer, showKeyboard or getCodeView can do anything. Requesting a code records the phone
 * then typed in the model's phoneAndCodeMap and calls getVerCodeServer. Submitting passes both
 * values to onSubmit only if each input's check rule accepts it and the phone still equals the
 * recorded one.
 */
package ctrip.android.pay.business.view

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.common.util.CountdownClocks
import ctrip.android.pay.business.component.PayEditText
import ctrip.android.pay.business.password.passwordExtentionLogInfo
import ctrip.android.pay.business.password.model.PaySetPasswordModel
import ctrip.android.pay.business.utils.CardInforUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.getDimensionPixelOffset
import ctrip.android.pay.foundation.util.getString
import ctrip.foundation.imm.CtripInputMethodManager
import ctrip.foundation.util.DeviceUtil

import java.util.concurrent.TimeUnit

open class PayVerifyViewGroup @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {
    private var topTextView: TextView? = null
    private var contentRoot: LinearLayout? = null
    private var phoneView: PayEditInputView? = null
    private var codeView: PayEditInputView? = null
    private var submitView: TextView? = null
    /**
     * Chooses between the system soft input and the custom keyboard in showEditKeyboard and
     * hideEditKeyboard; initContentView sets it to true.
     */
    private var usedCustomKeyboard = false
    /**
     * Called only after both check rules pass and the phone matches the one stored when the code
     * was requested.
     */
    var onSubmit: ((phone: String?, code: String?) -> Unit)? = null
    /**
     * Receives the phone typed when the resend button is clicked, or "" if there is no phone
     * input.
     */
    var getVerCodeServer: ((current: String) -> Unit)? = null

    init {
        orientation = VERTICAL
        setPadding(
            DeviceUtil.getPixelFromDip(29f),
            0,
            DeviceUtil.getPixelFromDip(29f),
            0
        )
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.pay_verify_phone_or_sms_layout, this)
        topTextView = findViewById(R.id.pay_verify_title)
        contentRoot = findViewById(R.id.pay_verify_content)
        submitView = findViewById(R.id.pay_verify_submit)

    }

    /**
     * A null model leaves the form empty, with no inputs, listeners or keyboard setup.
     */
    fun initContentView(model: PaySetPasswordModel?) {
        if (model == null) return
        phoneView = buildPhoneView(model)
        codeView = buildSMSView(model)

        // One params object is shared by both inputs, so each gets the same 15dp top margin.
        val lp = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = getDimensionPixelOffset(R.dimen.pay_dimen_15dp)
        }
        contentRoot?.addView(phoneView, lp)
        contentRoot?.addView(codeView, lp)

        // Runs after both inputs exist, because it configures their edit texts.
        setCtripKeyboard(true)
        initCustomerWhenEnd(model)
    }


    private fun buildPhoneView(model: PaySetPasswordModel?): PayEditInputView {
        // fall back to the default phone when no safe phone is set
        val phoneValue: String? =
            if (model?.safePhone.isNullOrBlank()) model?.defaultSafePhone
            else model?.safePhone

        // The check rule treats any errorInfoResId other than -1 as a failure: it shows that
        // message as a toast and returns false.
        return PayEditInputView.PayEditInputBuilder()
            .setEditHint(getString(R.string.pay_phone_number_hint))
            .setEditTitle(getString(R.string.pay_phone_number))
            .setInputType(InputType.TYPE_CLASS_NUMBER)
            .setMaxLength(11)
            .setCheckRule {
                val info = CardInforUtil.checkPhoneNO(it, "")
                return@setCheckRule if (info.errorInfoResId != -1) {
                    CommonUtil.showToast(getString(info.errorInfoResId))
                    false
                } else {
                    true
                }
            }
            .setEditDefaultText(
                phoneValue
            )
            .build(context)
    }

    /**
     * Returns null if the builder does not produce a PaySMSInputView; codeView is then null, and
     * the watcher, keyboard and submit code skip it.
     */
    private fun buildSMSView(model: PaySetPasswordModel?): PayEditInputView? {
        val smsView = PaySMSInputView.PaySMSInputBuilder()
            .setEditHint(getString(R.string.pay_verify_code_hint))
            .setEditTitle(getString(R.string.pay_verify_code))
            .setInputType(InputType.TYPE_CLASS_NUMBER)
            .setMaxLength(6)
            .setCheckRule {
                val info = CardInforUtil.checkVerifyCode(it)
                return@setCheckRule if (info.errorInfoResId != -1) {
                    CommonUtil.showToast(getString(info.errorInfoResId))
                    false
                } else {
                    true
                }
            }
            .build(context)
        return (smsView as? PaySMSInputView)?.also {
            it.setTimeBtnClickListener(OnClickListener {
                PayLogUtil.logTrace("c_pay_sphonesms_retrieve", passwordExtentionLogInfo(model))
                // Stores the current phone with an empty code; the submit handler compares the
                // phone against this pair's first value.
                val current = phoneView?.getInputInfo() ?: ""
                model?.phoneAndCodeMap=Pair(current, "")
                getVerCodeServer?.invoke(current)

            })
        }
    }

    /**
     * Resumes the countdown from the shared CountdownClocks instead of restarting it. For example,
     * 45,300 ms left becomes 45 whole seconds, plus 2, which gives 47.
     */
    fun initSMSTimer() {
        if (!CountdownClocks.isFinished()) {
            // A null codeView fails the is-check, so nothing starts.
            codeView.let {
                if (it is PaySMSInputView) {
                    it.startCountDown(TimeUnit.MILLISECONDS.toSeconds(CountdownClocks.getCurrentTimeMillis()).toInt()+2)
                }

            }
        }
    }

    private fun initCustomerWhenEnd(model: PaySetPasswordModel?) {
        val watcher = object : TextWatcher {
            // One watcher serves both fields, so this runs after any edit to either of them.
            override fun afterTextChanged(s: Editable?) {
                // Text containing "*" in either field clears the phone field. The clear fires this
                // watcher again with empty text, which does not loop.
                if (s?.toString()?.contains("*")==true) {
                    phoneView?.payEditText?.setEditorText("")
                }
                // Submit is enabled only while both fields hold non-blank text.
                setSubmitEnable(
                    !phoneView?.payEditText?.editorText.isNullOrBlank() &&
                            !codeView?.payEditText?.editorText.isNullOrBlank()
                )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        phoneView?.payEditText?.setEditorWatchListener(watcher)
        codeView?.payEditText?.setEditorWatchListener(watcher)
        // Tapping one input hides the other's keyboard before showing its own.
        phoneView?.setOnClickListener {
            hideEditKeyboard(codeView?.payEditText)
            showEditKeyboard(phoneView?.payEditText)
        }
        codeView?.setOnClickListener {
            hideEditKeyboard(phoneView?.payEditText)
            showEditKeyboard(codeView?.payEditText)
        }
        submitView?.setOnClickListener {
            PayLogUtil.logTrace("c_pay_sphoneset_next", passwordExtentionLogInfo(model))
            // Comparing with != false lets a missing view count as passing.
            if (phoneView?.checkInputInfo() != false && codeView?.checkInputInfo() != false) {
                val currentPhone = phoneView?.getInputInfo()?:""
                // If no code was requested, phoneAndCodeMap is null, so even a valid phone differs
                // from null. The submit then stops here, so a code must be requested first.
                if (currentPhone!= model?.phoneAndCodeMap?.first){
                    PayLogUtil.payLogDevTrace("o_pay_setpassword_phone_changed")
                    CommonUtil.showToast(getString(R.string.pay_set_password_phone_changed))
                    return@setOnClickListener
                }
                onSubmit?.invoke(
                    phoneView?.getInputInfo(),
                    codeView?.getInputInfo()
                )

            } else {
                PayLogUtil.payLogDevTrace("o_pay_setpassword_sms_illegeal")
            }
        }
    }

    fun showKeyboard() {
        showEditKeyboard(phoneView?.payEditText)
    }

    fun hideKeyboard() {
        isFocusableInTouchMode = true
        hideEditKeyboard(phoneView?.payEditText)
        hideEditKeyboard(codeView?.payEditText)
    }

    /**
     * With the custom keyboard, the field takes focus before its keyboard opens. Otherwise the
     * system input method is shown.
     */
    private fun showEditKeyboard(edit: PayEditText?) {
        if (!usedCustomKeyboard) {
            CtripInputMethodManager.showSoftInput(edit?.getmEditText())
        } else {
            edit?.getmEditText()?.let { editText ->
                editText.requestFocus()
                editText.showCtripKeyboard()
            }
        }
    }

    private fun hideEditKeyboard(edit: PayEditText?) {
        if (!usedCustomKeyboard) {
            CtripInputMethodManager.hideSoftInput(edit?.getmEditText())
        } else {
            edit?.getmEditText()?.let { editText ->
                editText.hideCustomerKeyboard()
            }
        }
    }


    /**
     * The flag is set before the edits are configured, because initEditKeyboardParam reads it.
     */
    private fun setCtripKeyboard(usedCustomerKeyboard: Boolean) {
        usedCustomKeyboard = usedCustomerKeyboard
        initEditKeyboardParam(phoneView?.payEditText)
        initEditKeyboardParam(codeView?.payEditText)
    }

    /**
     * Each flag is set on the inner edit text, and setCtripKeyboard receives the current
     * usedCustomKeyboard value.
     */
    private fun initEditKeyboardParam(edit: PayEditText?) {
        edit?.getmEditText()?.setNeedShieldFocus(true)
        edit?.getmEditText()?.setNeedPreventBack(true)
        edit?.getmEditText()?.setDissmissUnFoucus(true)
        edit?.setCtripKeyboard(usedCustomKeyboard, 1, null)
    }

    /**
     * Every change is logged, including repeats of the same state, since the watcher calls this on
     * each edit.
     */
    fun setSubmitEnable(enable: Boolean) {
        submitView?.isEnabled = enable
        PayLogUtil.payLogDevTrace("o_pay_verify_view_btn_isEnable", "enable = $enable")
    }

    /**
     * Returns null before initContentView runs, or when the code input is not a PaySMSInputView.
     */
    fun getCodeView(): PaySMSInputView?{
        return codeView as? PaySMSInputView
    }
}
