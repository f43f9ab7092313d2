/*
 * A ScrollView whose height can be capped by the payMaxHeight attribute or by setMaxHeight. When a
 * positive cap is set, onMeasure replaces the parent's height spec with an AT_MOST spec. With a
 * 300px cap, 500px of content measures at 300px and 200px of content at 200px.
 */
package ctrip.android.pay.fastpay.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

import ctrip.android.pay.business.R

/**
 *
 * 支持设置最大高度的 ScrollView
 */

class PayMaxHeightScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ScrollView(context, attrs, defStyleAttr) {
    private var maxHeight = -1

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PayMaxHeightScrollView)
        // An absent attribute yields 0, which onMeasure treats as no cap.
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.PayMaxHeightScrollView_payMaxHeight, 0)
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // The parent's height mode and size are discarded here, so the cap wins even under an
            // EXACTLY spec.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
        }
    }

    /**
     * Only stores the value; it does not request a layout, so it applies at the next measure pass.
     */
    fun setMaxHeight(height: Int) {
        maxHeight = height
    }
}
