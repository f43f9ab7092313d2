/*
 * A GridView that, when its height is wrap_content, measures with a very large AT_MOST height so
 * all rows are counted and the grid takes its full content height.
 */
package ctrip.android.pay.foundation.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.GridView

open class WrapGridView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : GridView(context, attrs, defStyle) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val expandSpec = if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
            // Shifting right by two keeps the size within the bits that MeasureSpec leaves for
            // size, since its top two bits hold the mode.
            MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2,
                    MeasureSpec.AT_MOST) else heightMeasureSpec

        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
