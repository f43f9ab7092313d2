/*
 * Shows a single-line section title on a light gray background, using one text view inside the
 * root layout. onBind copies the model's main title into the view. onMeasure makes the row exactly
 * as tall as the text. onLayout puts the text at its left margin, centered vertically.
 */
package ctrip.business.cityselectorv2.business.section.common.widget.title

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils.getDimensionInt
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextColorRes
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextSizeRes
import ctrip.base.ui.base.widget.CustomLayoutUtils.singleLine
import ctrip.business.cityselectorv2.base.business.section.ISectionWidget
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

internal class CsGrayTitleWidget(context: Context) : CustomLayout(context), ISectionWidget {
    private val tvTitle: TextView
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The text can be at most the row width minus its horizontal margins, so a long title
        // stays on one line. The row height is then taken from the text alone, so no vertical
        // margin is added.
        tvTitle.autoMeasure((measuredWidth - marginHorizontal(tvTitle)).toAtMostMeasureSpec)
        setMeasuredDimension(measuredWidth, tvTitle.measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layout(tvTitle, marginLeft(tvTitle), centerVertical(tvTitle, rootLayout))
    }

    override fun onBind(model: CitySelectorSectionModel) {
        // A null titleModel sets the text to null, which leaves the title empty.
        tvTitle.text = model.titleModel?.mainTitle
    }

    init {
        tvTitle = TextView(context).apply title@{
            setTextSizeRes(this, R.dimen.city_selector_text_size_14)
            setTextColorRes(this, R.color.city_selector_gray_title_text_color)
            singleLine()
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, 24.dp).apply {
                leftMargin = 12.dp
                // The right margin equals the anchor widget width dimension, and onMeasure
                // subtracts it from the space the text may use.
                rightMargin = getDimensionInt(this@title, R.dimen.city_selector_anchor_widget_width)
            }
        }
        val mTitleBgColor = Color.parseColor("#F4F4F4")
        rootLayout.addView(tvTitle)
        setBackgroundColor(mTitleBgColor)
    }
}
