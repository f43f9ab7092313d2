/*
 * Draws one cell of a code entry, made of a large bold character, a blinking cursor and an
 * underline, all from pay_layout_sms_code_view. The caller drives it through setText, setSelect
 * for the underline colour and nextInputView to show or hide the cursor, and the cell keeps no
 * input of its own. The blink animation is created once and reused by every start, and it is
 * cleared when the view leaves the window.
 */
package ctrip.android.pay.business.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.animation.AlphaAnimation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayResourcesUtil

class SmsCodeView @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(mContext, attrs, defStyleAttr) {
    private val payTvCode: TextView by PayButterKnife.bindView(this, R.id.pay_tv_code)
    private val payImCursor: ImageView by PayButterKnife.bindView(this, R.id.pay_im_cursor)
    private val payImLine: ImageView by PayButterKnife.bindView(this, R.id.pay_im_line)

    /**
     * Fades from 1 to 0 over 800 ms and back again, forever, so one full blink takes 1600 ms.
     * fillBefore makes each run start fully visible.
     */
    private val mAnim: AlphaAnimation by lazy {
        AlphaAnimation(1f, 0f).apply {
            duration = 800
            fillBefore = true
            interpolator = LinearInterpolator()
            repeatCount = AlphaAnimation.INFINITE
            repeatMode = AlphaAnimation.REVERSE
        }
    }

    init {
        // The layout is inflated before the bound views are first read below, so their ids exist
        // by then.
        LayoutInflater.from(context).inflate(R.layout.pay_layout_sms_code_view, this)
        payTvCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27f)
        payTvCode.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_333333))
        payTvCode.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
        payImCursor.setBackgroundColor(CodeBasedThemeHelper.getVerifyPasswordPrimary())
    }

    fun setText(text: CharSequence) {
        payTvCode.text = text
    }

    fun setSelect(selecte: Boolean) {
        if (selecte) {
            payImLine.setBackgroundColor(CodeBasedThemeHelper.getVerifyPasswordPrimary())
        } else {
            payImLine.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_e0e0e0))
        }
    }

    /**
     * Turning the cursor off leaves the underline colour as it was. Only setSelect(false) switches
     * it back to pay_color_e0e0e0.
     */
    fun nextInputView(isInput: Boolean) {
        if (isInput) {
            payImCursor.visibility = VISIBLE
            payImCursor.startAnimation(mAnim)
            payImLine.setBackgroundColor(CodeBasedThemeHelper.getVerifyPasswordPrimary())
        } else {
            payImCursor.visibility = GONE
            clearAnim(payImCursor)
        }
    }

    private fun clearAnim(view: ImageView?) {
        if (view == null) {
            return
        }
        view.clearAnimation()
    }

    override fun onDetachedFromWindow() {
        // Stops the endless blink once the view is detached. A later nextInputView(true) starts it
        // again.
        super.onDetachedFromWindow()
        clearAnim(payImCursor)
    }
}
