/*
 * Renders one payment-option row for paying with a new bank card: the row shows a card logo, a
 * title, white-list text, a reminder, a check icon and a wrapping strip of discount tags. The
 * constructor stores the discount model, cache bean and page flag, then init inflates the layout
 * into this view and fills it from the model. setDiscountInfo rebuilds the tags on each call, and
 * the first coupon-extension model among category-1 discounts tints the logo and paints a gradient
 * background. That model is kept in couponBackExtendModel, so setChecked tints the check icon from
 * the discounts set most recently; call it after setDiscountInfo.
 */
package ctrip.android.pay.view.viewmodel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.utils.CardIconUtil
import ctrip.android.pay.business.utils.ImageUtils
import ctrip.android.pay.business.utils.PayCouponUtil
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.CouponBackExtendModel
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.paybase.utils.imageloader.DrawableLoadListener
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.SingleLineTextView
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.foundation.FoundationContextHolder

/**
 * 新卡支付方式
 */
class PayTypeNewCardItemLayout : LinearLayout {

    /**
     * These views are looked up by id in the layout that init inflates into this view, so they are
     * only usable after init has run.
     */
    private val payTypeLogo: SVGImageView by PayButterKnife.bindView(this, R.id.payv2_svg_type_icon)
    private val tvTitle: SingleLineTextView by PayButterKnife.bindView(this, R.id.payv2_tv_type_title)
    private val tvWhiteList: TextView by PayButterKnife.bindView(this, R.id.payv2_tv_white_list)
    private val tvReminder: TextView by PayButterKnife.bindView(this, R.id.payv2_tv_new_card_reminder)
    private val svgCheck: SVGImageView by PayButterKnife.bindView(this, R.id.payv2_svg_pay_item_check)
    private val payCouponBackImg : SVGImageView by PayButterKnife.bindView(this, R.id.payv2_coupon_back_img)
    private val line:View by PayButterKnife.bindView(this, R.id.payv2_line)
    /**
     * A ViewStub can be inflated only once, so setDiscountInfo inflates it on first use and keeps
     * the result in flexDiscountRoot.
     */
    private val viewStubDiscount: ViewStub by PayButterKnife.bindView(this, R.id.payv2_view_stub_discount)

    private var itemView:View? = null
    /**
     * One shared drawable: setBackGroundColors replaces its colors and reassigns it as the row
     * background on every call.
     */
    private var bgDrawable: GradientDrawable? = null
    private var flexDiscountRoot: FlexboxLayout? = null
    /**
     * Kept so setItemViewColor can redraw the SVG logo in a coupon color. setLogo(null) clears it.
     */
    private var currentLogo: PayLogo? = null
    /**
     * The extension model that colored the row. setChecked reads it for the check tint, and
     * resetDiscountView clears it.
     */
    private var couponBackExtendModel: CouponBackExtendModel? = null


    /**
     * When true, setChecked shows the same grey pay_thirdpay_right_image icon whatever the checked
     * value.
     */
    val mSelectTypePage: Boolean

    val discountModel: IPayDiscountItemModel?
    val mCacheBean: PaymentCacheBean?

    @JvmOverloads
    constructor(context: Context, discountModel: IPayDiscountItemModel? = null, cacheBean: PaymentCacheBean? = null,
                selectTypePage: Boolean = false, attrs: AttributeSet? = null, defStyle: Int = 0)
            : super(context, attrs, defStyle) {
        // These fields must be set before init, because init reads discountModel through initView.
        this.discountModel = discountModel
        this.mCacheBean = cacheBean
        this.mSelectTypePage = selectTypePage
        init(context)
    }

    /**
     * 规则点击事件
     */
    interface OnPayTypeRuleListener {
        fun onRuleCilck(itemModel: PayDiscountInfo?)
    }
    var ruleListener: OnPayTypeRuleListener? = null

    fun init(context: Context) {
        // inflate with a non-null root attaches the layout to this view and returns the root, so
        // itemView is this LinearLayout. Its layout params and background are this row's own.
        itemView = LayoutInflater.from(context).inflate(R.layout.payv2_type_new_card_item_layout_v2, this)
        val params: ViewGroup.LayoutParams = ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        itemView?.layoutParams = params
        // The gradient runs left to right. Its colors are filled in later by setBackGroundColors.
        bgDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            gradientType = GradientDrawable.LINEAR_GRADIENT
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
        }

