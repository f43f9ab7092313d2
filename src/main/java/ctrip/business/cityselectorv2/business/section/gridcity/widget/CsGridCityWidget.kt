/*
 * Draws one city cell of a grid: a rounded 32dp background strip with the city title centred in
 * it, optionally preceded by an icon, with a short tag at the top right. The background and the
 * title are built in init. The icon and the tag are created lazily by their getters only when a
 * bound model needs them, and their nullable backing fields let measuring, layout and hiding skip
 * views that were never made. onBind fills the views, onMeasure sizes them from the background
 * width, and onLayout places them against the background.
 */
package ctrip.business.cityselectorv2.business.section.gridcity.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils
import ctrip.base.ui.base.widget.CustomLayoutUtils.getColor
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextColorRes
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextSizeRes
import ctrip.base.ui.base.widget.CustomLayoutUtils.singleLine
import ctrip.business.cityselectorv2.base.business.city.ICityWidget
import ctrip.business.cityselectorv2.base.business.city.turnCityContext
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel
import ctrip.business.cityselectorv2.utils.CitySelectorBusinessUtils
import ctrip.business.cityselectorv2.utils.CitySelectorUtils
import ctrip.foundation.util.StringUtil

/**
 * 网格宫格选城控件
 */
open class CsGridCityWidget(context: Context) : CustomLayout(context), ICityWidget {
    protected val tvCity: TextView
    private var _tvTag: TextView? = null
    /**
     * Backing field for ivCityIcon. It stays null until the getter is read, so code that must not
     * create the icon (hiding, measuring, layout checks) reads this field instead.
     */
    protected var _ivCityIcon: ImageView? = null
    private val bgView: View

    init {
        // The strip is 32dp high with a 6dp top margin. The tag sits in that 6dp band, and
        // onMeasure makes the whole cell 38dp high.
        bgView = View(context).apply {
            background = GradientDrawable().also { drawable ->
                drawable.cornerRadius = CustomLayoutUtils.dpF(4, context)
                drawable.setColor(getColor(R.color.city_selector_grid_city_bg_color))
            }
            layoutParams = LayoutParams(-1, 32.dp).apply { topMargin = 6.dp }
        }
        rootLayout.addView(bgView)

        tvCity = TextView(context).apply {
            setTextSizeRes(R.dimen.city_selector_text_size_14)
            singleLine()
            // Equal 5dp margins on both sides; onMeasure subtracts both from the width the title
            // may use.
            layoutParams = LayoutParams(-2, -2).apply { leftMargin = 5.dp;rightMargin = leftMargin }
        }
        rootLayout.addView(tvCity)
    }

    protected val ivCityIcon: ImageView
        get() {
            // Reading this getter has a side effect: the first read builds a 20dp square icon with
            // a 4dp right margin, stores it in the backing field and adds it to rootLayout. Later
            // reads return that same view.
            if (_ivCityIcon != null) return _ivCityIcon!!

            return ImageView(context).apply {
                _ivCityIcon = this
                layoutParams = LayoutParams(20.dp, 20.dp).apply { rightMargin = 4.dp }
                rootLayout.addView(this)
            }
        }

    private val tvTag: TextView
        get() {
            // The first read builds the 14dp-high white-text tag pill and adds it to rootLayout;
            // later reads reuse it.
            if (_tvTag != null) return _tvTag!!

            return TextView(context).apply {
                _tvTag = this
                setTextSizeRes(R.dimen.city_selector_text_size_10)
                setTextColor(Color.WHITE)
                singleLine()
                gravity = Gravity.CENTER_VERTICAL
                setPadding(4.dp, 0, 4.dp, 0)
                setBackgroundResource(R.drawable.common_city_selector_tag_city_tag_bg)
                layoutParams = LayoutParams(-2, 14.dp)
                rootLayout.addView(this)
            }
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The icon is measured before the title because its width plus right margin is subtracted
        // from the title's allowance below.
        _ivCityIcon?.let { autoMeasureOnlyOnce(it) }

        // 背景
        autoMeasure(bgView)
        val bgWidth = bgView.measuredWidth

        // 计算城市标题宽度
        val tvCityWidthSpec = (bgWidth
                - (_ivCityIcon?.measureWidthWithMarginRight ?: 0)
                - tvCity.marginHorizontal()).toAtMostMeasureSpec
        autoMeasure(tvCity, tvCityWidthSpec)

        // 计算 tag 宽度
        _tvTag?.let { autoMeasure(it, bgWidth.toAtMostMeasureSpec) }

        // The width stays as super.onMeasure set it. The height comes from the background and its
        // vertical margins alone, so the title, icon and tag never make the cell taller.
        setMeasuredDimension(measuredWidth, bgView.measuredHeight + bgView.marginVertical())
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layout(bgView, bgView.marginLeft(), bgView.marginTop())

        val icon = _ivCityIcon
        // Only an existing icon for which needLayout() holds shifts the title; otherwise the title
        // is centred alone in the background.
        if (icon != null && icon.needLayout()) {
            // 图标与城市标题整体在背景内水平居中
            val left = getCenterHorizontalLayoutLeft(ivCityIcon.marginRight(), bgView, ivCityIcon, tvCity)
            layout(ivCityIcon, ivCityIcon.leftToLeft(bgView) + left, ivCityIcon.centerVertical(bgView))
            layout(tvCity, tvCity.leftToRight(ivCityIcon) + ivCityIcon.marginRight(), tvCity.centerVertical(bgView))
        } else {
            layout(tvCity, tvCity.centerHorizontal(bgView), tvCity.centerVertical(bgView))
        }

        _tvTag?.let {
            if (it.needLayout()) {
                // The tag is pinned to the right edge at top 0. Being 14dp tall above a 6dp
                // margin, it overlaps the top 8dp of the background.
                layout(it, it.rightToRight(rootLayout), 0)
            }
        }
    }

    override fun onBind(model: CitySelectorCityModel) {
        // 城市标题
        tvCity.text = model.name

        // 选中颜色
        val cityContext = context.turnCityContext()
        // A city matching the current city context is shown blue; every other city gets the light
        // city colour.
        if (CitySelectorBusinessUtils.isEqualsCity(model, cityContext))
            tvCity.setTextColorRes(R.color.city_selector_blue_color)
        else
            tvCity.setTextColorRes(R.color.city_selector_text_color_light_city)

        // 城市图标
        if (model.iconImageUrl.isNullOrEmpty()) {
            _ivCityIcon?.visibility = View.GONE
        } else {
            ivCityIcon.visibility = View.VISIBLE
            CitySelectorUtils.displayImage(model.iconImageUrl, ivCityIcon, cityContext.commonData.cityIconOptions)
        }

        // 标签
        if (model.tagText.isNullOrEmpty()) {
            _tvTag?.visibility = View.GONE
        } else {
            tvTag.visibility = View.VISIBLE
            tvTag.text = StringUtil.cutStringByNum(model.tagText, 4, null)
        }
    }
}
