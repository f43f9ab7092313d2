/*
 * Builds one selectable payment-method row as a LinearLayout that inflates its own layout when it
 * is constructed. If a discount model is passed in, the row fills its logo, title, rule text,
 * enabled state and check icon from it; otherwise callers fill the row through the setters, which
 * mostly toggle the visibility of bound child views. setChecked draws the check icon according to
 * mIconEnum, so setCheckLogoType must be called before it. setPayTypeTag inflates a tag area once,
 * loads its image, waits for layout and then lets the title view decide whether the tag still
 * fits. startLoading and stopLoading show and spin the loading icon.
 */
package ctrip.android.pay.view.viewmodel

import android.content.Context
import ctrip.android.pay.paybase.utils.imageloader.BitmapLoadListener
import android.graphics.Bitmap
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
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
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.TagShowModel
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.SingleLineTextView
import ctrip.android.pay.view.iview.IPayLoadingView
import ctrip.android.pay.view.utils.PayTypeIconEnum

/**
 * 支付方式 ItemView
 */
class PayTypeTakeSpendItemLayout @JvmOverloads constructor(
        context: Context,
        val discountModel: IPayDiscountItemModel? = null,
        val mCacheBean: PaymentCacheBean? = null,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), IPayLoadingView {

    private var containerView: LinearLayout? = null
    /**
     * Holds the inflated tag layout after the first setPayTypeTag call, so the ViewStub is
     * inflated at most once; Android throws if a ViewStub is inflated a second time.
     */
    var tagViewRoot: ViewGroup? = null
    /**
     * Read only by setChecked. It stays ROUND until setCheckLogoType changes it.
     */
    var mIconEnum = PayTypeIconEnum.ROUND

    fun init(context: Context?) {
        // Inflating with this view as root attaches the layout and returns this view, so the
        // layoutParams set below apply to the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.payv2_type_take_spend_item_layout_v2, this)
        containerView = view?.findViewById(R.id.payv2_type_constrainlayout)
        // 左右各留 16dp 边距
        containerView?.run {
            // Margins are only applied when the params are LinearLayout.LayoutParams. Assigning
            // layoutParams again makes the view request a new layout.
            val params = layoutParams as? LinearLayout.LayoutParams
            params?.marginStart = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            params?.marginEnd = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            if (params != null) {
                layoutParams = params
            }
        }
        view?.findViewById<View>(R.id.payv2_linear_extend)?.run {
            val params = layoutParams as? LinearLayout.LayoutParams
            params?.marginStart = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            params?.marginEnd = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            if (params != null) {
                layoutParams = params
            }
        }
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Without a model the row stays as inflated, and callers configure it through the public
        // setters.
        if (discountModel != null) {
            initView()
        }
    }

    private fun initView() {
        setLogo(discountModel?.payTypeLogo)
        setTitle(discountModel?.title)
        val enabled = if (discountModel == null) true else discountModel?.enabled
        setRule(discountModel?.rule)
        setEnabled(enabled!!)
        // The check icon is shown only for enabled rows. GONE also removes the space it takes up.
        setCheck(if (enabled!!) View.VISIBLE else View.GONE)
    }

    /**
     * 初始化 Logo
     *
     * @param logo
     */
    fun setLogo(logo: PayLogo?) {
        // A null logo changes nothing, so the logo keeps whatever visibility it had before.
        logo?.run {
            payTypeLogoShow(true)
            CardIconUtil.setBankCardIcon(context, this, payTypeLogo)
        }
    }

    /**
     * 初始化 标题
     *
     * @param title
     */
    fun setTitle(title: CharSequence?) {
        title?.run {
            payTypeTitleShow(true)
            tvTitle.updataTitle(this)
        }
    }

    /**
     * Resets only the start margins: 16dp for the container and 10dp for the title block. End
     * margins are left as they are.
     */
    fun setLogoSize() {
        findViewById<View>(R.id.payv2_type_constrainlayout)?.run {
            val params = layoutParams as? LinearLayout.LayoutParams
            params?.marginStart = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            if (params != null) {
                layoutParams = params
            }
        }
        findViewById<ConstraintLayout>(R.id.payv2_type_title_linearlayout)?.run {
            val params = layoutParams as? LinearLayout.LayoutParams
            params?.marginStart = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_10)
            if (params != null) {
                layoutParams = params
            }
        }
    }

    private val tvTitle: SingleLineTextView by PayButterKnife.bindView(this, R.id.payv2_tv_type_title)
    /**
     * 设置优惠规则
     *
     * @param rule
     */
    fun setRule(rule: CharSequence?) {
        // The background is cleared for null or empty rules, but an empty non-null rule still
        // makes the rule area visible with empty text.
        tvRule.background = if (rule.isNullOrEmpty()) null else PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_shape)
        rule?.run {
            discountInfoShow(true)
            tvRule.visibility = View.VISIBLE
            tvRule.text = rule
        }

    }


    fun setPayTypeTag(tagShowModel: TagShowModel?) {
        if (tagViewRoot == null) {
            // If inflation yields no ViewGroup, tagViewRoot stays null and the method returns on
            // the next line.
            tagViewRoot = tagViewStub.inflate() as? ViewGroup
        }
        tagViewRoot ?: return

        val tagBg = tagViewRoot?.findViewById<ImageView>(R.id.pay_tag_svg)
        val tagDesc = tagViewRoot?.findViewById<TextView>(R.id.pay_text_tag)

        // A null model returns after the stub is inflated, so no text or image is applied to the
        // tag.
        tagShowModel ?: return

        tagDesc?.text = tagShowModel.text
        val imageLoader = CtripPayInit.getImageLoader()
        imageLoader?.loadBitmap(tagShowModel.url, tagBg, object : BitmapLoadListener {
            override fun onLoadingComplete(imageUri: String?, view: ImageView?, loadedImage: Bitmap?) {
                loadedImage ?: return
                imageUri ?: return
                // This is the pixel width of the tag text, capped by measureText. A result of 0
                // means there is no text to show.
                var imageWidth = measureText(tagDesc, tagShowModel?.text ?: "")
                if (imageWidth == 0f) {//无文字，按照原图宽度填充
                    imageWidth = loadedImage.width.toFloat()
                    tagBg?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                } else {//有文字，按照计算长度填充
                    // The 30px pad is added to the text width. For example, text measuring 60px
                    // gives a 90px tag, whose background FIT_XY stretches to fill.
                    imageWidth += 30f
                    tagBg?.scaleType = ImageView.ScaleType.FIT_XY
                }
                // Only the width varies. The height is always 15dp.
                tagBg?.layoutParams = RelativeLayout.LayoutParams(imageWidth.toInt(), ViewUtil.dp2px(context, 15))
                findViewById<ConstraintLayout>(R.id.payv2_type_title_linearlayout)?.run {
                    val titleLayout = this
                    // 布局完成后再计算标题可用宽度
                    titleLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            titleLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            // width  = carrierLen + leftMarget + rigthMarget + TxtSize + Text leftMarget;
                            val leftConstrainDistance = if (tvTitle.layoutParams !is ConstraintLayout.LayoutParams) 0 else (tvTitle.layoutParams as ConstraintLayout.LayoutParams).leftMargin
                            val titleMaxWidth = titleLayout.width - leftConstrainDistance
                            val tagLeftMarget = if (tagViewRoot?.layoutParams !is ConstraintLayout.LayoutParams) 0 else (tagViewRoot?.layoutParams as ConstraintLayout.LayoutParams).leftMargin
                            // For example, a title block 600px wide with a 0 title margin, an 8px
                            // tag margin and a 90px tag leaves 502px. Subtracting a 40px loading
                            // icon below leaves 462px for the title text.
                            var carrierWidth = titleMaxWidth - tagLeftMarget - imageWidth
                            val loadingLeftOrRightMarget = if (svgLoading.layoutParams !is ConstraintLayout.LayoutParams) 0 else (svgLoading.layoutParams as ConstraintLayout.LayoutParams).width
                            carrierWidth = carrierWidth - loadingLeftOrRightMarget
                            // The bitmap is placed only when the title view reports that the tag
                            // fits; otherwise the tag area is hidden.
                            tvTitle.setViewLoadEnd(object : SingleLineTextView.OnViewLoadEnd {
                                override fun onViewLoadEnd(showTag: Boolean) {
                                    if (showTag) {
                                        tagShow(true)
                                        tagBg?.setImageBitmap(loadedImage)
                                    } else {
                                        tagShow(false)
                                    }
                                }
                            })
                            // Passes the title view the width left for the text and the tag width,
                            // and the view answers through the callback set above.
                            tvTitle.updateContent(carrierWidth.toInt(), imageWidth.toInt())
                        }
                    })
                }
            }

            override fun onLoadingFailed(imageUri: String?, view: ImageView?) {
                // A failed load hides the tag and logs a trace that carries the order's common
                // model, when the cache bean has one.
                tagShow(false)
                PayLogUtil.logDevTrace("o_pay_download_tagImage_fail", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
                if (imageUri != view?.tag) {
                    return
                }

            }
        })
    }

    /**
     * Measures with the view's own paint, using at most the first maxEms characters of content.
     * Returns 0 when the view or its paint is null.
     */
    fun measureText(textView: TextView?, content: CharSequence): Float {
        return (textView?.paint?.measureText(content, 0, if (content.length > textView.maxEms) textView.maxEms else content.length))
                ?: 0F
    }

    /**
     * Only stores the style. Nothing changes on screen until the next setChecked call.
     */
    fun setCheckLogoType(iconEnum: PayTypeIconEnum) {
        mIconEnum = iconEnum
    }

    private val tvRule: TextView by PayButterKnife.bindView(this, R.id.payv2_tv_discount_desc)
    private val tvFunddescinfo: TextView by PayButterKnife.bindView(this, R.id.payv2_tv_funddescinfo)
    private val tvCardNo: TextView by PayButterKnife.bindView(this, R.id.payv2_tv_card_no)
    private val payTypeLogo: SVGImageView by PayButterKnife.bindView(this, R.id.payv2_svg_type_icon)
    private val svgCheck: SVGImageView by PayButterKnife.bindView(this, R.id.payv2_svg_pay_item_check)
    private val svgLoading: SVGImageView by PayButterKnife.bindView(this, R.id.payv2_svg_type_loading)

    /**
     * 打开 Loading
     */
    override fun startLoading() {
        payTypeLoadingShow(true)
        startAnim()
    }

    /**
     * 关闭 Loading
     */
    override fun stopLoading() {
        // The rotation is stopped before the icon is hidden, so it does not keep running while
        // invisible.
        svgLoading.clearAnimation()
        payTypeLoadingShow(false)
    }

    /**
     * 描述	Loading 动画
     */
    private fun startAnim() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.payv2_rotate_anim)
        // The linear interpolator keeps the rotation speed constant instead of easing in and out
        // on each cycle.
        val lin = LinearInterpolator()
        animation.interpolator = lin
        svgLoading.startAnimation(animation)
    }

    fun payTypeLoadingShow(showView: Boolean) {
        svgLoading.visibility = if (showView) View.VISIBLE else View.GONE
    }

    @JvmOverloads
    fun setCheck(visibility: Int, checkListener: OnClickListener? = null, isAsparent: Boolean = true) {
        svgCheck.visibility = visibility
        if (!isAsparent) {
            svgCheck.setOnClickListener(checkListener)
        }
    }

    /**
     * 设置选中态图标
     *
     * @param checked
     */
    fun setChecked(checked: Boolean) {
        // For a checked row, ROUND draws the blue selected circle and TICK the blue tick. For an
        // unchecked row, ROUND draws the grey normal circle and TICK hides the icon. Other enum
        // values only make the icon visible.
        svgCheckShow(true)
        var width = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
        var height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
        if (checked) {
            when (mIconEnum){
                PayTypeIconEnum.ROUND -> {
                    svgCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
                    svgCheck.setSvgSrc(R.raw.payv2_type_item_seleted, context)
                }
                PayTypeIconEnum.TICK -> {
                    svgCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
                    svgCheck.setSvgSrc(R.raw.pay_ico_choosen, context)
                    width = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                    height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                }
                else -> {
                }
            }
        } else {
            when (mIconEnum){
                PayTypeIconEnum.ROUND -> {
                    svgCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
                    svgCheck.setSvgSrc(R.raw.payv2_type_item_normal, context)
                }
                PayTypeIconEnum.TICK -> {
                    //在非选准态下，需要隐藏
                    svgCheckShow(false)
                    width = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                    height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
                }
                else -> {
                }
            }
        }
        // ROUND keeps the size from the layout file. Every other style is set to 16dp by 16dp.
        if (mIconEnum != PayTypeIconEnum.ROUND){
            val layoutParams = svgCheck.layoutParams
            layoutParams.width = width
            layoutParams.height = height
            svgCheck.layoutParams = layoutParams
        }
    }

    @JvmOverloads
    fun setRuleBackground(resId: Int = R.drawable.payv2_type_discount_rule_background_round_red) {
        tvRule.setBackgroundResource(resId)
    }

    fun setRuleClickListener(listener: OnClickListener?) {
        tvRule.setOnClickListener(listener)
    }

    fun setInfoClickListener(listener: OnClickListener?) {
        svgCheck.setOnClickListener(listener)
    }

    /**
     * 置灰
     */
    override fun setEnabled(enabled: Boolean) {
        // The title colour is the same in both states. Only the rule text switches, to grey when
        // disabled and to the orange-red colour when enabled.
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

    fun payTypeLogoShow(showView: Boolean) {
        payTypeLogo.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun payTypeTitleShow(showView: Boolean) {
        tvTitle.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun svgCheckShow(showView: Boolean) {
        // INVISIBLE keeps the icon's space, so hiding the tick does not shift the rest of the row.
        svgCheck.visibility = if (showView) View.VISIBLE else View.INVISIBLE
    }

    private val tagViewStub: ViewStub by PayButterKnife.bindView(this, R.id.payv2_type_tag_layout)

    fun tagShow(showView: Boolean) {
        // Once the stub has been inflated, Android applies ViewStub visibility to the inflated
        // view, so this also works after setPayTypeTag.
        tagViewStub.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun setFunddescinfo(funddescinfo: CharSequence) {
        // An empty text hides the view, and the old text is left in place.
        if (TextUtils.isEmpty(funddescinfo)) {
            tvFunddescinfo.visibility = View.GONE
        } else {
            tvFunddescinfo.visibility = View.VISIBLE
            tvFunddescinfo.text = funddescinfo
        }
    }

    private val loanTitle: TextView by PayButterKnife.bindView(this, R.id.payv2_tv_loan_shorttitle)
    private val loanLine: View by PayButterKnife.bindView(this, R.id.payv2_loan_line)

    fun setShortTitle(shortTitle: CharSequence) {
        // The separator line is shown and hidden together with the short title.
        if (TextUtils.isEmpty(shortTitle)) {
            loanTitle.visibility = View.GONE
            loanLine.visibility = View.GONE
        } else {
            loanTitle.visibility = View.VISIBLE
            loanLine.visibility = View.VISIBLE
            loanTitle.text = shortTitle
        }
    }

    fun setCardNo(cardNo: CharSequence) {
        // The card number is shown even when the text is empty.
        cardNoShow(true)
        tvCardNo.text = cardNo
    }

    fun cardNoShow(showView: Boolean) {
        tvCardNo.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun discountInfoShow(showView: Boolean) {
        linearRule.visibility = if (showView) View.VISIBLE else View.GONE
    }

    private val linearRule: LinearLayout by PayButterKnife.bindView(this, R.id.payv2_discount_linear_root)
    fun addExtendView(tagView: View?) {
        linearExtendShow(true)
        // Clears any earlier extension view, so the area holds at most one child. With a null
        // argument the area is visible but empty.
        linearExtend.removeAllViews()
        tagView?.run {
            (parent as? ViewGroup)?.removeView(this)
            linearExtend.addView(tagView)
        }
    }

    private val linearExtend: LinearLayout by PayButterKnife.bindView(this, R.id.payv2_linear_extend)

    fun linearExtendShow(showView: Boolean) {
        linearExtend.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun setAlpha() {
        // Dims the logo, title, card number and fund description to 30%. setAlpha2 restores
        // exactly these four views, and the rule and check icon are not changed.
        payTypeLogo.alpha = 0.3f
        tvTitle.alpha = 0.3f
        tvCardNo.alpha = 0.3f
        tvFunddescinfo.alpha = 0.3f
    }

    fun setAlpha2() {
        payTypeLogo.alpha = 1f
        tvTitle.alpha = 1f
        tvCardNo.alpha = 1f
        tvFunddescinfo.alpha = 1f
    }

    // 放在所有 View 绑定之后，保证 initView 时绑定已就绪
    init {
        // This runs once from the constructor, so a discount model affects the row only if it is
        // passed at construction.
        init(context)
    }
}
