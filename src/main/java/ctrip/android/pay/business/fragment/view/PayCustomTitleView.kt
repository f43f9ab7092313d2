/*
 * A vertical LinearLayout that inflates a title-bar layout into itself and exposes its parts: a
 * title, back and close icons with a back text, a divider line, and a right-hand icon and text.
 * The child fields are bound by id through a delegate. Most setters return the view itself so
 * calls can be chained. The Kotlin properties either call those same setters or read the child's
 * current visibility. A subtitle TextView is not part of the inflated layout; the first subtitle
 * call creates it and appends it below the existing children.
 */
package ctrip.android.pay.business.fragment.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil

/**
 * <p>
 * 名称：PayCustomTitleView
 * 描述：X/返回 键、标题 控件
 */
class PayCustomTitleView : LinearLayout {
    /**
     * Looked up by id through the delegate among the views that init() inflates into this layout.
     */
    private val mTitle: TextView by PayButterKnife.bindView(this,
            R.id.pay_custom_title_tv)
    private val mBackSvg: SVGImageView by PayButterKnife.bindView(this,
            R.id.pay_custom_title_back_svg)
    private val mCloseSvg: SVGImageView by PayButterKnife.bindView(this,
            R.id.pay_custom_title_close_svg)
    private val mLine: View by PayButterKnife.bindView(this,
            R.id.pay_custom_title_line)
    private val mBackText: TextView by PayButterKnife.bindView(this,
            R.id.pay_custom_title_back_txt)
    private val mCustomView: SVGImageView by PayButterKnife.bindView(this,
            R.id.pay_custom_title_discount_icon)
    private val mCustomTextView: TextView by PayButterKnife.bindView(this,
            R.id.pay_custom_title_right_tv)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors end here, so init() runs however the view is built, including from
     * XML.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * 功能描述：初始化布局
     */
    private fun init() {
        // Passing this as the root attaches the inflated views as children of this layout, and the
        // vertical orientation stacks them.
        LayoutInflater.from(getContext()).inflate(R.layout.pay_custom_title_layout,
                this)
        orientation = LinearLayout.VERTICAL
    }

    /**
     * 功能描述：设置标题文字和标题文字颜色
     * @param title 标题文字
     * @param color 颜色值对应R类中色值
     */
    fun setTitle(title: CharSequence, color: Int = 0): PayCustomTitleView {
        mTitle.text = title
        // A color of 0 keeps the current text color; any other value is passed to
        // PayResourcesUtil.getColor as a resource id.
        if (color != 0) {
            mTitle.setTextColor(PayResourcesUtil.getColor(color))
        }
        return this
    }

    /**
     * 功能描述：控制标题返回控件的显示与隐藏
     * @param visibility 显示与隐藏
     */
    fun setBackSvgShow(visibility: Int): PayCustomTitleView {
        mBackSvg.visibility = visibility
        return this
    }

    /**
     * 功能描述：控制标题关闭控件的显示与隐藏
     * @param visibility 显示与隐藏
     */
    fun setCloseSvgVisibility(visibility: Int): PayCustomTitleView {
        mCloseSvg.visibility = visibility
        return this
    }

    /**
     * 功能描述：标题返回控件的点击监听
     * @param listener 监听
     */
    fun setBackSvgClickListener(listener: OnClickListener): PayCustomTitleView {
        // The back text gets the same listener, so tapping either the icon or the text fires it.
        PayViewUtil.setExtendOnClickListener(this, mBackSvg, listener)
        PayViewUtil.setExtendOnClickListener(this, mBackText, listener)
        return this
    }

    /**
     * 功能描述：标题关闭控件的点击监听
     * @param listener 监听
     */
    fun setCloseSvgClickListener(listener: OnClickListener): PayCustomTitleView {
        PayViewUtil.setExtendOnClickListener(this, mCloseSvg, listener)
        return this
    }

    /**
     *
     * 控制标题下方白线的显示与隐藏
     */
    fun setLineVisibility(visibility: Int): PayCustomTitleView {
        mLine.visibility = visibility
        return this
    }

    /** Height of the title bar in px. */
    fun setTitleViewHeight(height: Int) {
        // A view with no layout params yet gets new match-parent-width LinearLayout params;
        // otherwise the existing params keep their type and width and only the height changes.
        // Reassigning them requests a new layout.
        val params = layoutParams ?: LayoutParams(LayoutParams.MATCH_PARENT, height)
        params.height = height
        layoutParams = params
    }

