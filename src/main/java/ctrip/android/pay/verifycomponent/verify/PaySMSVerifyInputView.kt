/*
 * Builds an SMS-code entry view in which six boxes only display digits, while a 1x1-pixel EditText
 * (inputAgency) placed in the same parent takes the real input. Each change to that field redraws
 * every box through a TextWatcher, records input timing, and tells an OnInputChangedListener
 * whether six digits are present. The keyboard flag picks either a plain EditText driven by the
 * system input method or the custom number keyboard field. Only the custom keyboard mode also gets
 * a long-press paste popup. Everything is built in init, so the view accepts input as soon as it
 * is constructed.
 */
package ctrip.android.pay.verifycomponent.verify

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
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

import ctrip.android.pay.business.component.keyboard.PayInputMethodWrapper
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardEditText
import ctrip.android.pay.business.risk.verify.sms.SecondarySmsView
import ctrip.android.pay.business.utils.PaySmsInputTimeUtils
import ctrip.android.pay.business.utils.SmsCodeUtil
import ctrip.android.pay.business.view.SmsCodeView
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayNetUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.foundation.imm.CtripInputMethodManager

/**
 * isOldVerify decides whether tvOk is shown, isFullView decides whether the title is shown and
 * sets the top margin of the boxes, and keyboard decides which kind of input field is created.
 */
