/*
 * Specializes the edit input for SMS codes by filling its end slot with a countdown button from
 * pay_edit_input_end_sms. Only the builder constructor calls initSMSSpecialView, so views made
 * from XML must call it themselves. Until then every button method does nothing, because timeBtn
 * is null. The button's countdown callback rewrites its label on each tick and restores the
 * request label at zero.
 */
package ctrip.android.pay.business.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet

import ctrip.android.pay.business.R
import ctrip.android.pay.business.risk.verify.sms.SecondarySmsView
import ctrip.android.pay.business.risk.verify.sms.SmsButton
import ctrip.android.pay.foundation.util.PayNetUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil

class PaySMSInputView : PayEditInputView {

    /**
     * Null when the end view is not a SecondarySmsView or when initSMSSpecialView has not run.
     */
    private var timeBtn: SecondarySmsView? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * The super constructor has finished applying the builder before the end stub is inflated
     * here.
     */
    constructor(context: Context, params: PayEditInputBuilder) : super(context, params) {
        initSMSSpecialView()
    }

    /**
     * 初始化短信特殊View，包括inflate倒计时View和其他需要保存的View
     */
    fun initSMSSpecialView() {

        // getExtendStubRes is not overridden, so initExtendView inflates nothing, while
        // initEndView uses the SMS layout. A repeat call does not re-inflate, but it does set the
        // callback again.
        initEndView()
        initExtendView()
        timeBtn = endView as? SecondarySmsView

        // 仅用于UITest识别
        if (PayNetUtil.isUITest()) {
            timeBtn?.id = R.id.pay_send_sms_code
        }

        timeBtn?.invokeEnableListener(true)

        timeBtn?.setCallback(object : SmsButton.SmsSendCallback {
            override fun onStartLoading(smsButton: SmsButton?) {
                //什么都不用做
            }

            override fun onCountdown(smsButton: SmsButton?, countdown: Int) {
                // Zero ends the countdown and shows the request label. Any other value shows the
                // retry text, for example 59 gives 重新获取59s.
                if (countdown == 0) {
                    smsButton?.text = getVerifyCodeText()
                } else {
                    smsButton?.text = getCountDownText(countdown)
                }
            }

            override fun onCancel(smsButton: SmsButton?) {
                //什么都不用做
            }
        })
    }

    /**
     * UI不一样，需要实现
     */
    override fun getEndStubRes(): Int? {
        return R.layout.pay_edit_input_end_sms
    }

    fun startCountDown(count: Int) {
        timeBtn?.startCountdown(count)
    }

    fun startDefaultCountDown() {
        timeBtn?.startCountdown(false)
    }

    /**
     * 设置点击回调
     */
    fun setTimeBtnClickListener(listener: OnClickListener?) {
        timeBtn?.setOnClickListener(listener)
    }

    /**
     * 重置按钮文案
     */
    fun resetTimeBtn() {
        timeBtn?.text = getVerifyCodeText()
    }

    /**
     *
     * 获取倒计时文案
     */
    private fun getCountDownText(resetCountDown: Int): CharSequence {
        // %s renders the integer as decimal text, so 5 becomes 重新获取5s. The span covers the whole
        // string with pay_text_13_999999.
        val countDownFormat = "重新获取%ss"
        val countDownText = String.format(countDownFormat, resetCountDown)
        val resetGetStr = SpannableString(countDownText)
        resetGetStr.setSpan(
            TextAppearanceSpan(context, R.style.pay_text_13_999999),
            0, countDownText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return resetGetStr
    }


    /**
     * Label shown before and after a countdown, read from pay_get_verify_code and styled as a
     * whole with pay_text_13_0086F6.
     */
    private fun getVerifyCodeText(): CharSequence {
        val verifyCodeText = PayResourcesUtil.getString(R.string.pay_get_verify_code)
        val resetGetStr = SpannableString(verifyCodeText)
        resetGetStr.setSpan(
            TextAppearanceSpan(context, R.style.pay_text_13_0086F6),
            0, verifyCodeText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return resetGetStr
    }


    /**
     *  短信Builder类
     */
    class PaySMSInputBuilder : PayEditInputBuilder() {
        /**
         * Overriding build makes the inherited fluent setters end in a PaySMSInputView, whose
         * builder constructor also sets up the button.
         */
        override fun build(context: Context): PaySMSInputView {
            return PaySMSInputView(context, this)
        }


    }
}
