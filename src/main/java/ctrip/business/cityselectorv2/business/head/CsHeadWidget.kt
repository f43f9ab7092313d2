/*
 * Stacks a search header above an optional top-city widget and sizes itself to their combined
 * height. The search header is built and added eagerly. The top-city widget exists only once
 * topCityWidget is first read, and measuring and layout use the backing field, so they never
 * create it.
 */
package ctrip.business.cityselectorv2.business.head

import android.content.Context
import android.view.ViewGroup
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.business.cityselectorv2.business.head.search.CsSearchHeadWidget
import ctrip.business.cityselectorv2.business.topcity.CsTopCityWidget

class CsHeadWidget(context: Context) : CustomLayout(context) {
    val searchHeadWidget = CsSearchHeadWidget(context).apply {
        layoutParams = CustomLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this@CsHeadWidget.rootLayout.addView(this)
    }
    private var topCityWidgetField: CsTopCityWidget? = null
    /**
     * The first read builds the widget at full width and wrap-content height and appends it to
     * rootLayout after the search header; later reads return that same instance.
     */
    val topCityWidget: CsTopCityWidget
        get() {
            if (topCityWidgetField != null) {
                return topCityWidgetField!!
            }
            val topCityWidget = CsTopCityWidget(context)
            topCityWidgetField = topCityWidget
            topCityWidget.layoutParams = CustomLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            rootLayout.addView(topCityWidget)
            return topCityWidget
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        autoMeasure(searchHeadWidget)
        topCityWidgetField?.also { autoMeasure(it) }
        // The height is the search header's measured height plus the top-city widget's
        // measureHeight, or 0 when that widget was never created.
        setMeasuredDimension(getMeasuredWidth(),
                searchHeadWidget.measuredHeight + (topCityWidgetField?.measureHeight ?: 0))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The top-city widget is positioned from the search header's bottom, so the header must be
        // laid out first.
        layout(searchHeadWidget, 0, marginTop(searchHeadWidget))
        topCityWidgetField?.also { layoutWhenNotGone(it, 0, topToBottom(it, searchHeadWidget)) }
    }

    fun clearSearchContent() {
        searchHeadWidget.clearSearchContent()
    }
}