    /** Text size of the title in sp. */
    fun setTitleSize(size: Float) {
        // The TextView.textSize setter reads the value as sp.
        mTitle.textSize = size
    }

    /**
     * Stays null until the first subtitle call.
     */
    private var mSubTitle: TextView? = null

    /** A second, smaller line under the title (made on first use). */
    private fun subTitleView(): TextView = mSubTitle ?: TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 12f
        setTextColor(Color.GRAY)
        this@PayCustomTitleView.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        mSubTitle = this
    }

    fun setSubTitle(text: CharSequence?) {
        // Even a null text creates and adds the subtitle view.
        subTitleView().text = text
    }

    fun setSubTitleVisibility(visibility: Int) {
        // Hiding the subtitle before any text is set still creates it, so GONE adds a gone child
        // rather than doing nothing.
        subTitleView().visibility = visibility
    }

    /**
     * The setter would otherwise compile to setBackSvgShow(int), the same JVM signature as the
     * chaining method above, so both accessors are renamed to backSvgShowValue.
     */
    @get:JvmName("backSvgShowValue")
    @set:JvmName("backSvgShowValue")
    var backSvgShow: Int
        get() = mBackSvg.visibility
        set(value) { setBackSvgShow(value) }

    /**
     * Renamed for the same reason as backSvgShow: the setter would clash with
     * setCloseSvgVisibility(int).
     */
    @get:JvmName("closeSvgVisibilityValue")
    @set:JvmName("closeSvgVisibilityValue")
    var closeSvgVisibility: Int
        get() = mCloseSvg.visibility
        set(value) { setCloseSvgVisibility(value) }

    /** Text beside the back icon (tapping it goes back too); hidden when empty. */
    var backText: CharSequence?
        get() = mBackText.text
        set(value) {
            // TextView stores null as empty text, so reading backText after assigning null gives
            // an empty value, not null.
            mBackText.text = value
            mBackText.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

    /** Text of the custom view on the right; hidden when empty. */
    var rightText: CharSequence?
        get() = mCustomTextView.text
        /**
         * Only the setter is renamed, because setRightText(CharSequence?) below already has that
         * JVM signature; the getter stays getRightText.
         */
        @JvmName("rightTextValue")
        set(value) {
            mCustomTextView.text = value
            mCustomTextView.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

    /**
     * Goes through the property setter, so null or empty text also hides the right text.
     */
    fun setRightText(text: CharSequence?) {
        rightText = text
    }

    /**
     * 功能描述：标题右侧自定义控件的点击监听
     * @param listener 监听
     */
    // The title bar's height and text size, the icons' colour and art, and the back icon's
    // loading spin, as the pay half screens set them.
    var customViewPadding: Int
        get() = mCustomView.paddingLeft
        set(value) { mCustomView.setPadding(value, value, value, value) }

    /**
     * Controls only the right-hand icon's visibility; the right text's visibility is set
     * separately.
     */
    var customViewSvgShow: Int
        get() = mCustomView.visibility
        set(value) { mCustomView.visibility = value }

    /**
     * Writes the right text's visibility directly, so it can show the view even when its text is
     * empty; a later rightText assignment overrides it.
     */
    var customViewRightTextView: Int
        get() = mCustomTextView.visibility
        set(value) { mCustomTextView.visibility = value }

    /**
     * color is a color resource id, resolved and set as the SVG paint color before the raw SVG
     * resource svgRawId is loaded.
     */
    fun setCustomViewSvgSrc(color: Int, svgRawId: Int) {
        mCustomView.setSvgPaintColor(PayResourcesUtil.getColor(color))
        mCustomView.setSvgSrc(svgRawId, context)
    }

    /**
     * Works like setCustomViewSvgSrc, but for the back icon.
     */
    fun setBackSvgSrc(color: Int, svgRawId: Int) {
        mBackSvg.setSvgPaintColor(PayResourcesUtil.getColor(color))
        mBackSvg.setSvgSrc(svgRawId, context)
    }

    /**
     * Any running animation is cleared first. start = false stops it, start = true restarts it
     * from the beginning, and an animId of 0 or below only clears.
     */
    fun setBackAnim(start: Boolean, animId: Int) {
        mBackSvg.clearAnimation()
        if (start && animId > 0) {
            mBackSvg.startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, animId))
        }
    }

    /**
     * Unlike the back and close listeners, these are set directly rather than through
     * PayViewUtil's extended helper.
     */
    fun setCustomViewClickListener(listener: OnClickListener) {
        mCustomView.setOnClickListener(listener)
        mCustomTextView.setOnClickListener(listener)
    }
}
