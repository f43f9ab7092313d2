/*
 * Draws one city cell in a city selector: a background tile holding the city name, with either an
 * optional icon to its left or a second text line beneath it, plus an optional tag. All five
 * children are created and added to rootLayout at construction. onBind then sets text, colors,
 * visibility and the tile height from the model, and the measure and layout overrides position the
 * children. The tile takes the widget's width minus its margins, and the widget's height is the
 * tile height plus its vertical margins.
 */
package ctrip.business.cityselector.business.section.citytwoline

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextColorRes
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextDpSize
import ctrip.base.ui.base.widget.CustomLayoutUtils.singleLine
import ctrip.business.cityselector.CTCitySelectorConstants
import ctrip.business.cityselector.CTCitySelectorUtils
import ctrip.business.cityselector.data.CTCitySelectorAnchorModel
import ctrip.business.cityselector.data.CTCitySelectorCityModel
import ctrip.business.imageloader.CtripImageLoader
import ctrip.business.imageloader.DisplayImageOptions
import ctrip.foundation.util.StringUtil

class CSCityWidget(context: Context) : CustomLayout(context) {

    /**
     * The tile is added first, so it draws beneath the text, icon and tag added after it. Its 42
     * dp height is only a starting value; onBind resets it to 42 or 32 dp.
     */
    private val bgView = View(context).let {
        it.setBackgroundResource(R.drawable.common_city_selector_tag_city_title_bg)
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, 42.dp).apply {
            val margin = 5.dp
            setMargins(margin, margin, margin, margin)
        }
        it.layoutParams = lp
        val padding = 2.dp
        it.setPadding(padding, 0, padding, 0)
        it
    }.also {
        rootLayout.addView(it)
    }

    private val tvCityName = TextView(context).let {
        it.setTextDpSize(13)
        it.singleLine()
        it.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        it
    }.also {
        rootLayout.addView(it)
    }

    private val ivCityIcon = ImageView(context).let {
        val size = 20.dp
        val lp = LayoutParams(size, size).apply {
            rightMargin = 4.dp
        }
        it.layoutParams = lp
        it
    }.also {
        rootLayout.addView(it)
    }

    private val tvSecondLine = TextView(context).let {
        it.setTextDpSize(10)
        it.singleLine()
        it
    }.also {
        rootLayout.addView(it)
    }

    /**
     * The tag is white text on its own background, with 4 dp side padding and 0.5 dp bottom
     * padding.
     */
    private val tvTag = TextView(context).let {
        it.setTextDpSize(10)
        it.setTextColor(0xffffffff.toInt())
        it.singleLine()
        val padding = 4.dp
        it.setPadding(padding, 0, padding, 0.5f.dp)
        it.setBackgroundResource(R.drawable.common_city_selector_tag_city_tag_bg)
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            rightMargin = 5.dp
        }
        it.layoutParams = lp
        it
    }.also {
        rootLayout.addView(it)
    }

    /**
     * Children are measured in dependency order. The icon comes first because its width limits the
     * texts. The tile's width sets the room the texts may use.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        ivCityIcon.autoMeasureOnlyOnce()
        // Example: for a widget 100 dp wide, the tile's 5 dp margins on each side make it exactly
        // 90 dp wide.
        bgView.autoMeasure((measuredWidth - marginHorizontal(bgView)).toExactlyMeasureSpec)

        val toAtMostWidth = bgView.measuredWidth - bgView.paddingHorizontal
        // Continuing the example: the tile's 2 + 2 dp padding leaves an inner width of 86 dp. With
        // a measured 20 dp icon and its 4 dp right margin, the name and second line may use at
        // most 62 dp, while the tag may use the full 86 dp.
        val toAtMostMeasureSpec = (toAtMostWidth - ivCityIcon.measureWidthWithMarginRight).toAtMostMeasureSpec
        tvCityName.autoMeasure(toAtMostMeasureSpec)
        tvSecondLine.autoMeasure(toAtMostMeasureSpec)
        tvTag.autoMeasure(toAtMostWidth.toAtMostMeasureSpec)
        // The height ignores heightMeasureSpec. For example, a 42 dp tile with 5 + 5 dp margins
        // gives a 52 dp widget.
        setMeasuredDimension(measuredWidth, bgView.measuredHeight + marginVertical(bgView))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layout(bgView, marginLeft(bgView), marginTop(bgView))
        // When the second line is shown, it takes priority over the icon layout. The name and
        // second line are stacked, centred vertically as a group in rootLayout, and each is
        // centred horizontally.
        if (needLayout(tvSecondLine)) {
            val top = getCenterVerticalLayoutTop(0, rootLayout, tvCityName, tvSecondLine)
            layout(tvCityName, centerHorizontal(tvCityName, rootLayout), top)
            layout(tvSecondLine, centerHorizontal(tvSecondLine, tvCityName), topToBottom(tvSecondLine, tvCityName))
        } else if (needLayout(ivCityIcon)) {
            // The icon and name are centred horizontally as a pair inside the tile, separated by
            // the icon's right margin. Both are centred vertically.
            val left = getCenterHorizontalLayoutLeft(marginRight(ivCityIcon), bgView, ivCityIcon, tvCityName)
            layout(ivCityIcon, left + leftToLeft(ivCityIcon, bgView), centerVertical(ivCityIcon, rootLayout))
            layout(tvCityName, marginRight(ivCityIcon) + leftToRight(tvCityName, ivCityIcon), centerVertical(tvCityName, rootLayout))
        } else {
            // With neither a second line nor an icon, the name is centred on both axes.
            layout(tvCityName, centerHorizontal(tvCityName, rootLayout), centerVertical(tvCityName, rootLayout))
        }
        if (needLayout(tvTag)) {
            // The tag sits at the top edge, inset from the right by its 5 dp margin, which matches
            // the tile's side margin.
            layout(tvTag, rightToRight(tvTag, rootLayout) - marginRight(tvTag), 0)
        }
    }

    /**
     * Every branch sets each child's visibility and colors, so a reused widget keeps nothing from
     * its previous binding. The cell is highlighted in blue when the model equals currentModel by
     * CTCitySelectorUtils.isEquals.
     */
    fun onBind(model: CTCitySelectorCityModel, currentModel: CTCitySelectorCityModel?, type: CTCitySelectorAnchorModel.Type) {
        tvCityName.text = model.name
        if (CTCitySelectorUtils.isEquals(model, currentModel)) {
            bgView.setBackgroundResource(R.drawable.common_city_selector_tag_current_city_bg)
            tvCityName.setTextColor(CTCitySelectorConstants.COLOR_BLUE)
            tvSecondLine.setTextColor(CTCitySelectorConstants.COLOR_BLUE)
        } else {
            bgView.setBackgroundResource(R.drawable.common_city_selector_tag_city_title_bg)
            tvCityName.setTextColorRes(R.color.city_selector_black_color)
            tvSecondLine.setTextColorRes(R.color.city_picker_tips_text_color)
        }
        // The small two-line type never shows the icon and uses a 42 dp tile. Other types show the
        // icon only when the model has an icon URL, and use a 32 dp tile.
        val bgHeight = if (type == CTCitySelectorAnchorModel.Type.SectionUserLocationSmallTwoLine) {
            ivCityIcon.visibility = View.GONE
            42.dp
        } else {
            val options = DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_city_selector_icon_loading_ic)
                .showImageOnFail(R.drawable.common_city_selector_icon_loading_ic)
                .showImageForEmptyUri(R.drawable.common_city_selector_icon_loading_ic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .setTapToRetryEnabled(false)
                .setScaleType(ImageView.ScaleType.CENTER_CROP)
                .build()
            if (!model.cityIconUrl.isNullOrEmpty()) {
                ivCityIcon.visibility = View.VISIBLE
                CtripImageLoader.getInstance()
                    .displayImage(model.cityIconUrl, ivCityIcon, options)
            } else {
                ivCityIcon.visibility = View.GONE
            }
            32.dp
        }
        // The second line appears only for the small two-line type with non-empty text. There the
        // name shrinks to 13 dp; otherwise it is 14 dp.
        if (type == CTCitySelectorAnchorModel.Type.SectionUserLocationSmallTwoLine && !model.secondLineText.isNullOrEmpty()) {
            tvSecondLine.visibility = View.VISIBLE
            tvSecondLine.text = model.secondLineText
            tvCityName.setTextDpSize(13)
        } else {
            tvSecondLine.visibility = View.GONE
            tvCityName.setTextDpSize(14)
        }
        // A layout request is made only when the tile height actually changes, so rebinding with
        // the same type does not trigger one.
        if (bgView.layoutParams.height != bgHeight) {
            bgView.layoutParams.height = bgHeight
            bgView.requestLayout()
        }

        if (!model.tagText.isNullOrEmpty()) {
            tvTag.visibility = View.VISIBLE
            // The tag text is shortened by StringUtil.cutStringByNum with a limit of 4.
            tvTag.text = StringUtil.cutStringByNum(model.tagText, 4, null)
        } else {
            tvTag.visibility = View.GONE
        }
    }
}
