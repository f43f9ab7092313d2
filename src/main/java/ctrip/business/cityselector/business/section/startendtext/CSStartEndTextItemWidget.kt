/*
 * Draws one city row with two start–end lines stacked on the left, the name pair above the eName
 * pair, and an optional hint image on the right. onBind loads the image, fills both lines and
 * chooses colours from whether the row is the current city. onMeasure gives the lines the width
 * that the image leaves, and onLayout stacks them from the top-left padding and centres the image
 * vertically. The row height comes from the two lines plus padding, not from the image.
 */
package ctrip.business.cityselector.business.section.startendtext

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.business.cityselector.CTCitySelectorUtils
import ctrip.business.cityselector.data.CTCitySelectorCityModel
import ctrip.business.imageloader.CtripImageLoader
import ctrip.business.imageloader.DisplayImageOptions

class CSStartEndTextItemWidget(context: Context) : CustomLayout(context) {
    /**
     * Upper line: 15 dp text, filled from name and endName.
     */
    private val textWidget: CSStartEndTextSingleWidget
    /**
     * Lower line: 12 dp text with a 2 dp gap above it, filled from eName and endEName.
     */
    private val eTextWidget: CSStartEndTextSingleWidget
    private val ivHintImage: ImageView

    init {
        // 12 dp padding on the sides and 16 dp on top and bottom. Both onMeasure and onLayout
        // subtract it.
        setPadding(12.dp, 16.dp, 12.dp, 16.dp)
        textWidget = CSStartEndTextSingleWidget(context).apply {
            setTextDpSize(15)
            rootLayout.addView(this@apply)
        }
        eTextWidget = CSStartEndTextSingleWidget(context).apply {
            setTextDpSize(12)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = 2.dp
            }
            rootLayout.addView(this@apply)
        }
        ivHintImage = ImageView(context).apply {
            layoutParams = LayoutParams(38.dp, 33.dp).apply {
                leftMargin = 9.dp
            }
            rootLayout.addView(this@apply)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val maxWidth = measuredWidth - paddingLeft - paddingRight
        // The image has a fixed size of 38 by 33 dp, so one measurement stays valid.
        ivHintImage.autoMeasureOnlyOnce()
        // Both lines share one limit: the inner width minus the image and its 9 dp margin.
        // Example: a 375 px row with 12 px padding on each side and an image taking 38 plus 9
        // leaves 375 - 24 - 47 = 304 for each line.
        val textWidgetMax = (maxWidth - ivHintImage.measureWidthWithMarginLeft).toAtMostMeasureSpec
        textWidget.autoMeasure(textWidgetMax)
        eTextWidget.autoMeasure(textWidgetMax)
        // Height adds the upper line, the lower line with its top margin, and the top and bottom
        // padding.
        setMeasuredDimension(
            measuredWidth,
            textWidget.measureHeight + eTextWidget.measureHeightWithMarginVertical + paddingVertical
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The lower line is placed only inside this branch because its left edge and top are taken
        // from the upper line's position.
        if (textWidget.needLayout()) {
            textWidget.layout(
                rootLayout.paddingLeft,
                rootLayout.paddingTop
            )
            if (eTextWidget.needLayout())
                eTextWidget.layout(
                    leftToLeft(eTextWidget, textWidget),
                    topToBottom(eTextWidget, textWidget) + marginTop(eTextWidget)
                )
        }
        // Placed against the right edge minus the right padding, and centred in the full row
        // height.
        ivHintImage.layout(
            rightToRight(ivHintImage, rootLayout) - rootLayout.paddingRight,
            centerVertical(ivHintImage, rootLayout)
        )
    }

    fun onBind(
        model: CTCitySelectorCityModel,
        currentCityModel: CTCitySelectorCityModel?
    ) {
        val textColor: Int
        val eTextColor: Int
        // A row without an image URL hides the image. Otherwise it loads with a transparent
        // drawable on failure or empty URI, memory and disk caching, and fit-centre scaling.
        if (model.hintImageUrl.isNullOrEmpty()) {
            ivHintImage.visibility = View.GONE
        } else {
            ivHintImage.visibility = View.VISIBLE
            CtripImageLoader.getInstance()
                .displayImage(
                    model.hintImageUrl,
                    ivHintImage,
                    DisplayImageOptions.Builder()
                        .showImageOnFail(ColorDrawable(Color.TRANSPARENT))
                        .showImageForEmptyUri(ColorDrawable(Color.TRANSPARENT))
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .setTapToRetryEnabled(false)
                        .setScaleType(ImageView.ScaleType.FIT_CENTER)
                        .build()
                )
        }
        textWidget.setData(model.name, model.endName)
        // setData hides the line when either part is missing. The main line is then made
        // INVISIBLE so that it keeps its space.
        if (textWidget.visibility == GONE) {
        //不可见，但仍占用布局空间
            textWidget.setVisibility(View.INVISIBLE);
        }
        // Unlike the upper line, this one stays GONE when eName or endEName is missing.
        eTextWidget.setData(model.eName, model.endEName)

        // Here the current city is passed to isEquals first, the reverse of the order used in the
        // notice row. The selected row uses one blue for both lines; other rows use black above
        // and the hint grey below.
        if (CTCitySelectorUtils.isEquals(currentCityModel,model)) {
            textColor = resources.getColor(R.color.city_selector_item_selected_color_blue)
            eTextColor = textColor
        } else {
            textColor = resources.getColor(R.color.city_selector_black_color)
            eTextColor = resources.getColor(R.color.city_selector_search_hint_text_color)
        }

        textWidget.setTextColor(textColor)
        eTextWidget.setTextColor(eTextColor)
    }
}
