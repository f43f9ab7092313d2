/*
 * Measures a RecyclerView whose height can be capped, either by a styled attribute or through
 * setMaxHeight.
 */
package ctrip.android.payv2.view.commonview

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import ctrip.android.payv2.R

open class PayMaxHeightRecyclerView : RecyclerView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PayV2MaxHeightRecyclerView)

        // Without the attribute the default is 0, which turns the cap off; this replaces the
        // initial -1 because the constructor body runs after property initializers.
        maxHeight = ta.getDimensionPixelSize(R.styleable.PayV2MaxHeightRecyclerView_payV2RecycleMaxHeight, 0)
        ta.recycle()
    }

    private var maxHeight: Int = -1

    // A positive maxHeight caps the measured height
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        if (maxHeight > 0) {
            // For example, with maxHeight 600 and rows totalling 900 px, the view measures at most
            // 600 px.
            val newHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            super.onMeasure(widthSpec, newHeightSpec)
        } else {
            super.onMeasure(widthSpec, heightSpec)
        }
    }

    /**
     * The new cap is used from the next measure pass, because no layout request is made here.
     */
    fun setMaxHeight(height: Int) {
        maxHeight = height
    }

}
