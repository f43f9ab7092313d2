/*
 * Shows one row: a bold prefix text, a blue city name and a rotated arrow, placed left to right
 * over a background that shows a network image with a gradient placeholder. onMeasure takes the
 * widget's size from the background and gives the prefix text its width first, leaving the rest
 * for the city. onLayout then chains the three children horizontally and centres each one
 * vertically. onBind fills in the texts, starts the image load and wires clicks on the city and
 * arrow so they report the bound city as selected.
 */
package ctrip.business.cityselectorv2.business.topcity

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView

import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils
import ctrip.business.cityselectorv2.base.business.root.turnCitySelectorContext
import ctrip.business.cityselectorv2.data.bean.CitySelectorTopCityModel
import ctrip.business.cityselectorv2.utils.CitySelectorUtils
import ctrip.business.imageloader.DisplayImageOptions
import ctrip.business.imageloader.listener.DrawableLoadListener

import kotlin.math.max

class CsTopCityWidget(context: Context) : CustomLayout(context) {
    //左右内边距的间距
    private val paddingLeftRight = getDp(12)

    //背景
    private val ivBg = CsTopCityBgWidget(
        context
    ).apply {
        // Width -1 matches the parent and the height is fixed; onMeasure copies this view's
        // measured size as the widget's own size.
        layoutParams = LayoutParams(-1, getDp(40))
        getRootLayout().addView(this)
    }

    //头部文案
    private val tvPrefixText = TextView(context).apply {
        CustomLayoutUtils.setTextSizeRes(this, R.dimen.city_selector_text_size_14)
        CustomLayoutUtils.setTextColor(this, "#222222")
        CustomLayoutUtils.singleLine(this)
        CustomLayoutUtils.setBold(this)
        this.layoutParams = LayoutParams(-2, -2)
        getRootLayout().addView(this)
    }

    //城市文案
    private val tvCity = TextView(context).apply {
        CustomLayoutUtils.setTextSizeRes(this, R.dimen.city_selector_text_size_14)
        CustomLayoutUtils.setTextColorRes(this, R.color.city_selector_blue_color)
        CustomLayoutUtils.singleLine(this)
        CustomLayoutUtils.setBold(this)
        this.layoutParams = LayoutParams(-2, -2).apply {
            leftMargin = getDp(2)
        }
        getRootLayout().addView(this)
    }

    //箭头
    private val ivArrow = ImageView(context).apply {
        // The arrow drawable is turned half a turn, so it points the opposite way to the icon
        // asset.
        rotation = 180F
        setImageResource(R.drawable.common_city_selector_top_arrow_icon)
        getDp(14).run {
            this@apply.layoutParams = LayoutParams(this, this)
        }
        getRootLayout().addView(this)
    }

    /**
     * Clickable, so the row itself takes touches; the actual click listeners are set on the city
     * text and arrow in onBind.
     */
    init {
        //默认可点击
        isClickable = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //测量背景大小
        autoMeasure(ivBg)
        //测量箭头大小
        autoMeasureOnlyOnce(ivArrow)
        //其余宽度为父布局减去箭头和padding宽度
        var remainingWidth =
            measuredWidth - paddingLeftRight * 2 - ivArrow.measuredWidth


        //测量头部文案
        measureWidth(tvPrefixText, getToAtMostMeasureSpec(remainingWidth))

        //测量城市，先测量头部文案，然后剩余宽度给城市以保证头部文案显示完整
        remainingWidth -= tvPrefixText.measuredWidth + tvCity.marginLeft
        // Example: if 186 is left after the padding and arrow, a 100-wide prefix and a 6 margin
        // leave 80 for the city. If the prefix alone exceeds the space, the value goes negative
        // and is clamped to 0.
        measureWidth(
            tvCity, getToAtMostMeasureSpec(max(0, remainingWidth))
        )
        //尺寸与背景一致
        setMeasuredDimension(ivBg.measuredWidth, ivBg.measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The background is placed at the top-left corner. Each later child is positioned from the
        // right edge of the one before it, so this order matters.
        layoutWhenNotGone(ivBg, 0, 0)
        //头部文案
        tvPrefixText.run {
            layout(this, paddingLeftRight, centerVertical(this, rootLayout))
        }
        //城市
        tvCity.run {
            // The city starts at the prefix's right edge plus its own left margin, the same amount
            // that onMeasure subtracted.
            layout(
                this,
                this.leftToRight(tvPrefixText) + tvCity.marginLeft,
                centerVertical(this, rootLayout)
            )
        }
        //箭头
        ivArrow.run {
            // The arrow follows the city directly, with no gap.
            layout(this, this.leftToRight(tvCity), centerVertical(this, rootLayout))
        }
    }

    /**
     * 绑定数据
     */
    fun onBind(topModel: CitySelectorTopCityModel) {
        //设置头部文案
        tvPrefixText.text = topModel.prefixText
        //设置城市
        tvCity.text = topModel.cityModel.name
        //网络图片加载
        topModel.bgUrl?.takeIf { it.isNotEmpty() }?.run {
            // Loads the bgUrl checked as non-empty above, with memory and disk caching on and
            // tap-to-retry off.
            CitySelectorUtils.displayImage(topModel.bgUrl, ivBg, DisplayImageOptions.Builder().apply {
                setScaleType(ImageView.ScaleType.CENTER_CROP)
                cacheInMemory(true)
                cacheOnDisk(true)
                setTapToRetryEnabled(false)
            }.build(), object : DrawableLoadListener {
                // Only a successful load hides the gradient; after a failure the placeholder stays
                // visible.
                override fun onLoadingComplete(url: String?, image: ImageView?, drawable: Drawable?) {
                    //图片加载完成后去除自定义背景
                    ivBg.isShowLoadingBg = false
                }

                override fun onLoadingFailed(url: String?, image: ImageView?, throwable: Throwable?) {
                }

                override fun onLoadingStarted(url: String?, image: ImageView?) {
                }

            })
        }
        // One listener serves both views and reports the bound cityModel to the selector context's
        // callback service; the prefix text gets no listener.
        val listener = OnClickListener {
            context.turnCitySelectorContext().callbackService.onSelectedCity(topModel.cityModel)
        }
        tvCity.setOnClickListener(listener)
        ivArrow.setOnClickListener(listener)
    }
}
