/*
 * A white, vertically stacked input panel that collects either a phone number or a six-character
 * SMS code. `setInputStyle` builds the input area, and until it runs `inputAgency` is null and the
 * keyboard, clear and value calls do nothing. In both styles all typing goes into the single
 * `inputAgency` EditText. In the SMS style that EditText is shrunk to 1x1 pixel, and a TextWatcher
 * copies its characters into six `SmsCodeView` boxes. Every edit is reported to
 * `OnInputChangedListener` with a finished flag, and the `keyboard` flag chooses between the
 * system soft input and the in-app number keyboard.
 */
package ctrip.android.pay.business.risk.verify.sms

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.R
import ctrip.android.pay.business.component.keyboard.PayInputMethodWrapper
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardEditText
import ctrip.android.pay.business.utils.PaySmsInputTimeUtils
import ctrip.android.pay.business.utils.SmsCodeUtil
import ctrip.android.pay.business.view.SmsCodeView
import ctrip.android.pay.foundation.text.PhoneFormatWatcher
import ctrip.android.pay.foundation.text.PhoneNoFilter
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.foundation.imm.CtripInputMethodManager

class SecondaryVerifyInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, val keyboard: Boolean = false) : LinearLayout(context, attrs, defStyle) {
    val tvStatement by PayButterKnife.bindView<TextView>(this, R.id.tv_scdy_verify_statement)
    private val llInputContainer by PayButterKnife.bindView<LinearLayout>(this, R.id.ll_scdy_verify_input_container)
    val flSmsView by PayButterKnife.bindView<SecondarySmsView>(this, R.id.fl_scdy_verify_sms)
    val tvRemind by PayButterKnife.bindView<TextView>(this, R.id.tv_scdy_verify_remind)
    val tvOk by PayButterKnife.bindView<TextView>(this, R.id.tv_scdy_verify_ok)
    val payTvLossSms by PayButterKnife.bindView<TextView>(this, ctrip.android.pay.business.R.id.pay_tv_loss_sms)

    /**
     * The one field that holds the typed text, whichever style is used. It is replaced each time
     * `assignInputAgency` runs.
     */
    var inputAgency: EditText? = null
    private var svgClear: SVGImageView? = null
    /**
     * Read by `assignInputAgency` and `setTextChangedRule` to choose filters and watcher, so it
     * must be set before either runs.
     */
    private var mInputStyle = 0
    private var mOnInputChangedListener: OnInputChangedListener? = null




