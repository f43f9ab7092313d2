/*
 * Builds one row of a payment-method list by inflating a fixed layout into this LinearLayout and
 * exposing setters that fill in each part and show or hide it. When a discount model is passed to
 * the constructor, init runs initView, which sends the model's logo, title, subtitle, right-hand
 * logo, rule text and enabled flag through the same public setters that callers use later. The
 * check icon's look depends on mIconEnum, so setCheckLogoType has to run before setCheckLogo or
 * setChecked for the style to apply. Bank logos come from a local mapping or, failing that, from a
 * URL built from cache-bean text, and isCardAmountLimited dims them. The corner tag loads
 * asynchronously and is shown or hidden from the title's load-end callback, once the title knows
 * how much width is left for it.
 */
package ctrip.android.pay.view.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.utils.CardIconUtil
import ctrip.android.pay.business.utils.LocalCardMapping
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.TagShowModel
import kotterknife.bindView
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.paybase.utils.imageloader.BitmapLoadListener
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.SingleLineTextView
import ctrip.android.pay.view.iview.IPayLoadingView
import ctrip.android.pay.view.utils.PayTypeIconEnum
import ctrip.foundation.FoundationContextHolder

/**
 * The four model arguments are fixed at construction. discountModel decides whether initView fills
 * the row. mCacheBean supplies texts and trace data. mSelectTypePage switches the ARROW check icon
 * between an arrow and a ring. isTakeSpendPayway decides whether init applies vertical padding.
 */
