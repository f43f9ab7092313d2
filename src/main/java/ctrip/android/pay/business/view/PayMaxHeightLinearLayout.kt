/*
 * Caps a LinearLayout's height at a configured pixel value by measuring children with an AT_MOST
 * limit. A value of zero or less leaves measurement unchanged.
 */
package ctrip.android.pay.business.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import ctrip.android.pay.business.R

class PayMaxHeightLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {
    private var maxHeight: Int = -1

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PayMaxHeightLinearLayout)
        // A missing attribute reads as 0, which disables the cap.
        maxHeight = ta.getDimensionPixelSize(R.styleable.PayMaxHeightLinearLayout_payllMaxHeight, 0)
        ta.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxHeight > 0) {
            // The parent's height mode and size are replaced entirely, so the layout can be up to
            // maxHeight, even when the parent's spec differed.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun setMaxHeight(maxHeight: Int) {
        // No relayout is requested here; the new cap applies at the next measure.
        this.maxHeight = maxHeight
    }
}