    init {
        LayoutInflater.from(context).inflate(R.layout.pay_secondary_verify_phone_or_sms_layout, this)
        gravity = Gravity.CENTER_HORIZONTAL
        orientation = VERTICAL
        setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_ffffff))
    }

    /**
     * Each call appends views to `llInputContainer` and removes none. A value other than the two
     * style constants builds nothing and leaves `inputAgency` null.
     */
    fun setInputStyle(inputStyle: Int) {
        mInputStyle = inputStyle
        when (inputStyle) {
            INPUT_STYLE_PHONE -> {
                llInputContainer.addView(newPhoneInputView(), LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                    leftMargin = PayViewUtil.dip2Pixel(42)
                    rightMargin = leftMargin
                })
            }
            INPUT_STYLE_SMS_CODE -> {
                PayViewUtil.setTopMargin(llInputContainer, 0)
                val codeCount = 6
                for (i in 0 until codeCount) {
                    val smsCodeView = SmsCodeView(context)
                    smsCodeView.setSelect(i == 0)
                    smsCodeView.nextInputView(i == 0)
                    // A width of 0 with weight 1 splits the container evenly among the six boxes.
                    // Every box except the last gets a 20dp gap on its right.
                    llInputContainer.addView(smsCodeView, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
                        weight = 1f
                        if (i != (codeCount - 1)) {
                            rightMargin = ViewUtil.dp2px(20f).toInt()
                        }
                    })
                }
                (llInputContainer.parent as ViewGroup).run {
                    // The editor goes into the container's parent at the container's own index, so
                    // it sits just before the boxes. At 1x1 pixel it can take focus and text while
                    // the boxes do the displaying.
                    addView(assignInputAgency(), indexOfChild(llInputContainer), RelativeLayout.LayoutParams(1, 1))
                }
            }
        }
    }

    private fun assignInputAgency(): EditText {
        // A plain EditText shows a Done action; the custom editor gets the in-app keyboard flags
        // and has text selection turned off.
        inputAgency = if (keyboard) EditText(context).apply { setImeOptions(EditorInfo.IME_ACTION_DONE) } else PayNumberKeyboardEditText(context).apply {
            needShieldFocus = true
            needPreventBack = true
            setCtripKeyboard(true, 1, null)
            setTextIsSelectable(false)
        }
        inputAgency?.apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            gravity = Gravity.CENTER
            isLongClickable = false
            setBackgroundColor(Color.TRANSPARENT)

            if (mInputStyle == INPUT_STYLE_SMS_CODE) {
                // Limits the hidden field to six characters, matching the six boxes.
                filters = arrayOf<InputFilter>(InputFilter.LengthFilter(INPUT_SMS_CODE_MAX_LENGTH))

            } else {
                setInputHint(PayResourcesUtil.getString(R.string.pay_phone_no_input_hint))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f)
                // This limit counts every character in the field, spaces included, while
                // `inputValue` strips the spaces out.
                filters = arrayOf(InputFilter.LengthFilter(INPUT_PHONE_MAX_LENGTH), PhoneNoFilter())
            }
            setTextChangedRule()
            // Only the custom-keyboard path gets the long-press paste popup; the system-keyboard
            // path just opens the keyboard on tap.
            if (!keyboard){
                initListener()
            } else {
                llInputContainer.setOnClickListener { showKeyboard() }
            }

        }
        return inputAgency!!
    }

    /**
     * Long-pressing the container reads the clipboard through `SmsCodeUtil`. The popup appears
     * below the container only when `isSmsCode` accepts that text.
     */
    private fun initListener() {
        /**
         * 从验证码粘贴
         */
        val view = LayoutInflater.from(context).inflate(R.layout.pay_secondary_verify_sms_paste_layout, null)
        val smsView = view.findViewById<TextView>(R.id.tv_sms_code)
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Paired with `isOutsideTouchable`, so a touch outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isOutsideTouchable = true
        llInputContainer.setOnLongClickListener {
            var copy = SmsCodeUtil.getCopy(context)
            if (copy == null) copy = ""
            if (SmsCodeUtil.isSmsCode(copy)) {
                smsView.text = copy
                popupWindow.showAsDropDown(llInputContainer)
            }
            // Returning true consumes the long press, so no click fires after it.
            true
        }
        llInputContainer.setOnClickListener {
         showKeyboard()
        }
        view.setOnClickListener {
            popupWindow.dismiss()
            // The clipboard is read again at tap time, with null treated as empty. `setText` then
            // runs the same watcher as typing does.
            var smsCodeInClipboard = SmsCodeUtil.getCopy(context)
            if (smsCodeInClipboard == null) smsCodeInClipboard = ""
            if (SmsCodeUtil.isSmsCode(smsCodeInClipboard)) {
                inputAgency?.setText(smsCodeInClipboard)
            }
            inputAgency?.requestFocus()
        }
    }

    /**
     * The editor fills the box, and a 42dp clear icon sits on its right edge over it.
     */
    private fun newPhoneInputView(): RelativeLayout {
        return RelativeLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundResource(R.drawable.pay_secondary_verify_input_layer)
            addView(assignInputAgency(), RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            })
            addView(assignClearIcon(), RelativeLayout.LayoutParams(PayViewUtil.dip2Pixel(42), PayViewUtil.dip2Pixel(42)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            })
        }
    }

    /**
     * The icon starts hidden and is shown by the phone watcher once text exists. Tapping it
     * empties the field, which runs the watcher again and hides it.
     */
    private fun assignClearIcon(): SVGImageView {
        return SVGImageView(context).apply {
            svgClear = this
            visibility = View.GONE
            setSvgPaintColor(PayResourcesUtil.getColor(R.color.color_dddddd))
            setSvgSrc(R.raw.pay_draw_delete_icon, context)
            PayViewUtil.dip2Pixel(15).let {
                setPadding(it, it, it, it)
            }
            setOnClickListener { inputAgency?.setText("") }
        }
    }

    /**
     * 输入样式配置
     */
    private fun setTextChangedRule() {
        // Post-increment means the loop body sees `i` from 1 to `childCount`, so `i - 1` is the
        // box index. Example: for s = "123", boxes 0–2 show 1, 2, 3 and are selected, box 3 gets
        // `nextInputView(true)`, and boxes 4–5 are blank. The cast assumes the container holds
        // nothing but the code boxes.
        if (mInputStyle == INPUT_STYLE_SMS_CODE) {
            inputAgency?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    if (llInputContainer.childCount > 0) {
                        var i = 0
                        val childCount = llInputContainer.childCount
                        while (i++ < childCount) {
                            (llInputContainer.getChildAt(i - 1) as SmsCodeView).apply {
                                if (i - 1 < s.length) {
                                    setText(s[i - 1].toString())
                                } else {
                                    setText("")
                                }
                                setSelect(i - 1 < s.length)
                                nextInputView(i - 1 == s.length)
                            }
                        }
                    }
                    // Timing under the "pay" key: emptying the field clears it, the first
                    // character records a start time, and the sixth records the end time and the
                    // duration.
                    if (s.isEmpty()) {
                        PaySmsInputTimeUtils.clearInputTime("pay")
                    }
                    if (s.length == 1) {
                        PaySmsInputTimeUtils.recordFirstInputTime("pay", System.currentTimeMillis())
                    }
                    if (s.length == 6) {
                        PaySmsInputTimeUtils.recordLastInputTime("pay", System.currentTimeMillis())
                        PaySmsInputTimeUtils.recordInputTime("pay")
                    }
                    // `finished` is true only at exactly six characters, and the raw text is
                    // passed on.
                    mOnInputChangedListener?.onChanged(s.length == INPUT_SMS_CODE_MAX_LENGTH, s.toString())
                }
            })
        } else {
            PhoneFormatWatcher.attach(inputAgency, object : PhoneFormatWatcher.SimpleTextWatcher {
                override fun onTextChanged(s: CharSequence) {
                    // `finished` compares the raw length with 13, but the value passed is the
                    // space-free `inputValue`.
                    mOnInputChangedListener?.onChanged(s != null && s.length == INPUT_PHONE_MAX_LENGTH, inputValue)
                    svgClear?.visibility = if (s == null || s.isEmpty()) View.GONE else View.VISIBLE
                }
            })
        }
    }

    private fun setInputHint(hint: String?) {
        if (hint != null) {
            val ss = SpannableString(hint)
            // The span styles the whole hint, so the hint looks different from typed text.
            ss.setSpan(TextAppearanceSpan(context, R.style.pay_text_21_cccccc), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            inputAgency?.hint = ss
        }
    }

    fun setOnInputChangedListener(listener: OnInputChangedListener?) {
        mOnInputChangedListener = listener
    }

    /** Empties the code typed so far. */
    fun clearText() {
        inputAgency?.setText("")
    }

    /**
     * 显示键盘
     */
    fun showKeyboard() {
        // Focus is requested before the chosen keyboard is shown. The `as?` cast does nothing if
        // the editor is a plain EditText.
        inputAgency?.requestLayout()
        inputAgency?.requestFocus()
        if (keyboard) {
            PayInputMethodWrapper.showSoftInput(inputAgency)
        } else {
            (inputAgency as? PayNumberKeyboardEditText)?.showCtripKeyboard()
        }
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        // Lets this layout itself take focus in touch mode before the keyboard is hidden.
        isFocusableInTouchMode = true
        if (keyboard) {
            CtripInputMethodManager.hideSoftInput(inputAgency)
        } else {
            (inputAgency as? PayNumberKeyboardEditText)?.hideCustomerKeyboard()
        }
    }

    /**
     * Removes every space, so "123 4567 8901" becomes "12345678901". It is null before an editor
     * exists.
     */
    val inputValue: String?
        get() = inputAgency?.editableText?.toString()?.replace(" ", "")

    fun setStatement(statement: CharSequence?) {
        tvStatement.text = statement
        // The text is reset to 13dp before fitting, so each call starts from the same size.
        tvStatement.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)

        // Posted so the sizes are read after layout, because widths are still 0 before it.
        tvStatement.post(Runnable {
            // 计算时考虑左右两边的margin值
            val parent: ViewGroup? = tvStatement.parent as ViewGroup
            // The available width is the parent's width minus its padding, minus the remind view's
            // width and side margins when it is shown. `Views.decreaseFontSize` then gets a 1dp
            // step and this limit.
            val max = parent!!.width - parent.paddingLeft - parent.paddingRight - (if (tvRemind.isShown) tvRemind.width + PayViewUtil.getLeftMargin(tvRemind) + PayViewUtil.getRightMargin(tvRemind) else 0)
            Views.decreaseFontSize(tvStatement, statement, PayViewUtil.dip2Pixel(1), max)
        })
    }

    interface OnInputChangedListener {
        /**
         * `finished` is true when the input has reached its full length for the current style.
         */
        fun onChanged(finished: Boolean, inputValue: String?)
    }

    companion object {
        /**
         * The values passed to `setInputStyle`.
         */
        const val INPUT_STYLE_PHONE = 0X00000001
        const val INPUT_STYLE_SMS_CODE = 0X00000002
        private const val INPUT_SMS_CODE_MAX_LENGTH = 6
        private const val INPUT_PHONE_MAX_LENGTH = 13
    }
}
