/*
 * Builds one payment-method row by inflating a fixed layout once in the constructor and caching
 * its child views. Callers then drive the row only through setters that change icon, name, amount,
 * label, discount title, loading indicator and the right-hand selection icon, and take the root
 * from getView to place it in their own hierarchy. Every setter goes through a nullable cached
 * reference, so a child missing from the layout makes that setter do nothing. Discount entries
 * live in a PayDiscountView created lazily by refreshDiscounts, and changeDiscountStatus does
 * nothing until that has happened.
 */
package ctrip.android.pay.fastpay.widget

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.foundation.view.PayInfoLoadingView

class PayTypeInfoView(val context: Context) {

    /**
     * Root of the inflated row; the child references below are all looked up inside it once, in
     * the constructor.
     */
    private var payItemView: View? = null
    private var payCardIcon: SVGImageView? = null
    private var takeSpendAmount: TextView? = null
    private var payCardTypeName: TextView? = null
    private var payTypeSelectView: SVGImageView? = null
    private var payDiscountTitleView: TextView? = null
    private var payInfoLoadingView: PayInfoLoadingView? = null
    /**
     * discountContainer and payDiscountContainer are both found by the same id, so they point at
     * the same view.
     */
    private var discountContainer: ViewGroup? = null
    private var payDiscountView: PayDiscountView? = null
    private var payLabel: TextView? = null
    private var payDiscountContainer: View? = null
    /**
     * Read on each refreshDiscounts call and handed to PayDiscountView, so it must be set before
     * the refresh that should use it.
     */
    var clickDiscountListener: ((PayDiscountView.DiscountItemViewModel) -> Unit)? = null


    private val layoutResId: Int
        get() = R.layout.pay_layout_selectinfo_item

    init {
        // Inflated with no parent, so the caller decides where the row is attached.
        payItemView = LayoutInflater.from(context).inflate(layoutResId, null)
        initView(payItemView)
    }

    private fun initView(itemView: View?) {
        payCardIcon = itemView?.findViewById(R.id.pay_cardicon)
        payCardTypeName = itemView?.findViewById(R.id.pay_cardtype_name)
        takeSpendAmount = itemView?.findViewById(R.id.fast_pay_take_spend_amount)
        discountContainer = itemView?.findViewById(R.id.pay_rl_discount_wrapper)
        payDiscountTitleView = payItemView?.findViewById(R.id.pay_card_discount_title)
        payInfoLoadingView = itemView?.findViewById(R.id.pay_info_view)
        payTypeSelectView = itemView?.findViewById(R.id.pay_type_selected_view)
        payDiscountContainer = itemView?.findViewById(R.id.pay_rl_discount_wrapper)
        payLabel = itemView?.findViewById(R.id.pay_label)
    }

    fun getView(): View? {
        return payItemView
    }

    fun getPayCardIcon(): SVGImageView? {
        return payCardIcon
    }

    /**
     * Takes a color resource id and resolves it before tinting the SVG icon.
     */
    fun setCardIconColorId(colorID: Int) {
        payCardIcon?.setSvgPaintColor(PayResourcesUtil.getColor(colorID))
    }

