/*
 * Shows an SMS code as a row of single-character boxes, while the typed digits actually go into a
 * hidden edit text. PayABTest.isKeyBoardB picks one of two input paths at construction and every
 * later call checks it again. Path B uses a plain EditText with the system soft input. Path A uses
 * a PayEditText with the app's number keyboard and a long-press paste popup. Each text change
 * spreads the characters across the boxes, and reaching mNumberOfMax characters records input
 * timing and fires the completion callback.
 */
package ctrip.android.pay.front.sms

import android.content.Context
import android.content.res.Configuration
import android.text.Editable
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
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.R
import ctrip.android.pay.business.component.PayEditText
import ctrip.android.pay.business.component.keyboard.PayInputMethodWrapper
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardEditText
import ctrip.android.pay.business.risk.verify.pwd.IPayContentCallback
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.utils.PaySmsInputTimeUtils
import ctrip.android.pay.business.utils.SmsCodeUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.front.fragment.PayFrontHomeFragment
import ctrip.android.pay.view.sdk.ordinarypay.PayHandle
import ctrip.foundation.imm.CtripInputMethodManager
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * 佛系的短信验证码输入框
 */
class SmsInputView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyle: Int = 0)
    :
        FrameLayout(context, attrs, defStyle), ISmsInputView {
    /**
     * Space between neighbouring boxes; each box takes half of it on each inner side, so with 8dp
     * the boxes sit 8dp apart and the row has no outer margin.
     */
    private val smsMargin = PayViewUtil.dip2Pixel(8)

    /**
     * Width and height of each square digit box.
     */
    private var widthHeight = PayViewUtil.dip2Pixel(37)
    // Hidden edit texts receive the input; the digits are shown in the boxes of mSmsInputContainer
    private var mHideEditText: PayEditText? = null
    /**
     * Only set on path B; mHideEditText is only set on path A, so at most one of the two is
     * non-null.
     */
    private var mHideEditTextB: EditText? = null
    private var mSmsInputContainer: LinearLayout
    /**
     * Number of boxes built, the input length limit on path A, and the length at which the code
     * counts as complete.
     */
    private var mNumberOfMax = 6
    private var mSmsCompleteCallback: IPayContentCallback? = null
    /**
     * Extra data sent with the click trace when the boxes are tapped.
     */
    var mLogInfo: Map<String, Any>? = null
    /**
     * Created on the first long-press that finds an SMS code on the clipboard, then reused.
     */
    private var popupWindow: PopupWindow? = null

    init {
        if (PayABTest.isKeyBoardB()) {
            PayLogUtil.payLogDevTrace("o_pay_keyboard_b")
            mHideEditTextB = EditText(context)
            mHideEditTextB?.imeOptions = EditorInfo.IME_ACTION_DONE
            mHideEditTextB?.inputType = InputType.TYPE_CLASS_NUMBER
            // A 1x1 pixel size keeps the field in the layout so it can take focus and soft input,
            // while the boxes show the digits.
            mHideEditTextB?.layoutParams = LayoutParams(1, 1)
            addView(mHideEditTextB)
        } else {
            PayLogUtil.payLogDevTrace("o_pay_keyboard_a")
            mHideEditText = PayEditText(context)
            mHideEditText?.setInputType(InputType.TYPE_CLASS_NUMBER)
            // Zero height hides the field while it still receives the custom keyboard's input.
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, 0)
            mHideEditText?.layoutParams = params
            addView(mHideEditText)
        }
        mSmsInputContainer = LinearLayout(context)
        mSmsInputContainer.orientation = LinearLayout.HORIZONTAL
        mSmsInputContainer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        mSmsInputContainer.gravity = Gravity.CENTER_HORIZONTAL
        // The paste popup is offered only on path A.
        if (!PayABTest.isKeyBoardB()) {
            mSmsInputContainer.setOnLongClickListener {
                showClipPopupWindow()
                true
            }
        }
        addView(mSmsInputContainer)
        initListener()
        initSmsEditText()
        if (null != mSmsInputContainer) {
            // The boxes are built on the first global layout rather than here, and the listener
            // removes itself after that one run.
            mSmsInputContainer.viewTreeObserver.addOnGlobalLayoutListener(SmsInputViewLayoutListener(mSmsInputContainer, this))
        }
    }

    /**
     * Path A only: limits the length to mNumberOfMax and configures the custom keyboard's focus,
     * back and keyboard behaviour.
     */
    private fun initSmsEditText() {
        if (!PayABTest.isKeyBoardB()) {
            mHideEditText?.setInputMaxLength(mNumberOfMax)
            (mHideEditText?.getmEditText() as? PayNumberKeyboardEditText)?.needShieldFocus = true
            (mHideEditText?.getmEditText() as? PayNumberKeyboardEditText)?.needPreventBack = true
            mHideEditText?.setCtripKeyboard(true, 1, null)
        }
    }

    internal fun initSmsViews() {
        // Clears earlier boxes so that a rebuild leaves exactly mNumberOfMax of them.
        if (mSmsInputContainer?.childCount ?: 0 > 0) {
            mSmsInputContainer?.removeAllViews()
        }
        val lp = FrameLayout.LayoutParams(widthHeight, widthHeight)
        if (mNumberOfMax > 0)
            for (index in 0 until mNumberOfMax) {
                if (index == 0) {
                    lp.leftMargin = 0
                    lp.rightMargin = smsMargin / 2
                } else if (index == mNumberOfMax - 1) {
                    lp.leftMargin = smsMargin / 2
                    lp.rightMargin = 0
                } else {
                    lp.leftMargin = smsMargin / 2
                    lp.rightMargin = smsMargin / 2
                }
                // The margins are set just before each addView, so each box gets the values chosen
                // for its own position.
                mSmsInputContainer?.addView(createSmsChildView(), lp)
            }
    }

    private fun initListener() {
        mSmsInputContainer?.setOnClickListener {
            PayLogUtil.logTrace("c_pay_prepose_code_click", mLogInfo)
            showKeyboard()
        }

        if (PayABTest.isKeyBoardB()) {
            mHideEditTextB?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                // For 6 boxes: the first character stamps the start time, the sixth stamps the end
                // time and records the duration, and deleting everything clears the timing.
                override fun afterTextChanged(s: Editable) {
                    if (s.isEmpty()) {
                        PaySmsInputTimeUtils.clearInputTime("front_v2")
                    }
                    if (s.length == 1) {
                        PaySmsInputTimeUtils.recordFirstInputTime("front_v2", System.currentTimeMillis())
                    }
                    if (s.length == mNumberOfMax) {
                        PaySmsInputTimeUtils.recordLastInputTime("front_v2", System.currentTimeMillis())
                        PaySmsInputTimeUtils.recordInputTime("front_v2")
                    }
                    setInputText(s.toString())
                    if (s.length == mNumberOfMax)
                        // Fires on every change that leaves exactly mNumberOfMax characters, so
                        // deleting one digit and typing it again fires the callback a second time.
                        mSmsCompleteCallback?.onCallback(s.toString())
                }

            })
        } else {
            mHideEditText?.getmEditText()?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    if (s.isEmpty()) {
                        PaySmsInputTimeUtils.clearInputTime("front_v2")
                    }
                    if (s.length == 1) {
                        PaySmsInputTimeUtils.recordFirstInputTime("front_v2", System.currentTimeMillis())
                    }
                    if (s.length == mNumberOfMax) {
                        PaySmsInputTimeUtils.recordLastInputTime("front_v2", System.currentTimeMillis())
                        PaySmsInputTimeUtils.recordInputTime("front_v2")
                    }
                    setInputText(s.toString())
                    if (s.length == mNumberOfMax)
                        mSmsCompleteCallback?.onCallback(s.toString())
                }
            })
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The keyboard is hidden and then shown again after 500 ms, letting it reopen after the
        // change, such as a rotation.
        hideKeyboard()

        var delay = 500L
        ThreadUtils.runOnUiThread({
            showKeyboard()
        }, delay)

    }

    /**
     * Box i shows character i or nothing. For example, "12" with 6 boxes fills the first two boxes
     * and blanks the other four.
     */
    private fun setInputText(s: String) {
        val childCount = mSmsInputContainer?.childCount ?: 0
        if (childCount > 0)
            for (index in 0 until childCount) {
                // Boxes are found by the id set in createSmsChildView; findViewById returns the
                // TextView itself when its own id matches.
                mSmsInputContainer?.getChildAt(index)?.findViewById<TextView>(R.id.payV2_tv_sms)?.apply {
                    text = if (s.length > index) {
                        s[index].toString()
                    } else {
                        ""
                    }
                }
            }
    }

    fun setSmsCompleteCallback(callback: IPayContentCallback) {
        mSmsCompleteCallback = callback
    }

    /**
     * Has an effect only on path A; on path B the cast yields null.
     */
    fun setKeyBoardEnabled(enable: Boolean) {
        (mHideEditText?.getmEditText() as? PayNumberKeyboardEditText)?.setKeyBoardEnable(enable)
    }

    override fun showKeyboard() {
        if (PayABTest.isKeyBoardB()) {
            mHideEditTextB?.requestFocus()
            PayInputMethodWrapper.showSoftInput(mHideEditTextB)
        } else {
            mHideEditText?.getmEditText()?.requestFocus()
            (mHideEditText?.getmEditText() as? PayNumberKeyboardEditText)?.setHapticFeedback(true)
            (mHideEditText?.getmEditText() as? PayNumberKeyboardEditText)?.showCustomerKeyboard()
        }
    }

    override fun hideKeyboard() {
        // Any open paste popup is dismissed together with the keyboard.
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
        if (PayABTest.isKeyBoardB()) {
            CtripInputMethodManager.hideSoftInput(mHideEditTextB)
        } else {
            (mHideEditText?.getmEditText() as? PayNumberKeyboardEditText)?.hideCustomerKeyboard()
        }
        popupWindow?.dismiss()
    }

    /**
     * Clearing the text fires the watcher with an empty string, which blanks every box and clears
     * the input timing.
     */
    override fun clearSms() {
        if (PayABTest.isKeyBoardB()) {
            mHideEditTextB?.text?.clear()
        } else {
            mHideEditText?.getmEditText()?.text?.clear()
        }
    }

    private fun createSmsChildView(): TextView {
        val smsTextView = TextView(context)
        smsTextView.setBackgroundResource(R.drawable.payv2_sms_verify_bg)
        smsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f)
        smsTextView.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_212121))
        smsTextView.id = R.id.payV2_tv_sms
        smsTextView.gravity = Gravity.CENTER
        return smsTextView
    }

    /**
     * Only offers the popup when the clipboard text passes SmsCodeUtil.isSmsCode; otherwise the
     * long press does nothing visible.
     */
    private fun showClipPopupWindow() {
        val copy = SmsCodeUtil.getCopy(context)
        copy?.run {
            val smsCode = copy.takeIf { SmsCodeUtil.isSmsCode(copy) }
            if (smsCode == null) {
                return
            }

            val popupView: View?
            val textView: TextView?

            if (popupWindow == null) {
                popupView = LayoutInflater.from(context).inflate(R.layout.pay_secondary_verify_sms_paste_layout, null)
                // Tapping the popup pastes the code it currently shows, which is reset to the
                // latest clipboard text each time the popup opens.
                popupView?.setOnClickListener {
                    setSmsCode(it.findViewById<TextView>(R.id.tv_sms_code)?.text?.toString())
                    popupWindow?.dismiss()
                }
                popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            }
            // Runs on every call, so a reused popup always shows the current clipboard text.
            textView = popupWindow?.contentView?.findViewById<TextView>(R.id.tv_sms_code)
            textView?.text = copy
            popupWindow?.showAsDropDown(mSmsInputContainer)
        }
    }

    /**
     * Null or invalid codes are ignored.
     */
    private fun setSmsCode(code: String?) {
        code ?: return
        val smsCode = code.takeIf { SmsCodeUtil.isSmsCode(code) }
        smsCode ?: return

        // Clearing and then inserting the whole code triggers the watcher twice: first empty, then
        // at full length, so a code of mNumberOfMax digits fires the completion callback once.
        if (PayABTest.isKeyBoardB()) {
            mHideEditTextB?.text?.clear()
            mHideEditTextB?.text?.insert(0, code)
        } else {
            (mHideEditText?.getmEditText() as? PayNumberKeyboardEditText)?.text?.clear()
            (mHideEditText?.getmEditText() as? PayNumberKeyboardEditText)?.text?.insert(0, code)
        }
    }

    /**
     * Looks up the PayFrontHomeFragment instance by its tag in the hosting activity; it is null
     * when the context is not a FragmentActivity or no such fragment is attached.
     */
    private val fragment: Fragment?
        get() {
            var fragment: Fragment? = null
            val activity = if (context is FragmentActivity) context as FragmentActivity else null
            activity?.run {
                fragment = supportFragmentManager?.findFragmentByTag(PayHandle.getTagName(PayFrontHomeFragment::class.java))
            }
            return fragment
        }
}
