/*
 * A grid RecyclerView for a custom tab's cities that owns its adapter and a GridLayoutManager.
 * setData picks 2 or 3 columns, sets the half-gap used by the item decoration, pushes the title,
 * span count and data into the adapter, and shifts its own side margins to make up for the outer
 * half-gaps.
 */
package ctrip.business.cityselector.widget.customtab

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.business.cityselector.data.CTCitySelectorCityModel
import ctrip.foundation.util.DeviceUtil

class CTCitySelectorCustomTabContentWidget @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attributeSet, defStyle) {

    val contentAdapter: CTCitySelectorCustomTabContentAdapter =
        CTCitySelectorCustomTabContentAdapter()
    val gridLayoutManager: GridLayoutManager
    var rowSpace = 0

    init {
        gridLayoutManager = GridLayoutManager(context, 3)
        isNestedScrollingEnabled = false
        isFocusable = false
        adapter = contentAdapter
        // Each cell gets rowSpace on both sides, so neighbours are 2 × rowSpace apart. Every cell
        // also gets 8 dp above it. The value is read at layout time, so setData's changes apply on
        // the next pass.
        addItemDecoration(object : ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = rowSpace
                outRect.right = rowSpace
                outRect.top = DeviceUtil.getPixelFromDip(8F)
            }
        })
        layoutManager = gridLayoutManager
    }

    fun setData(
        newData: Collection<CTCitySelectorCityModel>, columns: Int, title: String
    ) {
        var spanCount = 3
        if (columns == 2) {
            // Half of a 10 dp gap goes on each side of a cell in two-column mode. Any column value
            // other than 2 falls back to three columns with a 5 dp gap.
            rowSpace = DeviceUtil.getPixelFromDip(10F) / 2
            spanCount = 2
        } else {
            rowSpace = DeviceUtil.getPixelFromDip(5F) / 2
        }
        gridLayoutManager.spanCount = spanCount
        contentAdapter.title = title
        contentAdapter.spanCount = gridLayoutManager.spanCount
        contentAdapter.replaceData(newData)
        // The cast requires the view to already have margin layout params, so setData must be
        // called after the view is attached to a parent.
        val lp = this.layoutParams as ViewGroup.MarginLayoutParams
        // The margin is reduced by the outer half-gap so the visible edge stays 12 dp in. For
        // example, at density 2 with two columns, rowSpace is 10 px and the margin is 24 − 10 = 14
        // px.
        lp.leftMargin = DeviceUtil.getPixelFromDip(12F) - rowSpace
        lp.rightMargin = DeviceUtil.getPixelFromDip(30F) - rowSpace
    }
}
