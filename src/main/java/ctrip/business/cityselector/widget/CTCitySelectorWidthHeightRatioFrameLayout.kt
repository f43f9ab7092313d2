/*
 * A FrameLayout that can set its own height from its width: when a ratio is set and the width is
 * exact, the height is forced to width divided by ratio; otherwise measuring is left to
 * FrameLayout.
 */
package ctrip.business.cityselector.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CTCitySelectorWidthHeightRatioFrameLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    var widthHeightRatio: Float? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpecTemp = heightMeasureSpec
        if (widthHeightRatio != null && MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)) {
            // 把宽高换算为像素值，取整。
            val specWidth = MeasureSpec.getSize(widthMeasureSpec)
            // For example, an exact width of 300 px with a ratio of 32/24 gives 225 px; a ratio of
            // 1 gives a square.
            val specHeight = (specWidth / widthHeightRatio!!).toInt()

            heightMeasureSpecTemp = MeasureSpec.makeMeasureSpec(
                specHeight, MeasureSpec.EXACTLY
            )
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpecTemp)
    }
}
