/*
 * Shows one city name as a single-line row and highlights it when it matches the city held by the
 * surrounding city context. The text view is built once with fixed margins and added to
 * rootLayout. onMeasure gives the text the row's measured width minus its horizontal margins, then
 * sets the row height to the text height plus its vertical margins. onLayout places the text at
 * its left and top margins.
 */
package ctrip.business.cityselectorv2.business.section.linearcity

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils.getDimensionInt
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextColorRes
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextSizeRes
import ctrip.base.ui.base.widget.CustomLayoutUtils.singleLine
import ctrip.business.cityselectorv2.base.business.city.ICityWidget
import ctrip.business.cityselectorv2.base.business.city.turnCityContext
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel
import ctrip.business.cityselectorv2.utils.CitySelectorBusinessUtils

/**
 * 线性布局城市
 */
@SuppressLint("ViewConstructor")
internal class CsLinearCityWidget(context: Context) : CustomLayout(context), ICityWidget {
    private val tvCity: TextView = TextView(context).also {
        setTextSizeRes(
            it,
            R.dimen.city_selector_text_size_16
        )
        it.singleLine()
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also { params ->
            params.leftMargin = 15.dp
            // The right margin comes from the city_selector_anchor_widget_width dimension rather
            // than a fixed dp value.
            params.rightMargin = it.getDimensionInt(R.dimen.city_selector_anchor_widget_width)
            params.topMargin = 13.dp
            // The bottom margin copies the top, so the text has 13dp above and below it.
            params.bottomMargin = params.topMargin
        }
        it.layoutParams = lp
        rootLayout.addView(it)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The text gets exactly the leftover width. For example, a 1080px row with margins
        // totalling 200px measures the text at exactly 880px.
        measureWidth(tvCity, (this.measuredWidth - tvCity.marginHorizontal()).toExactlyMeasureSpec)
        setMeasuredDimension(this.measuredWidth, tvCity.measuredHeight + tvCity.marginVertical())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layout(tvCity, tvCity.marginLeft(), tvCity.marginTop())
    }

    override fun onBind(model: CitySelectorCityModel) {
        tvCity.text = model.name
        // Both branches set a colour on every bind, so a reused row never keeps the highlight from
        // a city it showed earlier.
        if (CitySelectorBusinessUtils.isEqualsCity(model, context.turnCityContext())) {
            tvCity.setTextColorRes(R.color.city_selector_blue_color)
        } else {
            tvCity.setTextColorRes(R.color.city_selector_text_color_city)
        }
    }
}
