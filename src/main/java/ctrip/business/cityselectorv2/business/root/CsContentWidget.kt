/*
 * Hosts the city selector's main content: a full-size section scroll view with an anchor widget
 * laid over its right edge, vertically centred. Both children are built once in init and added to
 * rootLayout, and each measure pass sizes them with autoMeasure. Binding a model makes the widget
 * visible and passes the model only to the scroll view.
 */
package ctrip.business.cityselectorv2.business.root

import android.content.Context
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.business.cityselectorv2.business.anchor.CsAnchorWidget
import ctrip.business.cityselectorv2.business.root.scroll.CsSectionNestedScrollView
import ctrip.business.cityselectorv2.data.bean.CitySelectorModel

/**
 * 内容view
 */
class CsContentWidget(context: Context) : CustomLayout(context) {
    private val scrollView: CsSectionNestedScrollView
    private val anchorWidget: CsAnchorWidget

    init {
        scrollView = CsSectionNestedScrollView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            this@CsContentWidget.rootLayout.addView(this)
        }
        anchorWidget = CsAnchorWidget(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
            )
            // Added after the scroll view, so the anchor comes later in rootLayout's child order
            // than the content it overlays.
            this@CsContentWidget.rootLayout.addView(this)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        autoMeasure(scrollView)
        autoMeasure(anchorWidget)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layout(scrollView, 0, 0)
        // The anchor's left edge is computed from rootLayout's right edge, so it sits flush right,
        // and it is centred within rootLayout's height.
        layout(
            anchorWidget,
            rightToRight(anchorWidget, rootLayout),
            centerVertical(anchorWidget, rootLayout)
        )
    }

    /**
     * The anchor widget receives nothing here; only the scroll view is bound to the model.
     */
    fun onBind(selectorModel: CitySelectorModel) {
        visibility = VISIBLE
        scrollView.onBind(selectorModel)
    }
}
