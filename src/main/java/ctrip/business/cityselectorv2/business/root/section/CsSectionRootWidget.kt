/*
 * Stacks an optional top city widget above the tab area inside the scroll view. The tab root is
 * created up front, while the top widget is created only when a bound model carries
 * tabTopCityListModel. Measuring gives the top widget unbounded height and sizes the tab root
 * against the scroll view's height spec, and the reported height is the sum of the two. That extra
 * height is the distance the enclosing scroll view can travel before the tabs stick.
 */
package ctrip.business.cityselectorv2.business.root.section

import android.content.Context
import android.widget.LinearLayout
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.business.cityselectorv2.business.root.tab.CsTabRootWidget
import ctrip.business.cityselectorv2.business.root.tabtopcity.CsTabTopWidget
import ctrip.business.cityselectorv2.data.bean.CitySelectorModel

/**
 * section 顶层控件
 */
class CsSectionRootWidget(context: Context) : CustomLayout(context) {

    private val tabRootWidget: CsTabRootWidget

    private var _tabTopWidget: CsTabTopWidget? = null

    init {
        tabRootWidget = CsTabRootWidget(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            // Index 0 puts the tab root first in child order; a top widget added later is also
            // inserted at index 0, ahead of it.
            this@CsSectionRootWidget.rootLayout.addView(this, 0)
        }
    }


    /**
     * The top widget is created on first use and cached in _tabTopWidget, so every later call
     * returns the same instance.
     */
    private fun getTabTopWidget(): CsTabTopWidget =
        _tabTopWidget ?: CsTabTopWidget(context).apply {
            _tabTopWidget = this
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            this@CsSectionRootWidget.rootLayout.addView(this, 0)
        }


    /**
     * Set by the enclosing scroll view before each measure pass.
     */
    var scrollViewHeightMeasureSpec: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        _tabTopWidget?.let { tabTopWidget ->
            autoMeasure(
                tabTopWidget,
                heightMeasureSpec = getToUnspecifiedMeasureSpec(0)
            )
        }
        // Measuring with the viewport spec makes the total height viewport plus top height; with a
        // 1600 px viewport and a 400 px top widget, the scroll range is 400 px.
        tabRootWidget.measure(widthMeasureSpec, scrollViewHeightMeasureSpec)
        val width = measuredWidth
        val topHeight = if (_tabTopWidget != null) {
            _tabTopWidget?.measuredHeight ?: 0
        } else {
            0
        }
        val tabTargetHeight = getMeasureHeight(tabRootWidget)
        setMeasuredDimension(
            width,
            tabTargetHeight + topHeight
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        _tabTopWidget?.let { tabTopWidget ->
            layoutWhenNotGone(tabTopWidget, 0, 0)
        }
        // The tab root goes below the top widget only when that widget reports needLayout();
        // otherwise it starts at 0.
        if (_tabTopWidget?.needLayout() == true) {
            layout(tabRootWidget, 0, topToBottom(tabRootWidget, getTabTopWidget()))
        } else {
            layout(tabRootWidget, 0, 0)
        }
    }

    fun onBind(model: CitySelectorModel) {
        // The tab root is bound first, so isShowTabWidget() reflects the new model when it is
        // passed to the top widget.
        tabRootWidget.onBind(model)

        // If a later model has no top-city data, an existing top widget is kept and is not
        // rebound.
        model.tabTopCityListModel?.let {
            getTabTopWidget().onBind(
                it, tabRootWidget.isShowTabWidget()
            )
        }
    }

}
