/*
 * Builds an anchor overlay with a vertical tab strip at its right edge and, while a tab is
 * pressed, a label bubble to the strip's left, lined up with that tab. The strip reports presses
 * through onBindDescWidget, passing the pressed TextView or null. That call records attachView,
 * creates the bubble on first use and shows or hides it. Measuring adds the bubble's width to the
 * strip's width, and layout places the bubble only while attachView is set.
 */
package ctrip.business.cityselectorv2.business.anchor

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils
import ctrip.base.ui.base.widget.CustomLayoutUtils.getDimensionInt
import ctrip.business.cityselectorv2.business.anchor.widget.CsAnchorTabDescWidget
import ctrip.business.cityselectorv2.business.anchor.widget.CsAnchorTabWidget

class CsAnchorWidget(context: Context) : CustomLayout(context) {

    private val anchorTabWidget: CsAnchorTabWidget
    private var _descWidget: CsAnchorTabDescWidget? = null

    /**
     * 控件依附对象的titleView
     */
    private var attachView: View? = null

    /**
     * 绑定TabDescWidget
     */
    fun onBindDescWidget(tabView: TextView?) {
        // The reference is stored even when null, so onLayout stops placing the bubble once the
        // press ends.
        attachView = tabView
        // Null hides the bubble but keeps it attached for reuse; if it was never created, nothing
        // happens.
        if (tabView == null) {
            _descWidget?.visibility = View.GONE
            return
        }
        getDescWidget().apply {
            visibility = View.VISIBLE
            onBind(tabView)
            // The bubble must be laid out again so onLayout can move it beside the newly pressed
            // tab.
            requestLayout()
        }
    }

    init {
        // The strip receives this widget so it can call onBindDescWidget and getDescText while the
        // user touches it.
        anchorTabWidget = CsAnchorTabWidget(context, this).apply {
            layoutParams = CustomLayout.LayoutParams(
                getDimensionInt(R.dimen.city_selector_anchor_widget_width),
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // onLayout subtracts this margin from the centered vertical position of the strip.
                bottomMargin = getDp(20)
            }
            rootLayout.addView(this)
        }
    }

    /**
     * Creates the 48x40dp bubble once and adds it to rootLayout; later calls return the same
     * instance.
     */
    private fun getDescWidget(): CsAnchorTabDescWidget {
        _descWidget?.let { return it }
        return CsAnchorTabDescWidget(context).also {
            _descWidget = it
            it.layoutParams = CustomLayout.LayoutParams(
                CustomLayoutUtils.dp(48, it.context),
                CustomLayoutUtils.dp(40, it.context)
            )
            rootLayout.addView(it)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        _descWidget?.autoMeasure()
        anchorTabWidget.autoMeasure()
        // The width is the strip's width plus the bubble's width and right margin, or plus 0
        // before any bubble exists; the height stays as measured by super.
        setMeasuredDimension(
            anchorTabWidget.measuredWidth + (_descWidget?.getMeasureWidthWithMarginRight() ?: 0),
            measuredHeight
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        //布局anchorTabWidget在右侧、垂直居中位置
        anchorTabWidget.apply {
            val rHorizontal = rightToRight(rootLayout)
            val rVertical =
                centerVertical(rootLayout) - marginBottom()
            layout(rHorizontal, rVertical)
        }
        //布局descWidget 在anchorTabWidget左侧，与titleView垂直居中对齐
        attachView?.let { tabTitleView ->
            _descWidget?.apply {
                if (needLayout()) {
                    // The bubble's right edge sits at the strip's left edge, and its top is the
                    // strip's top offset by the pressed tab view's vertical center.
                    val r = rightToLeft(this@CsAnchorWidget.anchorTabWidget)
                    val css = topToTop(this@CsAnchorWidget.anchorTabWidget)
                        .let {
                            val c = centerVertical(tabTitleView)
                            it + c
                        }
                    layout(r, css)
                }
            }
        }
    }

    fun getDescText(): String? {
        // Returns null when no bubble exists or it is hidden, so callers get text only while a tab
        // is pressed.
        return if (_descWidget.let { it != null && it.visibility == VISIBLE }) {
            _descWidget?.text?.toString()
        } else {
            null
        }
    }

}
