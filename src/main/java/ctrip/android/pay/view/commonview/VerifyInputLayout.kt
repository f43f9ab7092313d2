/*
 * A vertical input row for verification codes: it inflates a statement label, a divider, a
 * number-keyboard edit field with a clear icon, an SMS fetch view and a bottom error text. init
 * wires the edit field so that gaining focus or any text change clears the error, and the clear
 * icon follows focus and content. setError colours the divider grey or red and writes the bottom
 * text, while the keyboard methods pass straight through to the edit field.
 */
package ctrip.android.pay.view.commonview

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.pay.R
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardEditText
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.foundation.util.StringUtil

class VerifyInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    private val tvStatement: TextView by PayButterKnife.bindView(this, R.id.payv2_tv_verify_top_text)
    private val viewDivider: View by PayButterKnife.bindView(this, R.id.payv2_view_state_divider)
    private val etVerifyEdit: PayNumberKeyboardEditText by PayButterKnife.bindView(this, R.id.payv2_et_verify_edit)
    private val ivClear: ImageView by PayButterKnife.bindView(this, R.id.payv2_iv_verify_clear)
    private val sbFetchSmsCode: SmsFetchView by PayButterKnife.bindView(this, R.id.payv2_sb_verify_fetch_sms)
    private val tvBottomError: TextView by PayButterKnife.bindView(this, R.id.payv2_tv_verify_btm_error)
    private var focusListener: OnFocusChangeListener? = null
    private var error: Boolean = false

    init {
        // Children are inflated into this layout before init() registers listeners on them.
        LayoutInflater.from(context).inflate(R.layout.payv2_verify_single_edit_text_layout_v2, this)
        orientation = VERTICAL
        init()
    }

    fun init() {
        // Setting empty text fires the TextWatcher below, which also clears the error and hides
        // this icon.
        ivClear.setOnClickListener {
            etVerifyEdit.setText("")
        }
        // The outside listener runs first; the icon then shows only while focused with text, and
        // gaining focus wipes any error.
        etVerifyEdit.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            focusListener?.onFocusChange(v, hasFocus)
            val isEditEmpty = TextUtils.isEmpty(etVerifyEdit.text)
            setClearIconVisibility(hasFocus && !isEditEmpty)
            if (hasFocus) {
                setError(null)
            }
        }
        etVerifyEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Each edit clears the error; the icon here depends on length alone, so it can show
            // even without focus.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setError(null)
                setClearIconVisibility((s?.length ?: 0) > 0)
            }
        })
        etVerifyEdit.setNeedShieldFocus(true)
        etVerifyEdit.setNeedPreventBack(true)
        etVerifyEdit.setCtripKeyboard(true, 1, null)
    }

    fun hideSmsLayout() {
        sbFetchSmsCode.visibility = View.GONE
    }

    fun setStatement(statement: CharSequence) {
        tvStatement.text = statement
    }

    fun setInputOnFocusChangeListener(listener: OnFocusChangeListener) {
        focusListener = listener
    }

    //设置提示文案，有错误时还得用红色
    fun setError(errorString: String?) {
        // Null or empty means no error: grey divider and a false flag; any other text gives a red
        // divider. The text view always gets the argument, so setError(null) also blanks it, while
        // setError("Wrong code") shows that text with a red divider.
        if (StringUtil.emptyOrNull(errorString)) {
            viewDivider.setBackgroundColor(Color.parseColor("#FFBBBBBB"))
            error = false
        } else {
            viewDivider.setBackgroundColor(Color.parseColor("#FFFF231B"))
            error = true
        }
        tvBottomError.text = errorString
    }


    fun setInputHint(hint: String?) {
        // A null hint becomes empty text; the style span covers the whole string, from 0 to its
        // length.
        val ss = SpannableString(hint ?: "")
        ss.setSpan(TextAppearanceSpan(context, R.style.pay_text_16_bbbbbb), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        etVerifyEdit.hint = ss
    }

    val inputEdit: EditText get() = etVerifyEdit
    val smsFetchView: SmsFetchView get() = sbFetchSmsCode


    private fun setClearIconVisibility(show: Boolean) {
        ivClear.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showKeyboard() {
        etVerifyEdit.showCustomerKeyboard()
    }

    fun hideKeyboard() {
        isFocusableInTouchMode = true
        etVerifyEdit.hideCustomerKeyboard()
    }

    fun setKeyBoardEnabled(enable: Boolean) {
        etVerifyEdit.setKeyBoardEnable(enable)
    }

    val keyboardHeight: Int get() = etVerifyEdit.getNumKeyboardHeight()

}
