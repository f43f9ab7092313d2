/*
 * Builds a discount-info row from an inflated layout and exposes setters for its card icon,
 * content text, click handlers and loading indicator. It is a plain helper rather than a View:
 * init inflates the layout once with no parent, so callers must attach getView() themselves. Every
 * setter uses safe calls, so an id missing from the layout turns it into a no-op instead of a
 * crash.
 */
package ctrip.android.pay.fastpay.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.view.PayInfoLoadingView

/**
 * 优惠信息视图
 */
class PayDiscountInfoView(val context: Context) {

    private var payDiscountIcon: SVGImageView? = null

    private var payDiscountContent: TextView? = null

    private var payDiscountInfoView: View? = null

    private var payInfoLoadingView: PayInfoLoadingView? = null

    private var payInfoLoadingViewWrapper: View? = null

    /**
     * Inflation runs before initView so the child lookups have a tree to search. With a null
     * parent, the root's layout_ attributes are not applied, and the view gets its layout params
     * only when it is added to a container.
     */
    init {
        this.payDiscountInfoView = LayoutInflater.from(context).inflate(getLayoutResId(), null)
        initView(payDiscountInfoView)
    }

    /**
     * 初始化
     * @param itemView item视图
     */
    private fun initView(itemView: View?) {
        this.payDiscountIcon = itemView?.findViewById<SVGImageView?>(R.id.pay_discount_cardicon)
        this.payDiscountContent = itemView?.findViewById<TextView?>(R.id.pay_discount_content)
        this.payInfoLoadingView = itemView?.findViewById(R.id.pay_discount_info_view)
        // Sets default resources: one color and icon for the idle state and another pair for
        // loading; setPayInfoLoadingRes replaces them later.
        payInfoLoadingView?.setResource(
            PayResourcesUtil.getColor(R.color.pay_color_cccccc),
            R.raw.pay_fast_discount_icon_info,
            PayResourcesUtil.getColor(R.color.pay_color_ee8011),
            R.raw.pay_business_icon_loading)
        // The wrapper around the loading view is the click target for setOnInfoViewClickListener,
        // separate from the whole-row target used by setDiscountInfoViewClickListener.
        this.payInfoLoadingViewWrapper = itemView?.findViewById(R.id.pay_discount_info_wrapper)
    }

    /**
     * 获取布局id
     */
    private fun getLayoutResId(): Int {
        return R.layout.pay_discount_info_layout
    }

    fun renderView() {

    }

    fun setCardIconImageResource(resourceId: Int) {
        payDiscountIcon?.setImageResource(resourceId)
    }

    fun setCardIconColorId(colorID: Int) {
        // Takes a color resource id and resolves it here, unlike setPayInfoLoadingRes, whose
        // colors must already be resolved values.
        payDiscountIcon?.setSvgPaintColor(PayResourcesUtil.getColor(colorID))
    }

    fun setCardIconSvgResource(svgId: Int) {
        // The SVG source is loaded with the context this helper was created with.
        payDiscountIcon?.setSvgSrc(svgId, context)
    }

    fun getPayCardIcon(): SVGImageView? {
        return payDiscountIcon
    }

    fun setDiscountContent(content: String){
        payDiscountContent?.text = content
    }

    fun setOnInfoViewClickListener(clickListener: View.OnClickListener) {
        payInfoLoadingViewWrapper?.setOnClickListener(clickListener)
    }

    fun setPayInfoLoadingRes(normalColor: Int, normalResId: Int, loadingColor: Int, loadingResId: Int) {
        payInfoLoadingView?.setResource(normalColor, normalResId, loadingColor, loadingResId)
    }

    fun getView(): View? {
        return payDiscountInfoView
    }

    fun setDiscountInfoViewClickListener(clickListener: View.OnClickListener?){
        payDiscountInfoView?.setOnClickListener(clickListener)
    }

    fun setOnLoadingChangeListener(loadingChangeListener: PayInfoLoadingView.OnLoadingChangeListener?) {
        payInfoLoadingView?.setOnLoadingChangeListener(loadingChangeListener)
    }

    fun showPayInfoLoading() {
        payInfoLoadingView?.startLoading()
    }

    fun stopPayInfoLoading() {
        payInfoLoadingView?.stopLoading()
    }
}
