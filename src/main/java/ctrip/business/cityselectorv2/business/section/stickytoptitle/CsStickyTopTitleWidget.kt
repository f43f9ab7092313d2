/*
 * Draws the section title that is about to stick to the top of the list, styled by section type. A
 * single-line, vertically centred title fills the width at a fixed resource height, with 12dp
 * margins on each side. onBind gives grid-city sections a white background and bold text. Every
 * other section type gets a fixed colour background and regular-weight grey text. getTitleOffest
 * uses the same type split: only grid-city sections report a non-zero top offset.
 */
package ctrip.business.cityselectorv2.business.section.stickytoptitle

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayoutUtils.dp
import ctrip.base.ui.base.widget.CustomLayoutUtils.setBold
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextColorRes
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextSizeRes
import ctrip.base.ui.base.widget.CustomLayoutUtils.singleLine
import ctrip.business.cityselectorv2.business.section.common.widget.title.CsWhiteTitleWidget
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

/**
 * 即将顶部悬浮的title内容
 */
internal class CsStickyTopTitleWidget(context: Context) : FrameLayout(context) {
    private val tvTitle: TextView = TextView(context).also {
        it.singleLine()
        setTextSizeRes(it, R.dimen.city_selector_section_title_text_size)
        it.gravity = Gravity.CENTER_VERTICAL
        val lp = LayoutParams(
            LayoutParams.MATCH_PARENT,
            it.resources.getDimension(R.dimen.city_selector_sticky_top_title_height).toInt()
        )
        lp.leftMargin = 12.dp(context)
        lp.rightMargin = lp.leftMargin
        it.layoutParams = lp
        addView(it)
    }

    init {
        // A clickable view consumes touch events, so taps on the title are not passed to views
        // beneath it.
        isClickable = true
    }

    fun onBind(model: CitySelectorSectionModel) {
        // The title is null when the section has no title model, and the text view then shows
        // nothing.
        val title = model.titleModel?.mainTitle
        when (model.type) {
            CitySelectorSectionModel.Type.SectionGridCity -> {
                setBackgroundColor(Color.WHITE)
                with(tvTitle) {
                    this.text = title
                    setTextColorRes(R.color.city_selector_text_color_light_city)
                    setBold()
                }
            }
            else -> {
                setBackgroundColor(Color.parseColor("#F4F4F4"))
                with(tvTitle) {
                    this.text = title
                    setTextColorRes(R.color.city_selector_gray_title_text_color)
                    // Bold is turned off explicitly because a reused widget may have been bound to
                    // a grid section before.
                    setBold(false)
                }
            }
        }
    }

    fun getTitleOffest(model: CitySelectorSectionModel): Int {
        return when (model.type) {
            CitySelectorSectionModel.Type.SectionGridCity -> {
                // Grid sections report the same top margin that CsWhiteTitleWidget uses.
                CsWhiteTitleWidget.getTopMargin(context)
            }
            else -> {
                0
            }
        }
    }
}
