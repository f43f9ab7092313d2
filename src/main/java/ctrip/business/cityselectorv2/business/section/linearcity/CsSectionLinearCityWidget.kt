/*
 * Draws a linear-city section as a gray title above a vertical list of its cities, and measures
 * and places both children itself. The list takes its recycled-view pool from the selector context
 * by section type, so it shares the pool with other sections of that type. Binding passes the same
 * section model to both the title and the list adapter.
 */
package ctrip.business.cityselectorv2.business.section.linearcity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.business.cityselectorv2.base.business.city.CitySelectorRecyclerView
import ctrip.business.cityselectorv2.base.business.section.ISectionWidget
import ctrip.business.cityselectorv2.base.business.section.turnSectionContext
import ctrip.business.cityselectorv2.business.section.common.widget.title.CsGrayTitleWidget
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

/**
 * A section of cities one per row: the gray title, then the list.
 */
internal class CsSectionLinearCityWidget(context: Context) : CustomLayout(context), ISectionWidget {
    private val sectionContext = context.turnSectionContext()
    private val cityListAdapter = CsLinearCityAdapter()
    private val titleWidget = CsGrayTitleWidget(context).apply {
        layoutParams = LayoutParams(-1, -2)
    }
    private val rvCityList = CitySelectorRecyclerView(context).apply {
        adapter = cityListAdapter
        layoutManager = LinearLayoutManager(context)
        // The pool is keyed by the SectionLinearCity type, so row views can move between this list
        // and other sections of the same type.
        setRecycledViewPool(sectionContext.citySelectorContext.getRecycledViewPool(CitySelectorSectionModel.Type.SectionLinearCity))
        layoutParams = LayoutParams(-1, -2)
    }

    init {
        rootLayout.addView(titleWidget)
        rootLayout.addView(rvCityList)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Each child gets an exact width equal to this widget's width minus the child's horizontal
        // margins; 1080 px with 24 px on each side gives 1032 px.
        titleWidget.measureWidth((measuredWidth - marginHorizontal(titleWidget)).toExactlyMeasureSpec)
        rvCityList.measureWidth((measuredWidth - marginHorizontal(rvCityList)).toExactlyMeasureSpec)
        // This widget's height is the title's measured height plus the list's measured height.
        setMeasuredDimension(measuredWidth, titleWidget.measuredHeight + rvCityList.measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layout(titleWidget, 0, 0)
        // The list sits at its left margin, directly below the title.
        layout(rvCityList, marginLeft(rvCityList), rvCityList.topToBottom(titleWidget))
    }

    override fun onBind(model: CitySelectorSectionModel) {
        titleWidget.onBind(model)
        cityListAdapter.onBind(model)
    }
}