class PayTypeItemLayout @JvmOverloads constructor(
    context: Context,
    val discountModel: IPayDiscountItemModel?    = null,
    val mCacheBean: PaymentCacheBean?            = null,
    val mSelectTypePage: Boolean                 = false,
    val isTakeSpendPayway: Boolean               = false,
    attrs: AttributeSet?                         = null,
    defStyle: Int                                = 0)
    :   LinearLayout(context, attrs, defStyle), IPayLoadingView {

    /**
     * Kotterknife's bindView resolves each view by id on first access, so these may only be
     * touched after init has inflated the layout.
     */
    internal val tvTitle: SingleLineTextView by bindView(R.id.payv2_tv_type_title)
    internal val tvSubtitle: TextView        by bindView(R.id.payv2_tv_type_sub)

    /**
     * Row that holds the discount rule. discountInfoShow toggles its visibility, and
     * setExtraLogoSize reads it.
     */
    private val linearRule: LinearLayout             by bindView(R.id.payv2_discount_linear_root)
    private val tvForeignCardNo: TextView            by bindView(R.id.payv2_tv_foreign_card)
    private val tvRule: TextView                     by bindView(R.id.payv2_tv_discount_desc)
    private val tvCardNo: TextView                   by bindView(R.id.payv2_tv_card_no)
    /**
     * Left-hand method logo. Depending on which setter runs, it receives an SVG resource, a mapped
     * bank drawable or a downloaded bitmap.
     */
    private val payTypeLogo: SVGImageView         by  bindView(R.id.payv2_svg_type_icon)
    /**
     * Right-hand selection icon. setCheckLogo and setChecked set its source, colour and size from
     * mIconEnum.
     */
    private val svgCheck: SVGImageView      by  bindView(R.id.payv2_svg_pay_item_check)
    private val titleRightLogo: SVGImageView     by  bindView(R.id.payv2_svg_type_sub_icon)
    /**
     * Spinner shown by startLoading. Its layout width is also subtracted when the tag path works
     * out the title's maximum width.
     */
    internal val svgLoading: SVGImageView   by  bindView(R.id.payv2_svg_type_loading)
    private val linearExtend: LinearLayout           by  bindView(R.id.payv2_linear_extend)
    private val linearHead: LinearLayout             by  bindView(R.id.payv2_type_linear_head)
    /**
     * setPayTypeTag inflates this stub. After inflation, Android forwards the stub's visibility
     * calls from tagShow to the inflated view.
     */
    private val tagViewStub: ViewStub                by  bindView(R.id.payv2_type_tag_layout)
    /**
     * Divider whose left margin setDivider adjusts.
     */
    private val payv2Line: View                      by  bindView(R.id.payv2_line)

    /**
     * Created on first use by addHeadView and kept afterwards. Its text is read from the cache
     * bean once, when the view is created, and is null when there is no cache bean.
     */
    private val headerTipView: TextView by lazy {
        TextView(context).apply {
            setPadding(
                PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16),
                PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_4),
                PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16),
                PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_4)
            )
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
            setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_f8fafd))
            text = mCacheBean?.getStringFromTextList("31000101-score-third-mutex")
        }
    }


    /**
     * Selects the check icon style and defaults to ROUND.
     */
    var mIconEnum: PayTypeIconEnum = PayTypeIconEnum.ROUND
    var isFirstScale = true
    var previousScale = 1.0f
    private var containerView: LinearLayout? = null
    /**
     * Root of the corner tag, null until setPayTypeTag inflates the stub. Later calls reuse it
     * instead of inflating again.
     */
    var tagViewRoot: ViewGroup? = null //角标
    var itemOriginalTitleHeight = 0

    /**
     * Runs after the constructor properties are assigned, so init can already read discountModel
     * and isTakeSpendPayway.
     */
    init {
        init(context)
    }

    fun init(context: Context?) {
        // With a non-null root, inflate attaches the layout's children to this and returns this,
        // so view below is this row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.payv2_type_item_layout_v2, this)
        containerView = view?.findViewById(R.id.payv2_type_constrainlayout)
        // The content container and the extend area both get 16dp start and end margins. Params
        // are written back only when the cast to LinearLayout params succeeds; any other params
        // type leaves the margins as they are.
        containerView?.let { container ->
            val params = container.layoutParams as? LinearLayout.LayoutParams
            params?.marginStart = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            params?.marginEnd = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            if (params != null) {
                container.layoutParams = params
            }
        }
        view?.findViewById<View>(R.id.payv2_linear_extend)?.let { extend ->
            val params = extend.layoutParams as? LinearLayout.LayoutParams
            params?.marginStart = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            params?.marginEnd = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            if (params != null) {
                extend.layoutParams = params
            }
        }
        // Because view is this row, this replaces the row's own params: full width, content
        // height.
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Without a discount model nothing is filled in, and the caller has to drive the setters
        // directly.
        if (discountModel != null) {
            initView()
        }

        // The take-spend variant keeps the layout's own padding. Every other row gets 8dp top and
        // 10dp bottom padding on the container.
        if (!isTakeSpendPayway) {
            view?.findViewById<View>(R.id.payv2_type_constrainlayout)?.setPadding(0, ViewUtil.dp2px(context, 8), 0, ViewUtil.dp2px(context, 10))
        }
    }

    /**
     * The 44dp minimum height goes on the row itself, not on the container. The container's
     * unchanged params are reassigned, which requests a new layout pass.
     */
    fun setRootViewHeight() {
        containerView?.let { container ->
            val params = container.layoutParams as? LinearLayout.LayoutParams
            minimumHeight = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_44)
            if (params != null) {
                container.layoutParams = params
            }
        }
    }

    /**
     * Reads every model field first, then applies each one through the public setters. A null
     * title, subtitle or rule leaves that view at its layout default. A null enabled flag counts
     * as enabled, and only enabled rows show the check icon.
     */
    private fun initView() {
        val logo = discountModel?.payTypeLogo
        val title = discountModel?.title
        val subTitle = discountModel?.subTitle
        val extraIcon = discountModel?.titleRightLogo
        val enabled: Boolean = discountModel?.enabled ?: true
        val rule = discountModel?.rule
        setLogo(logo)
        setTitle(title)
        setSubTitle(subTitle)
        // With no right-hand logo the icon is hidden outright, because setExtraLogo always shows
        // it.
        if(extraIcon!=null)setExtraLogo(extraIcon) else  titleRightLogo.visibility = View.GONE
        setRule(rule)
        setEnabled(enabled)
        setCheck(if(enabled) View.VISIBLE else View.GONE)
    }

    /**
     * A null logo is ignored, so the current icon and its visibility stay as they are.
     */
    fun setLogo(logo: PayLogo?) {
        if(logo!=null){
            payTypeLogoShow(true)
            CardIconUtil.setBankCardIcon(context, logo, payTypeLogo as ImageView)
        }
    }

    /**
     * Resolves the bank code through bankCardIcon: a locally mapped logo first, otherwise one
     * downloaded by URL.
     */
    fun setLogo(bankCode: String?) {
        if (payTypeLogo != null) {
            payTypeLogoShow(true)
            bankCardIcon(bankCode)
        }
    }

    /**
     * A null title leaves the view unchanged. Otherwise the title is shown and the text goes to
     * SingleLineTextView's updataTitle.
     */
    fun setTitle(title: CharSequence?) {
        if(title!=null){
            payTypeTitleShow(true)
            tvTitle.updataTitle(title)
        }
    }

    /**
     * The value is converted from dp to pixels and set in pixel units, so the default of 15 means
     * 15dp and does not follow the system font scale.
     */
    @JvmOverloads
    fun setTitleSize(textSize: Float=15f) {
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dp2px(context, textSize).toFloat())
    }

    /**
     * A null subtitle leaves both the visibility and the text of tvSubtitle unchanged.
     */
    fun setSubTitle(subtitle: CharSequence?){
        if(subtitle!=null){
            salesDescShow(true)
            tvSubtitle.text = subtitle
        }
    }

    /**
     * Shows the right-hand icon before handing the logo, null included, to CardIconUtil.
     */
    @JvmOverloads
    fun setExtraLogo(logo: PayLogo? = null) {
        extraLogoShow(true)
        CardIconUtil.setBankCardIcon(context, logo, titleRightLogo as ImageView)
    }

    /**
     * Union logos get a 28dp icon, a 12dp container start margin and a 5dp title start margin.
     * Other logos get 20dp, 16dp and 10dp. The margins change only when those views hold
     * LinearLayout params, but the icon size is always applied.
     */
    fun setLogoSize(isUnion: Boolean = false){
        val layoutParams = payTypeLogo.layoutParams
        if (isUnion) {
            layoutParams.width = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_28)
            layoutParams.height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_28)
            findViewById<View>(R.id.payv2_type_constrainlayout)?.let { container ->
                val params = container.layoutParams as? LinearLayout.LayoutParams
                params?.marginStart = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_12)
                if (params != null) {
                    container.layoutParams = params
                }
            }
            findViewById<ConstraintLayout>(R.id.payv2_type_title_linearlayout)?.let { titleLayout ->
                val params = titleLayout.layoutParams as? LinearLayout.LayoutParams
                params?.marginStart = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_5)
                if (params != null) {
                    titleLayout.layoutParams = params
                }
            }

        } else {
            layoutParams.width = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20)
            layoutParams.height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20)
            findViewById<View>(R.id.payv2_type_constrainlayout)?.let { container ->
                val params = container.layoutParams as? LinearLayout.LayoutParams
                params?.marginStart = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                if (params != null) {
                    container.layoutParams = params
                }
            }
            findViewById<ConstraintLayout>(R.id.payv2_type_title_linearlayout)?.let { titleLayout ->
                val params = titleLayout.layoutParams as? LinearLayout.LayoutParams
                params?.marginStart = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_10)
                if (params != null) {
                    titleLayout.layoutParams = params
                }
            }
        }
        payTypeLogo.layoutParams = layoutParams
    }

    /**
     * Shrinks the right-hand icon to 16dp only for the QuickPass id while the rule row is visible,
     * so call it after setRule or discountInfoShow. Every other case, a null bankID included, gets
     * 20dp.
     */
    fun setExtraLogoSize(bankID: String?) {
        titleRightLogo.run {
            val layoutParams = this.layoutParams
            if ("QuickPass" == bankID && linearRule.visibility == View.VISIBLE) {
                    layoutParams.width = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                    layoutParams.height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                    setLayoutParams(layoutParams)

            }else{
                layoutParams.width = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20)
                layoutParams.height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20)
            }
            setLayoutParams(layoutParams)
        }
    }

    /**
     * The background is cleared for null or empty text. An empty but non-null rule still makes the
     * rule row and text visible, just without a background. A null rule leaves visibility as it
     * was.
     */
    fun setRule(rule: CharSequence?) {
        tvRule.background = if(rule.isNullOrEmpty())  null else PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_shape)

        if(rule!=null){
            discountInfoShow(true)
            tvRule.visibility = View.VISIBLE
            tvRule.text = rule
        }
    }

    /**
     * Inflates the tag stub on the first call, then, given a model, sets the tag text and loads
     * its image. A null model, or no registered image loader, stops after the inflate, and the tag
     * keeps its inflated visibility.
     */
    fun setPayTypeTag(tagModel: TagShowModel?) {

        if(tagViewRoot==null){
            tagViewRoot = tagViewStub.inflate() as? ViewGroup
        }
        // The as? cast gives null when the inflated root is not a ViewGroup, and the method stops
        // here.
        if(tagViewRoot==null) {
            return
        }
        val tagBg: ImageView? = tagViewRoot?.findViewById(R.id.pay_tag_svg)
        val tagDesc: TextView? = tagViewRoot?.findViewById(R.id.pay_text_tag)
        tagModel?.let {
            tagDesc?.text = it.text
            val iPayImageLoader = CtripPayInit.getImageLoader()
            if (iPayImageLoader != null) {
                iPayImageLoader.loadBitmap(it.url,
                    tagBg,
                    object : BitmapLoadListener {
                        override fun onLoadingComplete(s: String?, view: ImageView?, bitmap: Bitmap?) {
                            // Without a bitmap or a source string the callback returns early, and
                            // the tag keeps whatever state it had.
                            if (bitmap == null || s == null) {
                                return
                            }
                            // The width comes from the tag text, measured up to maxEms characters.
                            // Text that measures 0 uses the bitmap's own width, centred and scaled
                            // down only if needed. Otherwise 30 pixels are added and the image is
                            // stretched. Example: text measuring 42px gives a tag 72px wide and
                            // 15dp high.
                            var tagWidth: Float = measureText(tagDesc, tagModel?.text ?: "")
                            if (tagWidth == 0f) {
                                tagWidth = bitmap.width.toFloat()
                                tagBg?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                            } else {
                                tagWidth += 30f
                                tagBg?.scaleType = ImageView.ScaleType.FIT_XY
                            }
                            val layoutParams = RelativeLayout.LayoutParams(
                                    tagWidth.toInt(),
                                    ViewUtil.dp2px(context, 15)
                            )
                            tagBg?.layoutParams = layoutParams

                            // 布局完成后再计算标题可用宽度
                            findViewById<ConstraintLayout>(R.id.payv2_type_title_linearlayout)?.apply {
                                // The listener removes itself on its first call, so the width
                                // calculation runs once, after the next layout, when the title
                                // container has a real width.
                                this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                                    override fun onGlobalLayout() {
                                        this@apply.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                        val width = this@apply.width
                                        val height = this@apply.height
                                        // The subtitle's full drawn width is measured; an empty
                                        // subtitle counts as 0.
                                        val subTitleWidth: Int = if(tvSubtitle.text.isNullOrEmpty()) 0 else tvSubtitle.paint.measureText(tvSubtitle.text.toString(),0 , tvSubtitle.text.toString().length).toInt()
                                        // Available width for the title is the container width
                                        // minus the title's and tag's left margins, the tag width,
                                        // the subtitle width and the spinner's layout width.
                                        // Example: 300 - 0 - 4 - 72 - 60 - 20 = 144px. A margin
                                        // whose params are not ConstraintLayout params counts as
                                        // 0.
                                        var maxTitleWidth =    width -
                                        ((tvTitle.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin ?: 0) -
                                        ((tagViewRoot?.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin ?: 0) -
                                        tagWidth -
                                        subTitleWidth -
                                        ((svgLoading.layoutParams as? ConstraintLayout.LayoutParams)?.width ?: 0)
                                        // The callback is registered before updateContent, which
                                        // receives the maximum title width and the tag width.
                                        // Depending on the flag it reports, the tag is either
                                        // shown with the downloaded bitmap or hidden.
                                        tvTitle.setViewLoadEnd(object : SingleLineTextView.OnViewLoadEnd{
                                            override fun onViewLoadEnd(showTag: Boolean) {
                                                if (showTag){
                                                    tagShow(true)
                                                    tagBg?.setImageBitmap(bitmap)
                                                } else {
                                                    tagShow(false)
                                                }
                                            }
                                        })
                                        tvTitle.updateContent(maxTitleWidth.toInt(), tagWidth.toInt())
                                    }
                                })
                            }

                        }

                        // A failed download hides the tag and logs a dev trace built from the
                        // order's common model. That model is passed as null when the cache bean
                        // or its order info is absent.
                        override fun onLoadingFailed(s: String?, view: ImageView?) {
                            tagShow(false)
                            PayLogUtil.logDevTrace("o_pay_download_tagImage_fail",
                                PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
                            if (s != view?.tag) {
                            }
                        }
                    })
            }

        }
    }

    /**
     * 给定字符串长度在textView上计量字符长度
     */
    fun measureText(textView: TextView?, content: CharSequence): Float{
        // Measures at most maxEms characters. With maxEms 4, the text "Limited" measures only
        // "Limi". A null view or paint returns 0.
        return textView?.paint?.measureText(content, 0, if (content.length > textView.maxEms) textView.maxEms else content.length) ?: 0f
    }

    /**
     * Exposes the rule row so that callers can change or extend it directly.
     */
    fun getLinearRuleView():LinearLayout{
        return linearRule
    }

    /**
     * Only stores the style. Nothing is redrawn until setCheckLogo or setChecked runs.
     */
    fun setCheckLogoType(iconEnum: PayTypeIconEnum) {
        mIconEnum = iconEnum
    }

    /**
     * 显示loading动画
     */
    override fun startLoading() {
        payTypeLoadingShow(true)
        startAnim()
    }

    /**
     * 停止loading动画
     */
    override fun stopLoading() {
        svgLoading.clearAnimation()
        payTypeLoadingShow(false)
    }

    private fun startAnim() {
        // Each call loads a fresh rotate animation and starts it on the spinner, replacing any
        // animation already running there.
        val rotateAnim = AnimationUtils.loadAnimation(context, R.anim.payv2_rotate_anim)
        val lir = LinearInterpolator()
        // A linear interpolator keeps the rotation speed constant, with no easing at the start or
        // end of each turn.
        rotateAnim.interpolator = lir
        svgLoading.startAnimation(rotateAnim)
    }

    fun payTypeLoadingShow(showView: Boolean) {
        svgLoading.visibility = if (showView) View.VISIBLE else View.GONE
    }

    /**
     * Builds a fresh PayLogo for the current style: a light grey ring for ROUND, a plus icon for
     * ADD, a grey arrow for ARROW. TICK hides the check view but still passes a PayLogo with
     * nothing set to CardIconUtil, as every other style does.
     */
    fun setCheckLogo() {
        val logo = PayLogo()
        when (mIconEnum) {
            PayTypeIconEnum.ROUND -> {
                logo.svgColor = R.color.pay_color_E0E0E0
                logo.svgResId = R.raw.payv2_type_item_normal
            }
            PayTypeIconEnum.ADD -> {
                logo.svgResId = R.raw.payv2_sum_icon
            }
            PayTypeIconEnum.TICK -> {
                setCheck(View.GONE)
            }
            PayTypeIconEnum.ARROW -> {
                logo.svgColor = R.color.pay_color_cccccc
                logo.svgResId = R.raw.pay_thirdpay_right_image
            }
            else ->{}
        }
        CardIconUtil.setBankCardIcon(context, logo, svgCheck as ImageView)
    }

    /**
     * The listener is attached only when clickAsParent is false. By default the icon gets no
     * listener here. Passing null with clickAsParent false clears an existing listener.
     */
    @JvmOverloads
    fun setCheck(visibility: Int, l: View.OnClickListener? = null, clickAsParent: Boolean = true) {
        svgCheck.visibility = visibility
        if (!clickAsParent) {
            svgCheck.setOnClickListener(l)
        }
    }

    /**
     * Shows the icon first, then picks source, colour and size from mIconEnum and checked. ROUND,
     * and ARROW outside the select page, use a blue selected ring or a grey normal ring. On the
     * select page ARROW is a grey arrow in both states. TICK shows a blue tick, or turns invisible
     * and keeps its space. ADD only becomes visible.
     */
    fun setChecked(checked: Boolean) {
        svgCheckShow(true)
        // Every style starts at 16dp; only ARROW outside the select page grows to 22dp.
        var layoutWidth = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
        var layoutHeight = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
        if (checked) {
            when (mIconEnum) {
                PayTypeIconEnum.ROUND -> {
                    svgCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
                    svgCheck.setSvgSrc(R.raw.payv2_type_item_seleted, context)
                }
                PayTypeIconEnum.TICK -> {
                    svgCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
                    svgCheck.setSvgSrc(R.raw.pay_ico_choosen, context)

                    layoutWidth = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                    layoutHeight = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                }
                PayTypeIconEnum.ARROW -> {
                    if (mSelectTypePage) {
                        svgCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
                        svgCheck.setSvgSrc(R.raw.pay_thirdpay_right_image, context)

                        layoutWidth = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                        layoutHeight = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                    } else {
                        svgCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
                        svgCheck.setSvgSrc(R.raw.payv2_type_item_seleted, context)

                        layoutWidth = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_22)
                        layoutHeight = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_22)
                    }
                }
                else -> {}
            }
        } else {
            when (mIconEnum) {
                PayTypeIconEnum.ROUND -> {
                    svgCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
                    svgCheck.setSvgSrc(R.raw.payv2_type_item_normal, context)
                }
                PayTypeIconEnum.TICK -> {
                    svgCheckShow(false)

                    layoutWidth = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                    layoutHeight = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                }
                PayTypeIconEnum.ARROW -> {
                    if (mSelectTypePage) {
                        svgCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
                        svgCheck.setSvgSrc(R.raw.pay_thirdpay_right_image, context)

                        layoutWidth = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                        layoutHeight = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                    } else {
                        svgCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
                        svgCheck.setSvgSrc(R.raw.payv2_type_item_normal, context)

                        layoutWidth = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_22)
                        layoutHeight = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_22)
                    }
                }
                else -> {}
            }
        }

        // ROUND keeps its current size. Every other style, ADD included, gets the size chosen
        // above, for example 22dp square for ARROW on the payment page.
        if(mIconEnum!= PayTypeIconEnum.ROUND){
            svgCheck.layoutParams.apply {
                width = layoutWidth
                height = layoutHeight
                svgCheck.layoutParams = this
            }
        }
    }

    /**
     * Replaces the background that setRule set. A later setRule call sets its own shape again, or
     * clears the background.
     */
    @JvmOverloads
    fun setRuleBackground(resId: Int = R.drawable.payv2_type_discount_rule_background_round_red) {
        tvRule.setBackgroundResource(resId)
    }

    fun setRuleClickListener(l: View.OnClickListener?) {
        tvRule.setOnClickListener(l)
    }

    /**
     * Attaches to the same check icon that setCheck uses, so whichever of the two runs last owns
     * the click.
     */
    fun setInfoClickListener(l: View.OnClickListener?) {
        svgCheck.setOnClickListener(l)
    }

    /**
     * The title colour is reset to the same dark grey in both states. Only the rule text changes:
     * grey when disabled, orange when enabled. super.setEnabled does not pass the state on to
     * children, so only tvRule is switched explicitly.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        tvRule.isEnabled = enabled
        tvTitle.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_333333))
        if (!enabled) {
            tvRule.setTextColor(PayResourcesUtil.getColor(R.color.color_888888))
        } else {
            tvRule.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ff6231))
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    // ****************************** accessable method ****************************** //

    fun setPayTypeLogo(iconSrc: Int) {
        // Shows the logo before setting the SVG resource, so a hidden logo appears again.
        payTypeLogoShow(true)
        payTypeLogo.setSvgSrc(iconSrc, context)
    }

    fun payTypeLogoShow(showView: Boolean) {
        payTypeLogo.visibility = if (showView) View.VISIBLE else View.GONE
    }

    /**
     * INVISIBLE keeps the logo's space in the layout, unlike payTypeLogoShow(false), which uses
     * GONE.
     */
    fun setPayTypeLogoInVisible() {
        payTypeLogo.visibility = View.INVISIBLE
    }

    fun payTypeTitleShow(showView: Boolean) {
        tvTitle.visibility = if (showView) View.VISIBLE else View.GONE
    }
    fun salesDescShow(showView: Boolean){
        tvSubtitle.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun extraLogoShow(showView: Boolean){
        titleRightLogo.visibility = if (showView) View.VISIBLE else View.GONE
    }
    /**
     * Hides with INVISIBLE rather than GONE, so the check column keeps its width while hidden.
     */
    fun svgCheckShow(showView: Boolean){
        svgCheck.visibility = if (showView) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Before the stub is inflated, setting VISIBLE here inflates it, because ViewStub inflates
     * itself when made visible.
     */
    fun tagShow(showView: Boolean){
        tagViewStub.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun setCardNo(text: CharSequence) {
        cardNoShow(true)
        tvCardNo.text = text
    }

    fun cardNoShow(showView: Boolean) {
        tvCardNo.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun setForeignCard(text: CharSequence) {
        foreigncardShow(true)
        tvForeignCardNo.text = text
    }

    fun foreigncardShow(showView: Boolean) {
        tvForeignCardNo.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun discountInfoShow(showView: Boolean) {
        linearRule.visibility = if (showView) View.VISIBLE else View.GONE
    }

    /**
     * Item types 1 and 2 indent the divider by 53dp. Every other value, 0 and negatives included,
     * runs it from the edge.
     */
    fun setDivider(itemType: Int) {
        when (itemType) {
            1, 2 -> {
                PayViewUtil.setLeftMargin(payv2Line, PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_53))
            }
            else -> {
                PayViewUtil.setLeftMargin(payv2Line, PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_0))
            }
        }
    }

    /**
     * 添加支付方式列表头部
     */
    fun addHeadView() {
        // The tip view is added only while the head is empty, so repeated calls never add a second
        // copy. If the head already holds some other child, that child is shown instead of the
        // tip.
        if (linearHead.childCount == 0) {
            linearHead.addView(headerTipView)
        }
        linearHead.visibility = VISIBLE
    }

    /**
     * 清除头部
     */
    fun clearHeadView() {
        // Only hides the head. Its children stay, so a later addHeadView shows them again without
        // adding anything.
        linearHead.visibility = View.GONE
    }


    /**
     * Makes the extend area visible and empties it even when view is null, which leaves it visible
     * but empty.
     */
    fun addExtendView(view: View?) {
        linearExtendShow(true)
        linearExtend.removeAllViews()
        view?.let {
            // A view can have only one parent, so a view still attached elsewhere is detached
            // before being added here.
            if (it.parent != null) {
                (it.parent as? ViewGroup)?.removeView(it)
            }
            linearExtend.addView(it)
        }
    }

    fun linearExtendShow(showView: Boolean){
        linearExtend.visibility = if (showView) View.VISIBLE else View.GONE
    }

    /**
     * Replaces the extend area's params outright with a 53dp start margin and a 20dp end margin,
     * dropping the 16dp margins set in init. The dp values are converted with the context held by
     * FoundationContextHolder.
     */
    fun setMargin() {
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.marginStart = ViewUtil.dp2px(FoundationContextHolder.context, 53)
        params.marginEnd = ViewUtil.dp2px(FoundationContextHolder.context, 20)
        linearExtend.layoutParams = params
    }

    fun getExtendView(): LinearLayout {
        return linearExtend
    }

    /**
     * Fades the logo, title and card number to 30% opacity, and setAlpha2 restores all three to
     * full. The subtitle, rule and check icon are not affected.
     */
    fun setAlpha() {
        payTypeLogo.alpha = 0.3f
        tvTitle.alpha = 0.3f
        tvCardNo.alpha = 0.3f
    }

    fun setAlpha2() {
        payTypeLogo.alpha = 1f
        tvTitle.alpha = 1f
        tvCardNo.alpha = 1f
    }

    /**
     * Only setBankLogo reads this flag, when it draws a logo. Changing it does not redraw a logo
     * already shown, so set it before setLogo(bankCode).
     */
    protected var isCardAmountLimited = false

    fun setBankCardAmountLimit(hint: String?) {
        isCardAmountLimited = true
    }

    fun hideBankCardAmountLimit() {
        isCardAmountLimited = false
    }

    /**
     * A result of -1 is treated as having no local logo, and the icon is then fetched from a base
     * path found in the cache bean's text list. A mapped SVG is tinted with CardIconUtil's bank
     * colour. Any other mapped resource is drawn as a drawable by setBankLogo.
     */
    private fun bankCardIcon(bankCode: String?) {
        val bankLogoResId = LocalCardMapping.findLogoResId(bankCode)
        if (bankLogoResId == -1) {
            setBankLogoUrl(mCacheBean?.getStringFromTextList("31000101-34"), bankCode)
        } else {
            if (LocalCardMapping.isSVG(bankLogoResId)) {
                setPayTypeLogoSvg(bankLogoResId, CardIconUtil.getBankLogoSvgColor(bankLogoResId, context), true)
            } else {
                setBankLogo(bankLogoResId, null)
            }
        }
    }

    private fun setBankLogoUrl(bankIconPath: String?, bankID: String?) {
        // Example: base path P and bank id ABC give "Ppay_ico_bank_ABC.png". A null path or id
        // appears as the text "null", because both are string-templated or concatenated.
        val url = "$bankIconPath" + "pay_ico_bank_" + bankID + ".png"
        val iPayImageLoader = CtripPayInit.getImageLoader()
        // With no image loader registered, nothing is loaded and the logo keeps its current
        // content.
        if (iPayImageLoader != null) {
            iPayImageLoader.loadBitmap(url, payTypeLogo, object : BitmapLoadListener {
                override fun onLoadingFailed(s: String?, imageView: ImageView?) {
                    setBankLogo(R.drawable.pay_ico_bank_default, null)
                }

                // A completed load with a null bitmap falls back to the default bank drawable,
                // because setBankLogo uses the resource id only when the bitmap is null.
                override fun onLoadingComplete(s: String?, imageView: ImageView?, bitmap: Bitmap?) {
                        setBankLogo(R.drawable.pay_ico_bank_default, bitmap)
                }
            })
        }
    }

    /**
     * A bitmap takes priority over the resource id. mutate gives this drawable its own state, so
     * the alpha change does not reach other users of the same resource. 0x66, which is 102 of 255
     * or about 40%, dims the logo while the card amount is limited, and 0xff gives full opacity.
     */
    fun setBankLogo(logoResourceId: Int, bitmap: Bitmap?) {
        val drawable = if (bitmap == null) null else BitmapDrawable(resources, bitmap)
        val Icon = drawable ?: resources.getDrawable(logoResourceId)
        if (isCardAmountLimited) {
            Icon.mutate().alpha = 0x66
        } else {
            Icon.mutate().alpha = 0xff
        }
        payTypeLogo.setImageDrawable(Icon)
    }



    /**
     * For banks, colorId is already a colour value, such as one from getBankLogoSvgColor.
     * Otherwise it is a colour resource id resolved here. The row's alpha is copied to the logo
     * unless it is 0, so a row faded to 0.5 draws its logo at 0.5.
     */
    fun setPayTypeLogoSvg(svgResId: Int, colorId: Int, isBank: Boolean) {
        payTypeLogo.run {
            visibility = View.VISIBLE
            if(isBank){
                setSvgPaintColor(colorId)
            } else {
                setSvgPaintColor(this@PayTypeItemLayout.resources.getColor(colorId))
            }
            setSvgSrc(svgResId, this@PayTypeItemLayout.context)
            if (this@PayTypeItemLayout.alpha != 0.0f) {
                alpha = this@PayTypeItemLayout.alpha
            }
        }
    }

    private fun foreachViews(view: (Int, Int, View) -> Unit) {

    }

    fun scaleView(scale: Float, isFirstItem: Boolean, isPreItemOfSelectItem: Boolean) {

    }
}
