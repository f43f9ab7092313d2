package ctrip.android.pay.foundation.view.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a line of the given height and colour between the items of a list, inset from the left and
 * right; none under the last item.
 */
class SimpleDividerDecoration(
    private val dividerHeight: Int,
    private val leftMargin: Int,
    private val rightMargin: Int,
    color: Int
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val last = parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1
        outRect.set(0, 0, 0, if (last) 0 else dividerHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + leftMargin
        val right = parent.width - parent.paddingRight - rightMargin
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == (parent.adapter?.itemCount ?: 0) - 1) continue
            val top = child.bottom.toFloat()
            c.drawRect(left.toFloat(), top, right.toFloat(), top + dividerHeight, paint)
        }
    }
}