    /**
     * Each of the three icon setters resets the icon to 20dp by 20dp, so any custom size must be
     * applied after setting the image.
     */
    fun setCardIconImageResource(resourceId: Int) {
        payCardIcon?.setImageResource(resourceId)
        updateCardIconSvgSize(
            PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_20dp),
            PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_20dp)
        )
    }

    fun setCardIconSvgResource(svgId: Int) {
        payCardIcon?.setSvgSrc(svgId, context)
        updateCardIconSvgSize(
            PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_20dp),
            PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_20dp)
        )
    }

    fun setIconBitmap(bitmap: Bitmap) {
        payCardIcon?.setImageBitmap(bitmap)
        updateCardIconSvgSize(
            PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_20dp),
            PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_20dp)
        )
    }


    /**
     * Replaces the icon's layout params entirely, keeping it on the left, vertically centred and
     * 10dp from its right neighbour; the rules only take effect if the parent is a RelativeLayout.
     */
    fun updateCardIconSvgSize(width: Int, height: Int) {
        val lp = RelativeLayout.LayoutParams(width, height)
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        lp.rightMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_10dp)
        payCardIcon?.layoutParams = lp
    }

    /**
     * The text is assigned first and the posted block runs later, after layout, so measuredWidth
     * is the real width when decreaseFontSizeV2 reads it; if the view is null the width passed is
     * 0.
     */
    fun setCardTypeName(cardTypeName: CharSequence) {
        payCardTypeName?.post {
            Views.decreaseFontSizeV2(
                payCardTypeName,
                cardTypeName,
                1,
                payCardTypeName?.measuredWidth ?: 0,
                0
            )
        }
        payCardTypeName?.text = cardTypeName
    }

    /**
     * Showing the amount view is tied to setting its text; no method here hides it again.
     */
    fun setDisplayAmount(displayAmount: CharSequence) {
        takeSpendAmount?.visibility = View.VISIBLE
        takeSpendAmount?.text = displayAmount
    }

    fun setCardTypeColor(colorResid: Int) {
        payCardTypeName?.setTextColor(PayResourcesUtil.getColor(colorResid))
    }

    fun setCardTypeNameAlpha(alpha: Float) {
        payCardTypeName?.alpha = alpha
    }

    fun setDisplayAmountAlpha(alpha: Float) {
        takeSpendAmount?.alpha = alpha
    }

    /**
     * GONE removes the icon's space, so the card name moves left.
     */
    fun hideAuthIcon() {
        payCardIcon?.visibility = View.GONE
    }

    fun setPayCardIconAlpha(alpha: Float) {
        payCardIcon?.alpha = alpha
    }

    fun setDiscountTitle(discountTitle: CharSequence) {
        payDiscountTitleView?.text = discountTitle
    }

    fun clearDiscountTitleBG() {
        payDiscountTitleView?.background = null
    }

    /**
     * Besides the alpha, this also switches the title's text color to the pay_color_999999
     * resource.
     */
    fun setDiscountTitleAlpha(alpha: Float) {
        payDiscountTitleView?.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
        payDiscountTitleView?.alpha = alpha
    }

    fun setLabelTitle(labelTitle: CharSequence) {
        payLabel?.text = labelTitle
    }

    fun setLabelVisibility(visibility: Int) {
        payLabel?.visibility = visibility
    }

    fun setInfoLoadingViewVisibilty(visibility: Int) {
        payInfoLoadingView?.visibility = visibility
    }

    fun initInfoLoadingView() {
        payInfoLoadingView?.setResource(
            PayResourcesUtil.getColor(R.color.pay_color_ff6231),
            R.raw.pay_fast_discount_icon_info,
            PayResourcesUtil.getColor(R.color.pay_color_ee8011),
            R.raw.pay_business_icon_loading
        )
    }

    fun showInfoLoadingView() {
        payInfoLoadingView?.visibility = View.VISIBLE
    }

    /**
     * INVISIBLE rather than GONE keeps the loading view's space, so the row does not shift when it
     * appears.
     */
    fun hideInfoLoadingView() {
        //属于占位，默认待加载中
        payInfoLoadingView?.visibility = View.INVISIBLE
    }

    fun showTypeSelectView() {
        payTypeSelectView?.visibility = View.VISIBLE
    }

    /**
     * INVISIBLE keeps the selection icon's space reserved, so the row layout stays fixed whether
     * the icon shows or not.
     */
    fun hideTypeSelectView() {
        payTypeSelectView?.visibility = View.INVISIBLE
    }


    fun setRightSvgResource(svgId: Int) {
        payTypeSelectView?.setSvgSrc(svgId, context)
    }

    /**
     * setRightSvgColorRes takes a color resource id, while setRightSvgColor below takes a resolved
     * color value.
     */
    fun setRightSvgColorRes(colorID: Int) {
        payTypeSelectView?.setSvgPaintColor(PayResourcesUtil.getColor(colorID))
    }

    fun setRightSvgColor(color: Int) {
        payTypeSelectView?.setSvgPaintColor(color)
    }

    /**
     * Like updateCardIconSvgSize, this replaces the layout params, pinning the view to the
     * parent's right edge with no margin.
     */
    fun updateRightSvgSize(width: Int, height: Int) {
        val lp = RelativeLayout.LayoutParams(width, height)
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        payTypeSelectView?.layoutParams = lp
    }

    fun setPayInfoLoadingRes(normalColor: Int, normalResId: Int, loadingColor: Int, loadingResId: Int) {
        payInfoLoadingView?.setResource(
            normalColor,
            normalResId,
            loadingColor,
            loadingResId
        )
    }

    /**
     * The click goes to the discount title view, not to the loading view the name suggests.
     */
    fun setOnInfoViewClickListener(clickListener: View.OnClickListener) {
        payDiscountTitleView?.setOnClickListener(clickListener)
    }

    fun setLoadingListener(loadListener: PayInfoLoadingView.OnLoadingChangeListener) {
        payInfoLoadingView?.setOnLoadingChangeListener(loadListener)
    }

    fun setDiscountContainerVisibility(visibility: Int) {
        payDiscountContainer?.visibility = visibility
    }

    fun setItemClickListener(onClickListener: View.OnClickListener?) {
        payItemView?.setOnClickListener(onClickListener)
    }

    /**
     * The default is false, so a call with no argument disables the row.
     */
    fun setPayInfoViewEnable(enable: Boolean = false) {
        payItemView?.isEnabled = enable
    }

    fun showPayInfoLoading() {
        payInfoLoadingView?.startLoading()
    }

    fun stopPayInfoLoading() {
        payInfoLoadingView?.stopLoading()
    }

    /**
     * A null or empty list hides the discount area and leaves any existing PayDiscountView in
     * place for a later refresh.
     */
    fun refreshDiscounts(datas: List<PayDiscountView.DiscountItemViewModel>?) {
        if (datas.isNullOrEmpty()) {
            discountContainer?.visibility = View.GONE
            return
        }
        discountContainer?.visibility = View.VISIBLE
        // The first non-empty refresh clears whatever the container holds, then adds one
        // full-width PayDiscountView that later refreshes reuse.
        if (payDiscountView == null) {
            discountContainer?.removeAllViews()
            payDiscountView = PayDiscountView(context)
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            discountContainer?.addView(payDiscountView, lp)
        }
        payDiscountView?.refreshDiscounts(datas, clickDiscountListener)
    }

    /**
     * Has no effect until refreshDiscounts has created the discount view.
     */
    fun changeDiscountStatus(discount: PayDiscountView.DiscountItemViewModel) {
        payDiscountView?.changeDiscountStatus(discount)
    }

}
