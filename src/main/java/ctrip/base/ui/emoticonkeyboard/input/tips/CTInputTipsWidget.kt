/*
 * Shows a dismissible tip banner: a rounded, light-tinted text box of up to two lines, with a
 * small close icon laid over its right edge. The constructor builds both child views once. setTips
 * then fills the text from a list of styled segments, and setOnCloseClickListener sends taps on
 * the icon to the caller. Because the icon sits on top of the text rather than beside it, the
 * text's right padding is what keeps wrapped words from running under it.
 */
package ctrip.base.ui.emoticonkeyboard.input.tips

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import ctrip.android.commoncomponent.R
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils.dp2px
import ctrip.base.ui.emoticonkeyboard.input.config.TipText
import ctrip.business.util.SpanUtils

class CTInputTipsWidget @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attributeSet, defStyle) {

    private val tvTip: TextView
    private val ivClose: ImageView

    init {
        // Outer padding is 12dp on each side and 10dp below, with none on top, so the banner sits
        // flush against whatever is above it.
        val widthPadding = dp2px(context, 12)
        val bottomPadding = dp2px(context, 10)
        setPadding(widthPadding,0, widthPadding, bottomPadding)

        tvTip = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(Color.parseColor("#555555"))
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#FFF8F2"))
                cornerRadius = dp2px(context, 8).toFloat()
            }
            setLineSpacing(0f, 1.2f)
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 2
            val verticalPadding = dp2px(context, 8)
            val horizontalPadding = dp2px(context, 10)
            // The 32dp right padding matches the close icon's footprint: 30dp of icon plus its 2dp
            // right margin. Shrinking it lets text run under the icon.
            val rightPadding = dp2px(context, 32)
            setPadding(horizontalPadding, verticalPadding, rightPadding, verticalPadding)
        }
        addView(tvTip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // The icon's touch area is 30dp square, and its 8dp padding on every side leaves 14dp for
        // the drawable itself.
        val size = dp2px(context, 30)
        ivClose = ImageView(context).apply {
            setImageResource(R.drawable.emoticon_keyboard_input_tips_close_ic)
            val padding = dp2px(context, 8)
            setPadding(padding, padding, padding, padding)
        }
        addView(ivClose, LayoutParams(size, size).apply {
            gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            rightMargin = dp2px(context, 2)
        })

    }

    /**
     * Segments are appended in list order, and each one is followed by its optional color and bold
     * calls. A color is only requested when getTextColorInt returns non-null. build writes the
     * assembled text into tvTip.
     */
    fun setTips(tips: List<TipText>) {
        SpanUtils.with(tvTip).apply {
            tips.forEach {
                append(it.text)
                it.getTextColorInt()?.let {
                    setForegroundColor(it)
                }
                if (it.isBold) {
                    setBold()
                }
            }
        }.build()
    }

    fun setOnCloseClickListener(listener: View.OnClickListener?) {
        ivClose.setOnClickListener(listener)
    }

}
