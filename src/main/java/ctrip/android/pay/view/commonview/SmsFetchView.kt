/*
 * A restyled SMS button that right-aligns its inner text, applies a text appearance and clears the
 * background. It forwards the enabled and selected states to that text, so the text's appearance
 * follows the button's state.
 */
package ctrip.android.pay.view.commonview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import ctrip.android.pay.R
import ctrip.android.pay.business.risk.verify.sms.SmsButton

@SuppressLint("AppCompatCustomView")
class SmsFetchView : SmsButton {
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun init() {
        setRightInParent()
        setTextAppearance(R.style.pay_text_13_19a0f0_999999)
        setBackgroundColor(Color.TRANSPARENT)
    }

    private fun setRightInParent() {
        // The cast requires mText's layout params to be FrameLayout.LayoutParams; otherwise
        // construction throws ClassCastException.
        val params: FrameLayout.LayoutParams = mText.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        mText.layoutParams = params
    }

    /**
     * Forwarding the state to mText lets a state-based text appearance change with the button, not
     * only with the container.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        mText.isEnabled = enabled
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        mText.isSelected = selected
    }
}
