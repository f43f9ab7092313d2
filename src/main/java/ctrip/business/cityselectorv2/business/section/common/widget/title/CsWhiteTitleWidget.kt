/*
 * Shows a bold section title that can also carry a fold control and a clear button on its right,
 * with a thin divider between them when both are shown. The three extra views are created lazily
 * through property getters and attached to the root layout the first time onBind reads them. After
 * that, only their visibility changes. onMeasure gives the title whatever width the existing
 * extras leave. onLayout then places the title on the left and lines up the extras from the right
 * edge leftward, each centered on the title.
 */
package ctrip.business.cityselectorv2.business.section.common.widget.title

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils
import ctrip.base.ui.base.widget.CustomLayoutUtils.setBold
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextColorRes
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextSizeRes
import ctrip.base.ui.base.widget.CustomLayoutUtils.singleLine
import ctrip.business.cityselectorv2.business.section.common.widget.clear.CsClearWidget
import ctrip.business.cityselectorv2.business.section.common.widget.clear.ICsClearAdapter
import ctrip.business.cityselectorv2.business.section.common.widget.fold.CsFoldWidget
import ctrip.business.cityselectorv2.business.section.common.widget.fold.ICsFoldAdapter
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

internal class CsWhiteTitleWidget(context: Context) : CustomLayout(context) {
    private val tvTitle: TextView
    /**
     * These backing fields stay null until the matching getter is read. Measure and layout read
     * the fields directly, so they never create a view that was not needed.
     */
    private var _foldWidget: CsFoldWidget? = null
    private var _dividerView: View? = null
    private var _clearWidget: CsClearWidget? = null
    /**
     * Reading this getter creates and attaches the widget, so read it only when the widget should
     * appear.
     */
    private val foldWidget
        get() = _foldWidget ?: CsFoldWidget(context).also {
            _foldWidget = it
            it.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            rootLayout.addView(it)
        }
    private val dividerView
        get() = _dividerView ?: View(context).also {
            _dividerView = it
            it.setBackgroundColor(Color.parseColor("#D5D5D5"))
            // The divider is a 1px-wide, 15dp-tall line with 8dp of margin on each side.
            it.layoutParams = LayoutParams(1, 15.dp).apply {
                leftMargin = 8.dp
                rightMargin = leftMargin
            }
            rootLayout.addView(it)
        }
    private val clearWidget
        get() = _clearWidget ?: CsClearWidget(context).also {
            _clearWidget = it
            val padding8 = 8.dp
            it.setPadding(padding8, padding8, padding8, padding8)
            val size30 = 30.dp
            it.layoutParams = LayoutParams(size30, size30)
            rootLayout.addView(it)
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        _foldWidget?.autoMeasure()
        _dividerView?.autoMeasure()
        _clearWidget?.autoMeasure()
        //初始化TextView宽度
        var tvWidth = measuredWidth
        // At density 1, take a 360px row, a 60px fold widget, a 1px divider with 16px of margins,
        // a 30px clear widget and title margins of 12+26=38px. The title is then limited to
        // 360-60-17-30-38 = 215px.
        tvWidth -= _foldWidget?.measureWidth ?: 0
        tvWidth -= _dividerView?.measureWidthWithMarginHorizontal ?: 0
        tvWidth -= _clearWidget?.measureWidth ?: 0
        tvWidth -= marginHorizontal(tvTitle)
        tvTitle.autoMeasure(tvWidth.toAtMostMeasureSpec)
        // The row height includes the title's vertical margins, which covers the 9dp top margin.
        setMeasuredDimension(measuredWidth, tvTitle.measureHeightWithMarginVertical)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        //TextView
        layout(tvTitle, marginLeft(tvTitle), marginTop(tvTitle))

        //从右侧往左布局
        var right = width - marginRight(tvTitle)
        // A right-edge cursor moves leftward. Each extra that needs layout ends where the previous
        // one began. An extra that does not need layout is skipped and leaves the cursor where it
        // was.
        _clearWidget?.let {
            if (it.needLayout()) {
                layout(it, right - it.measuredWidth, it.centerVertical(tvTitle))
                right = it.left
            }
        }
        _dividerView?.let {
            if (it.needLayout()) {
                layout(it, right - it.measuredWidth - marginRight(it), it.centerVertical(tvTitle))
                // The cursor also steps past the divider's left margin, which keeps the fold
                // widget 8dp away from it.
                right = it.left - marginLeft(it)
            }
        }
        _foldWidget?.let {
            if (it.needLayout()) {
                layout(it, right - it.measuredWidth, it.centerVertical(tvTitle))
            }
        }
    }

    fun onBind(model: CitySelectorSectionModel, foldAdapter: ICsFoldAdapter, clearAdapter: ICsClearAdapter?) {
        tvTitle.text = model.titleModel?.mainTitle
        if (model.foldModel != null) {
            foldWidget.onBind(model, foldAdapter)
        } else {
            // A null foldModel only hides an existing fold widget and never creates one. The same
            // holds for the clear widget below.
            _foldWidget?.visibility = View.GONE
        }
        if (model.clearModel != null) {
            clearWidget.onBind(model, clearAdapter)
        } else {
            _clearWidget?.visibility = View.GONE
        }

        // Nothing in this method sets the fold or clear widget back to VISIBLE, so after a rebind
        // their visibility comes from their own onBind. The divider appears only when both exist
        // and are visible.
        if (
                _foldWidget?.visibility == View.VISIBLE &&
                _clearWidget?.visibility == View.VISIBLE
        ) {
            dividerView.visibility = View.VISIBLE
        } else {
            _dividerView?.visibility = View.GONE
        }
    }

    companion object {
        fun getTopMargin(context: Context): Int {
            // This is the same 9dp value the title uses as its top margin, and it can be read
            // without an instance.
            return CustomLayoutUtils.dp(9, context)
        }
    }

    init {
        tvTitle = TextView(context).apply {
            setTextSizeRes(this, R.dimen.city_selector_text_size_14)
            setTextColorRes(this, R.color.city_selector_text_color_light_city)
            singleLine()
            setBold()
            gravity = Gravity.CENTER_VERTICAL
            // The title height comes from the sticky top title height dimension instead of
            // wrapping the text.
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, resources.getDimension(R.dimen.city_selector_sticky_top_title_height).toInt()).apply {
                leftMargin = 12.dp
                rightMargin = 26.dp
                topMargin = getTopMargin(context)
            }
        }
        rootLayout.addView(tvTitle)
    }
}