class PaySMSVerifyInputView @JvmOverloads constructor(
        context: Context,
        attrs : AttributeSet? = null,
        defStyleAttr: Int = 0,
        val isOldVerify: Boolean = true,
        val isFullView: Boolean = false,
        val keyboard: Boolean = false
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the actual typed text, and the boxes only mirror it. It stays null until
     * assignInputAgency runs during init.
     */
    var inputAgency: EditText? = null
    private var mOnInputChangedListener: OnInputChangedListener? = null

    val tvStatement: TextView by PayButterKnife.bindView(this,R.id.pay_tv_scdy_verify_statement)
    private val llInputContainer: LinearLayout by PayButterKnife.bindView(this,R.id.pay_ll_scdy_verify_input_container)
    //短信输入框
    val flSmsView: SecondarySmsView by PayButterKnife.bindView(this,R.id.pay_fl_scdy_verify_sms)
     val tvRemind: TextView by PayButterKnife.bindView(this,R.id.pay_tv_scdy_verify_remind)
    val tvOk: TextView by PayButterKnife.bindView(this,R.id.pay_tv_scdy_verify_ok)
    val payMessagerTitle: TextView by PayButterKnife.bindView(this,  R.id.pay_messager_title)
    val payLossSmsView: TextView by PayButterKnife.bindView(this,R.id.pay_tv_loss_sms)

    init {
        LayoutInflater.from(context).inflate(R.layout.pay_verify_sms_layout, this, true)
        gravity = Gravity.CENTER_HORIZONTAL
        orientation = VERTICAL
        setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_ffffff))
        // Besides drawing the boxes, this creates inputAgency and wires its watcher and click
        // handlers.
        setInputStyle()
        initNewAndOldVerifyView()
        payLossSmsView.setTextColor(CodeBasedThemeHelper.getVerifyPasswordPrimary())
    }

    companion object {
        /**
         * Sets the number of boxes, the LengthFilter cap, and the length at which input counts as
         * finished.
         */
        private const val INPUT_SMS_CODE_MAX_LENGTH = 6
    }

    /**
     * 设置输入框样式
     */
    private fun setInputStyle() {
        // Each box has zero width and weight 1, so all six share the row equally. Every box except
        // the last gets a 20dp right margin.
        for (i in 0 until INPUT_SMS_CODE_MAX_LENGTH) {
            val smsCodeView = SmsCodeView(context).apply {
                //第一个框高亮
                setSelect(i == 0)
                // nextInputView marks where the next digit goes, and with empty input that is box
                // 0.
                nextInputView(i == 0)
            }
            llInputContainer.addView(smsCodeView, LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                weight = 1f
                if (i != INPUT_SMS_CODE_MAX_LENGTH - 1) {
                    rightMargin = ViewUtil.dp2px(20F)
                }
            })
        }
        //输入框设置代理输入框
        llInputContainer.parent.let {
            val parentView = it as ViewGroup
            // The field is inserted at llInputContainer's current index, so it comes before the
            // boxes in child order. Its 1x1 size keeps it out of sight while it can still take
            // focus.
            parentView.addView(assignInputAgency(), parentView.indexOfChild(llInputContainer), RelativeLayout.LayoutParams(1, 1))
        }
    }

    /**
     * 创建键盘输入代理
     */
    private fun assignInputAgency(): EditText {
        // System keyboard mode uses a plain EditText with the Done action. Otherwise a
        // PayNumberKeyboardEditText is set up for the custom keyboard.
        if(keyboard){
            inputAgency = EditText(context)
            inputAgency?.imeOptions = EditorInfo.IME_ACTION_DONE
        }else{
            inputAgency = PayNumberKeyboardEditText(context).apply {
                setNeedShieldFocus(true)
                setNeedPreventBack(true)
                setCtripKeyboard(true, 1, null)
                setTextIsSelectable(false)
            }
        }
        inputAgency?.apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            gravity = Gravity.CENTER
            isLongClickable = false
            setTextIsSelectable(false)
            setBackgroundColor(Color.TRANSPARENT)
            if (PayNetUtil.isUITest()) {
                id = ctrip.android.pay.business.R.id.pay_input_text
            }
            // The filter also applies to setText, so pasting "1234567" leaves "123456".
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(INPUT_SMS_CODE_MAX_LENGTH))
        }
        setTextChangedRule()
        // The paste popup is added only in custom keyboard mode. In both modes, tapping the boxes
        // opens the keyboard.
        if(!keyboard) {
            initListener()
        }else {
            llInputContainer.setOnClickListener { showKeyboard() }
        }
        return inputAgency!!
    }

    private fun initListener() {
        val pasteView = LayoutInflater.from(context).inflate(R.layout.pay_secondary_verify_sms_paste_layout, null)
        val smsView=pasteView.findViewById<TextView>(R.id.tv_sms_code)
        val popupWindow = PopupWindow(pasteView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isOutsideTouchable = true
        llInputContainer?.setOnLongClickListener {
            // A missing clipboard value becomes "". If the clipboard text is not an SMS code, the
            // long press is consumed and no popup appears.
            val smscode = SmsCodeUtil.getCopy(context) ?: ""
            if (!SmsCodeUtil.isSmsCode(smscode)) {
                return@setOnLongClickListener true
            }
            smsView.text = smscode
            // The popup drops down under the boxes. Because it has a background drawable and
            // isOutsideTouchable is set, touching outside it dismisses it.
            popupWindow.showAsDropDown(llInputContainer)
            return@setOnLongClickListener true
        }
        llInputContainer.setOnClickListener { showKeyboard() }
        pasteView.setOnClickListener {
           popupWindow?.dismiss()
            // The clipboard is read again on tap rather than reusing the shown value. setText then
            // runs through the watcher like typed input.
            val smscode = SmsCodeUtil.getCopy(context) ?: ""
            if (SmsCodeUtil.isSmsCode(smscode)) inputAgency?.setText(smscode)
            inputAgency?.requestFocus()
        }
    }

    /**
     * 设置输入框联动
     */
    private fun setTextChangedRule() {
        inputAgency?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // All boxes are redrawn from the whole text on every change. For example, with s =
                // "12", boxes 0 and 1 show 1 and 2 and are selected, box 2 gets nextInputView, and
                // boxes 3 to 5 are blank.
                for (index in 0 until llInputContainer.childCount) {
                    val smsCodeView = llInputContainer.getChildAt(index)
                    (smsCodeView as SmsCodeView).apply {
                        if(index < s?.length ?:0) setText(s?.get(index).toString()) else setText("")
                        setSelect(index < s?.length ?:0)
                        nextInputView(index == s?.length ?:0)
                    }
                }
                // Timing under the "password_component" key is cleared when the text is empty and
                // starts at the first digit. At the sixth digit the last time is stored and the
                // total is recorded.
                if(s?.length ?:0 == 0) PaySmsInputTimeUtils.clearInputTime("password_component")
                if(s?.length ?:0 == 1) PaySmsInputTimeUtils.recordFirstInputTime("password_component",System.currentTimeMillis())
                if(s?.length ?:0 == INPUT_SMS_CODE_MAX_LENGTH) {
                    PaySmsInputTimeUtils.recordLastInputTime("password_component",System.currentTimeMillis())
                    PaySmsInputTimeUtils.recordInputTime("password_component")
                }
                // The listener fires on every change, deletions included. finished is true only
                // when the length is exactly 6.
                mOnInputChangedListener?.onChanged(s?.length == INPUT_SMS_CODE_MAX_LENGTH,s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * The top margin is first set to 30dp, then overwritten with 36dp (full view) or 20dp. The box
     * row height is fixed at 50dp.
     */
    private fun initNewAndOldVerifyView() {
        if(isOldVerify){
            tvOk.visibility = View.VISIBLE
        }else{
            tvOk.visibility = View.GONE
        }
        PayViewUtil.setTopMargin(llInputContainer,PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_30))
        val layoutParams = llInputContainer.layoutParams
        layoutParams.height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_50)
        llInputContainer.layoutParams = layoutParams
        if (isFullView) {
            payMessagerTitle.visibility = View.VISIBLE
            PayViewUtil.setTopMargin(llInputContainer,PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_36))
        } else {
            payMessagerTitle.visibility = View.GONE
            PayViewUtil.setTopMargin(llInputContainer,PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20))
        }

    }

    fun setMessagerTitle(text: String) {
        payMessagerTitle.text = text
    }
    /**
     * Focus is requested first so that the keyboard opened next serves inputAgency.
     */
    fun showKeyboard() {
        inputAgency?.requestLayout()
        inputAgency?.requestFocus()
        if(keyboard){
            inputAgency?.let { PayInputMethodWrapper.showSoftInput(it) }
        }else{
            (inputAgency as? PayNumberKeyboardEditText)?.showCtripKeyboard()
        }
    }

    /**
     * Hides the same kind of keyboard that showKeyboard opened, chosen by the same keyboard flag.
     */
    fun hideKeyboard(){
        isFocusableInTouchMode = true
        if(keyboard){
            CtripInputMethodManager.hideSoftInput(inputAgency)
        }else{
            (inputAgency as? PayNumberKeyboardEditText)?.hideCustomerKeyboard()
        }
    }

    fun setNewStatement (statement: CharSequence?) {
        tvStatement.text = statement
        tvStatement.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14F)
        tvStatement.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_9E9E9E))
    }


    /**
     * 清除文字
     */
    fun clearText() {
        // This goes through the watcher, so the boxes reset, the input timing is cleared, and the
        // listener receives (false, "").
        inputAgency?.setText("")
    }


    interface OnInputChangedListener {
        fun onChanged(finished: Boolean, s: String)
    }

    /**
     * Passing null removes the listener.
     */
    fun setOnInputChangedListener(listener: OnInputChangedListener?) {
        mOnInputChangedListener = listener
    }
}
