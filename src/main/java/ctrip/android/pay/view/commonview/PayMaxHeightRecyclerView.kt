/*
 * Measures the list with a height cap taken from the payV2RecycleMaxHeight attribute or from
 * setMaxHeight. When the cap is above zero, onMeasure replaces the parent's height spec with an
 * AT_MOST spec of the cap.
 */
package ctrip.android.pay.view.commonview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.pay.R

open class PayMaxHeightRecyclerView : RecyclerView {

    /**
     * Starts at -1 and becomes the attribute value, or 0 when the attribute is absent; any value
     * of zero or below means no cap.
     */
    private var maxHeight = -1

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val ta =
            context.obtainStyledAttributes(attrs, R.styleable.PayV2MaxHeightRecyclerView)
        maxHeight = ta.getDimensionPixelSize(R.styleable.PayV2MaxHeightRecyclerView_payV2RecycleMaxHeight, 0)
        ta.recycle()
    }

    /**
     * With a cap of 600px, content 900px tall is measured at 600px and scrolls, while content
     * 300px tall stays 300px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxHeight > 0) {
            val hSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            super.onMeasure(widthMeasureSpec, hSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Takes effect on the next measure pass; this method does not request a new layout itself.
     */
    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
    }
}
