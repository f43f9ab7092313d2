/*
 * Draws one city row: the city name on the left, an optional hint text just after it, and a
 * selection arrow pinned to the right edge. onBind fills the texts and chooses colours and arrow
 * visibility by comparing the row's model with the current city. onMeasure splits the width so
 * that name and hint stay clear of the arrow. onLayout then places the three children from those
 * measurements.
 */
package ctrip.business.cityselector.business.section.noticetext

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextSizeRes
import ctrip.base.ui.base.widget.CustomLayoutUtils.singleLine
import ctrip.business.cityselector.CTCitySelectorUtils
import ctrip.business.cityselector.data.CTCitySelectorCityModel

class CSNoticeTextItemWidget(context: Context) : CustomLayout(context) {
    private val tvCityName: TextView 
    private val tvNotice: TextView
    private val ivSelectedArrow: ImageView
    /**
     * Limit for the hint text. It applies only when the name and hint together do not fit.
     */
    private val tvNoticeMaxWidth = 104.dp

    init {
        tvCityName = TextView(context).apply {
            setTextSizeRes(R.dimen.city_selector_text_size_15)
            singleLine()
            gravity = Gravity.CENTER_VERTICAL
            // Fixed 44 dp height. onMeasure takes the row height from this view, so this value
            // also sets the row height.
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 44.dp)
            rootLayout.addView(this)
        }
        tvNotice = TextView(context).apply {
            setTextSizeRes(R.dimen.city_selector_text_size_13)
            singleLine()
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = 8.dp
            }
            rootLayout.addView(this)
        }
        ivSelectedArrow = ImageView(context).apply {
            setImageResource(R.drawable.city_selector_selected_arrow_ic)
            layoutParams = LayoutParams(12.dp, 12.dp).apply {
                leftMargin = 12.dp
            }
            rootLayout.addView(this)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        ivSelectedArrow.autoMeasure()
        // Width left for the name and the hint after the arrow and its 12 dp left margin are taken
        // off the row width.
        val ivWidth = measuredWidth - ivSelectedArrow.measureWidthWithMarginHorizontal
        tvNotice.autoMeasure()
        tvCityName.autoMeasure()
        // 宽度不足时限制提示文字宽度，剩余空间给城市名
        if (tvCityName.measureWidthWithMarginLeft + tvNotice.measureWidthWithMarginLeft > ivWidth){
            tvNotice.autoMeasure(tvNoticeMaxWidth.toAtMostMeasureSpec)
            // Example: if ivWidth is 300 and the hint, now limited to 104, measures 112 with its 8
            // margin, the name may use at most 188.
            tvCityName.autoMeasure((ivWidth - tvNotice.measureWidthWithMarginLeft).toAtMostMeasureSpec)
        }
        // The row height follows the name view alone, not the tallest child.
        setMeasuredDimension(measuredWidth,tvCityName.measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The name sits at the top-left. The hint follows it and the arrow sits at the right edge,
        // and both are centred vertically in the row.
        tvCityName.layout(0, 0)
        tvNotice.layoutWhenNotGone(leftToRightWithParams(tvNotice, tvCityName),centerVertical(tvNotice,rootLayout))
        ivSelectedArrow.layout(rightToRight(ivSelectedArrow,rootLayout),centerVertical(ivSelectedArrow,rootLayout))
    }

    fun onBind(model: CTCitySelectorCityModel,currentModel: CTCitySelectorCityModel?){
        tvCityName.text = model.name
        CTCitySelectorUtils.setTextOrGone(tvNotice, model.hintText)
        // The selected row paints the name and the hint in one blue and shows the arrow. Other
        // rows make the arrow INVISIBLE rather than GONE, so it keeps its space.
        if (CTCitySelectorUtils.isEquals(model,currentModel)){
            val color = resources.getColor(R.color.city_selector_blue_color)
            tvCityName.setTextColor(color)
            tvNotice.setTextColor(color)
            ivSelectedArrow.visibility = View.VISIBLE
        }else{
            tvCityName.setTextColor(resources.getColor(R.color.city_selector_black_color))
            tvNotice.setTextColor(resources.getColor(R.color.city_picker_tips_text_color))
            ivSelectedArrow.visibility = View.INVISIBLE
        }
    }
}
