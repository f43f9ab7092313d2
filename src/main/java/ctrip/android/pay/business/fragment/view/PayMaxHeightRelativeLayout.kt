/*
 * Caps the measured height of a RelativeLayout at a limit read from the payRlMaxHeight attribute
 * or set through setMaxHeight; a limit of 0 or less leaves measuring unchanged.
 */
package ctrip.android.pay.business.fragment.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import ctrip.android.pay.business.R

open class PayMaxHeightRelativeLayout : RelativeLayout {

    /**
     * The constructor replaces -1 with the attribute value, 0 when absent.
     */
    private var maxHeight = -1

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        context.obtainStyledAttributes(attrs, R.styleable.PayMaxHeightRelativeLayout).apply {
            maxHeight = getDimensionPixelSize(R.styleable.PayMaxHeightRelativeLayout_payRlMaxHeight, 0)
            recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxHeight > 0) {
            // The parent's height spec is replaced by AT_MOST maxHeight, so the height is bounded
            // by maxHeight alone.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Takes effect at the next measure pass; no layout request is made here.
     */
    fun setMaxHeight(height: Int) {
        maxHeight = height
    }
}
