/*
 * Builds a grid-city section: a white title row above a three-column recycler view of cities. The
 * title and the adapter are bound from the same section model. The adapter is handed to the title
 * as both its fold and its clear handler, so those controls change the grid's contents. onMeasure
 * stacks the two heights, and onLayout puts the list directly under the title.
 */
package ctrip.business.cityselectorv2.business.section.gridcity

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.business.cityselectorv2.base.business.city.CitySelectorRecyclerView
import ctrip.business.cityselectorv2.base.business.section.ISectionWidget
import ctrip.business.cityselectorv2.base.business.section.turnSectionContext
import ctrip.business.cityselectorv2.business.section.common.widget.title.CsWhiteTitleWidget
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

internal class CsSectionGridCityWidget(context: Context) : CustomLayout(context), ISectionWidget {
    private val titleWidget: CsWhiteTitleWidget
    private val rvCityList: CitySelectorRecyclerView
    /**
     * Kotlin runs property initializers and the init block in the order they are written. This
     * context and the adapter are therefore ready before the init block at the end wires the
     * recycler view to them.
     */
    private val sectionContext = context.turnSectionContext()
    private val cityListAdapter = CsCityListGridAdapter(sectionContext)
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Both children get an exact width of the row minus their horizontal margins. The row
        // height is the sum of their heights, because the list has no vertical margins.
        titleWidget.measureWidth((measuredWidth - marginHorizontal(titleWidget)).toExactlyMeasureSpec)
        rvCityList.measureWidth((measuredWidth - marginHorizontal(rvCityList)).toExactlyMeasureSpec)
        setMeasuredDimension(measuredWidth, titleWidget.measuredHeight + rvCityList.measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layout(titleWidget, 0, 0)
        layout(rvCityList, marginLeft(rvCityList), rvCityList.topToBottom(titleWidget))
    }

    override fun onBind(model: CitySelectorSectionModel) {
        // The same adapter instance serves as the title's fold and clear handler, so folding or
        // clearing from the title works on the list shown below it.
        titleWidget.onBind(model, cityListAdapter, cityListAdapter)
        cityListAdapter.onBind(model)
    }

    companion object {
        /**
         * This value also limits the number of folded rows in CsCityListGridAdapter.
         */
        const val SPAN_COUNT = 3
    }

    init {
        titleWidget = CsWhiteTitleWidget(context).apply {
            layoutParams = LayoutParams(-1, -2)
        }
        rootLayout.addView(titleWidget)
        rvCityList = CitySelectorRecyclerView(context).apply {
            adapter = cityListAdapter
            layoutManager = GridLayoutManager(context, SPAN_COUNT)
            // The recycled view pool comes from the selector context for this section type, so
            // cell views can be reused across sections of the same type.
            setRecycledViewPool(sectionContext.citySelectorContext.getRecycledViewPool(CitySelectorSectionModel.Type.SectionGridCity))
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                val cardLeftRightGap = 5.dp
                val topBottomGap = 2.dp
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Every cell gets 5dp on the left and right and 2dp above and below.
                    // Neighbouring cells are therefore 10dp apart horizontally, and rows are 4dp
                    // apart.
                    outRect.top = topBottomGap
                    outRect.bottom = topBottomGap
                    outRect.left = cardLeftRightGap
                    outRect.right = cardLeftRightGap
                }
            })
            layoutParams = LayoutParams(-1, -2).apply {
                // The 7dp margin plus the 5dp item offset puts the first column's content at 12dp,
                // matching the title's 12dp left margin. On the right side, 29dp plus 5dp gives
                // 34dp.
                leftMargin = 7.dp
                rightMargin = 29.dp
            }
        }
        rootLayout.addView(rvCityList)
    }
}