        // The row is filled only when a model was passed. Without one, callers must use setLogo,
        // setTitle and the other setters themselves.
        discountModel?.let {
            initView()
        }
        // Sets 16dp start and end margins on the inner container, but only when its params are
        // FrameLayout.LayoutParams. Any other type is left unchanged.
        itemView?.findViewById<View>(R.id.payv2_type_constrainlayout)?.let {
            val marginParams = it.layoutParams as? FrameLayout.LayoutParams
            marginParams?.marginStart = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            marginParams?.marginEnd = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            marginParams?.let { lp ->
                it.layoutParams = lp
            }
        }
    }

    private fun initView(){
        setLogo(discountModel?.payTypeLogo)
        setTitle(discountModel?.title)
        // A disabled model disables the row and hides the check icon. Otherwise the check stays
        // visible.
        val enabled = discountModel == null || discountModel.enabled
        setEnabled(enabled)
        setCheck(if (enabled) View.VISIBLE else View.GONE)
        // Clears the reminder text; setNearCheckRemind controls whether it is visible.
        tvReminder.text = ""
    }

    /**
     * The default pair of whites gives a plain white background. resetDiscountView uses it to undo
     * an earlier coupon gradient.
     */
    private fun setBackGroundColors(bgColors : IntArray = intArrayOf(Color.WHITE, Color.WHITE)){
        itemView?.let {
            bgDrawable?.let {  drawable ->
                drawable.colors = bgColors
            }
            it.background = bgDrawable
        }
    }

    /**
     * A null logo leaves the current icon and its visibility as they are, but it still clears
     * currentLogo, so a later coupon icon color cannot redraw the logo.
     */
    fun setLogo(logo: PayLogo?) {
        currentLogo = logo
        logo?.let {
            payTypeLogoShow(true)
            CardIconUtil.setBankCardIcon(context, logo, payTypeLogo)
        }
    }

    /**
     * A null title keeps the previous text and visibility.
     */
    fun setTitle(title: CharSequence?) {
        title?.let {
            payTypeTitleShow(true)
            tvTitle.updataTitle(it)
        }
    }

    /**
     * 设置优惠标签
     */
    fun setDiscountInfo(discountList: ArrayList<PayDiscountInfo>?) {

        // Resetting first means repeated calls replace the tags instead of adding to them.
        resetDiscountView()
        // An empty or null list returns with the row white, tags hidden and couponBackExtendModel
        // null.
        if(discountList.isNullOrEmpty()){
            return
        }
        var backgroundExtend: CouponBackExtendModel? = null
        if(!CommonUtil.isListEmpty(discountList)){
            if(flexDiscountRoot == null){
                flexDiscountRoot = (viewStubDiscount.inflate() as? FlexboxLayout)
            }
            discountShow(true)
            // Each discount gets its own tag view, and tapping a tag passes that discount to
            // ruleListener.
            discountList?.forEachIndexed { _, discountInfo ->
                val discountView = LayoutInflater.from(context).inflate(R.layout.payv2_type_new_card_discount_layout, null)
                discountView.setOnClickListener {
                    ruleListener?.onRuleCilck(discountInfo)
                }
                val discountLabel = discountView.findViewById<TextView>(R.id.payv2_tv_discount_label)
                val discountDesc = discountView.findViewById<TextView>(R.id.payv2_tv_discount_desc)
                val splitView = discountView.findViewById<View>(R.id.payv2_discount_split_view)

                // A label shows only when OrdinaryPayUtil returns 3. brandCatalogCode 1, 2 and 3
                // pick the pay_debit_card, pay_credit_card and pay_credit_debit_card strings, and
                // any other code hides the label.
                if (OrdinaryPayUtil.getPayTypeCategories(mCacheBean) == 3) {
                    val credit = discountInfo.brandCatalogCode
                    when (credit) {
                        1 -> {
                            discountLabel.visibility = TextView.VISIBLE
                            discountLabel.text = PayResourcesUtil.getString(R.string.pay_debit_card)
                        }
                        2 -> {
                            discountLabel.visibility = TextView.VISIBLE
                            discountLabel.text = PayResourcesUtil.getString(R.string.pay_credit_card)
                        }
                        3 -> {
                            discountLabel.visibility = TextView.VISIBLE
                            discountLabel.text = PayResourcesUtil.getString(R.string.pay_credit_debit_card)
                        }
                        else -> {
                            discountLabel.visibility = TextView.GONE
                        }
                    }
                }else{
                    discountLabel.visibility = TextView.GONE
                }
                // Only category-1 discounts get styled here. Tags in other categories keep the
                // inflated layout's defaults.
                if(discountInfo.category == 1){
                    discountInfo.couponBackExtendModel?.let{
                        // The first extension model found wins for the whole row. For discounts [A
                        // with model X, B with model Y], the background and logo come from X,
                        // while each tag is still colored by its own model.
                        if(backgroundExtend == null) backgroundExtend = it
                        parseTagColor(it, discountView, discountLabel, discountDesc, splitView)
                    }?:run{
                        // A category-1 discount without a model gets the fixed resource colors and
                        // shows discountTitle, or empty text when that is null.
                        setDefaultColors(discountLabel, discountDesc)
                        discountDesc.visibility = View.VISIBLE
                        discountDesc.text = discountInfo.discountTitle?:""
                    }
                }

                // Each tag has 0 start margin, 3dp top and bottom and 6dp end. This spacing
                // separates tags in the wrapping flexbox.
                val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, ViewUtil.dp2px(FoundationContextHolder.context, 3),
                    ViewUtil.dp2px(FoundationContextHolder.context, 6), ViewUtil.dp2px(FoundationContextHolder.context, 3))

                flexDiscountRoot?.addView(ViewUtil.recycleView(discountView), params)
            }

        }else{
            if(flexDiscountRoot == null){
                viewStubDiscount.visibility = View.GONE
            }else{
                discountShow(false)
            }
        }
        // Runs even when no model was found. It then stores null, so setChecked falls back to the
        // default tint.
        setItemViewColor(backgroundExtend)

    }
    private fun resetDiscountView(){
        couponBackExtendModel = null
        discountShow(false)
        flexDiscountRoot?.apply {
            removeAllViews()
        }
        // The watermark is hidden here. parseTagColor shows it again for any category-1 model that
        // has watermarkImg, and every such tag loads its image into the same shared view.
        payCouponBackImg.visibility = View.GONE
        setBackGroundColors()
    }

    private fun parseTagColor(extendModel: CouponBackExtendModel?, discountView: View, discountLabel: TextView, discountDesc: TextView, splitView: View) {
        extendModel?.let {
            if (!it.watermarkImg.isNullOrEmpty()) {
                payCouponBackImg.visibility = View.VISIBLE
                setBackBgImg(it.watermarkImg, payCouponBackImg)
            }
            PayCouponUtil.backgroudColoring(it, discountView, discountLabel, discountDesc, splitView, null)
        }
    }

    private fun setItemViewColor(extendModel: CouponBackExtendModel?){
        extendModel?.let{
            // The logo is redrawn only if icoColor parses and the current logo has an SVG resource
            // id.
            it.icoColor?.apply {
                ViewUtil.parseColor(it.icoColor)?.also { iconColor ->
                    currentLogo?.svgResId?.also { logoId ->
                        payTypeLogo.setSvgPaintColor(iconColor)
                        payTypeLogo.setSvgSrc(logoId, context)
                    }
                }
            }

            val backStartColor = ViewUtil.parseColor(it.backgroundColorStart)
            val backEndColor = ViewUtil.parseColor(it.backgroundColorEnd)
            // Both ends of the gradient must parse. Otherwise the white background from
            // resetDiscountView stays.
            if(backStartColor != null && backEndColor != null){
                val backColors : IntArray  = intArrayOf(backStartColor, backEndColor)
                setBackGroundColors(backColors)
            }
        }
        couponBackExtendModel = extendModel
    }

    /**
     * A non-null text also shows the divider line. A null text changes nothing.
     */
    fun setWhiteList(text: CharSequence?) {
        text?.let {
            whiteListShow(true)
            lineShow(true)
            tvWhiteList.text = it
        }
    }

    fun setTitleSize(textSize: Float = 15f) {
        // The size is taken as dp and applied in pixels. For example, the default 15 at density 2
        // becomes 30px.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dp2px(context, textSize).toFloat());
    }

    @JvmOverloads
    fun setCheck(
        visibility: Int,
        listener: View.OnClickListener? = null,
        clickAsParent: Boolean = true
    ) {
        svgCheck.visibility = visibility

        // With clickAsParent true (the default), the listener argument is ignored and any listener
        // set earlier stays on the icon.
        if (!clickAsParent) {
            svgCheck.setOnClickListener(listener)
        }
    }

    fun setChecked(checked: Boolean) {
        svgCheckShow(true)
        var width = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_18)
        var height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_18)
        //选卡页
        if(mSelectTypePage){
            svgCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
            svgCheck.setSvgSrc(R.raw.pay_thirdpay_right_image, context)
            width = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
        }else if (checked) {
            svgCheck.setSvgPaintColor(couponBackExtendModel?.icoColor?.run{
                ViewUtil.parseColor(this)
            } ?: PayResourcesUtil.getColor(R.color.pay_color_0086f6))
            svgCheck.setSvgSrc(R.raw.payv2_type_item_seleted, context)
            width = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
        } else {
            svgCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
            svgCheck.setSvgSrc(R.raw.payv2_type_item_normal, context)
            width = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
        }
        // Reassigning the params makes the view lay itself out again at the new size.
        val layoutParams = svgCheck.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        svgCheck.layoutParams = layoutParams
    }

    fun payTypeLogoShow(showView: Boolean) {
        payTypeLogo.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun payTypeTitleShow(showView: Boolean) {
        tvTitle.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun svgCheckShow(showView: Boolean) {
        svgCheck.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun whiteListShow(showView: Boolean) {
        tvWhiteList.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun discountShow(showView: Boolean) {
        // This does nothing until setDiscountInfo has inflated the stub.
        flexDiscountRoot?.apply {
            visibility = if (showView) View.VISIBLE else View.GONE
        }
    }

    fun lineShow(showView: Boolean) {
        line.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun setPayTypeLogoInVisible() {
        // INVISIBLE keeps the logo's space, so the title stays aligned with rows that show a logo.
        payTypeLogo.visibility = View.INVISIBLE
    }

    /**************************************** 优惠相关逻辑 ***********************************************************/
    private fun setDefaultColors(discountLabel: TextView?, discountDesc: TextView?){
        discountLabel?.setTextColor(Color.WHITE)
        discountDesc?.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ff7701))
        discountLabel?.setBackground(PayResourcesUtil.getDrawable(R.drawable.pay_rule_label_back_shape))
        discountDesc?.setBackground(PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_shape))
    }

    private fun setBackBgImg(url: String?, imageView: ImageView) {

        ImageUtils.displayImage(url, imageView, null, object : DrawableLoadListener {
            override fun onLoadingComplete(imageUri: String?, view: ImageView?, drawable: Drawable?) {
                if (drawable != null && imageUri != null && view != null) {
                    // The drawable is applied only while the view's tag equals the loaded URI. A
                    // result arriving after the tag has changed is dropped.
                    if (imageUri == view.tag) {
                        view.visibility = View.VISIBLE
                        view.setImageDrawable(drawable)
                    }
                }
            }

            override fun onLoadingFailed(imageUri: String?, view: ImageView?) {
                // On failure this hides the captured imageView, not the view passed to the
                // callback.
                imageView.visibility = View.GONE
            }
        })
    }
    /**************************************** 近期校验银行卡提醒 ***********************************************************/

    fun setNearCheckRemind(textRemind: String?) {
        // The reminder is hidden first, so empty input, a missing cache bean or a lookup returning
        // empty text clears any earlier reminder.
        tvReminder.visibility = View.GONE
        if (!TextUtils.isEmpty(textRemind)) {
            // The reminder shown is the cache bean's lookup result for textRemind, not textRemind
            // itself.
            val reminder = mCacheBean?.getStringFromTextList(textRemind)
            if (!TextUtils.isEmpty(reminder)) {
                tvReminder.text = reminder
                tvReminder.visibility = View.VISIBLE
            }
        }
    }
   fun setOnClickRuleListener(listener: OnPayTypeRuleListener){
       // This sets the same ruleListener property that tag clicks read, so a later assignment
       // replaces this one.
       ruleListener = listener
   }
}
