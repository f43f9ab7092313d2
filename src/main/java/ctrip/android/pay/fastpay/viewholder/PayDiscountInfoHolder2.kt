/*
 * Builds a bind-card row on a PayTypeInfoView that can also show a discount title. renderView sets
 * a fixed layout: loading hidden, a 16dp right icon, the bind-card icon in a muted color and the
 * bind-card text. Callers then add discount text, click listeners and the loading state as they
 * need them.
 */
package ctrip.android.pay.fastpay.viewholder

import android.content.Context
import android.view.View
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.widget.PayTypeInfoView
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil

class PayDiscountInfoHolder2(val context: Context) {


    private var payTypeInfoView: PayTypeInfoView? = null

    init {
        payTypeInfoView = createView()
    }

    private fun createView(): PayTypeInfoView {
        return PayTypeInfoView(context)
    }


    /**
     * The steps follow the add-card row, but with a different right icon and left icon color.
     */
    fun renderView() {
        setInfoLoadingViewVisibilty(View.GONE)
        updateRightIconSize()
        showTypeSelectView()
        // 设置右侧箭头icon
        setRightIcon(R.raw.pay_addbank_card)
        setRightIconColor(R.color.pay_color_cccccc)
        // 设置左侧icon与icon颜色
        setAddCardIcon(R.raw.pay_bind_card)
        setAddCardIconColor(R.color.pay_color_a6bbd5)
        // 设置左侧文案
        setAddCardName(PayResourcesUtil.getString(R.string.pay_fast_pay_bind_card))
    }

    // =================================  setter  =================================

    private fun setAddCardIcon(svgId: Int) {
        payTypeInfoView?.setCardIconSvgResource(svgId)
    }

    private fun setAddCardIconColor(i: Int) {
        payTypeInfoView?.setCardIconColorId(i)
    }

    private fun updateRightIconSize() {
        payTypeInfoView?.updateRightSvgSize(ViewUtil.dp2px(16f), ViewUtil.dp2px(16f))
    }

    private fun setRightIcon(svgId: Int) {
        payTypeInfoView?.setRightSvgResource(svgId)
    }

    private fun setRightIconColor(i: Int) {
        payTypeInfoView?.setRightSvgColorRes(i)
    }

    private fun setAddCardName(addCardName: CharSequence?) {
        // A null name is skipped, so the view keeps whatever text it had.
        if (addCardName != null) {
            payTypeInfoView?.setCardTypeName(addCardName)
        }
    }

    fun setDiscountContent(content: CharSequence?) {
        // Null or blank content changes nothing. The container is not hidden here, so a discount
        // shown earlier stays visible.
        if (!content.isNullOrBlank()) {
            payTypeInfoView?.setDiscountTitle(content)
            payTypeInfoView?.setDiscountContainerVisibility(View.VISIBLE)
        }
    }

    /**
     * Attaches to the whole item. setOnInfoViewClickListener below attaches to the info view
     * instead.
     */
    fun setDiscountInfoViewClickListener(listener: View.OnClickListener?) {
        payTypeInfoView?.setItemClickListener(listener)
    }

    fun setOnInfoViewClickListener(clickListener: View.OnClickListener) {
        payTypeInfoView?.setOnInfoViewClickListener(clickListener)
    }

    // =================================  setter  =================================

    /**
     * 获取view
     */
    fun getView(): View? {
        return payTypeInfoView?.getView()
    }

    fun setInfoLoadingViewVisibilty(visibility: Int) {
        payTypeInfoView?.setInfoLoadingViewVisibilty(visibility)
    }

    fun showTypeSelectView() {
        payTypeInfoView?.showTypeSelectView()
    }

    /**
     * Meant to be paired with stopPayInfoLoding, which ends the same loading state on the view.
     */
    fun showPayInfoLoading() {
        payTypeInfoView?.showPayInfoLoading()
    }

    fun stopPayInfoLoding() {
        payTypeInfoView?.stopPayInfoLoading()
    }

    fun setItemUnUseStyle() {
        // The unused style only clears the discount title background and leaves the text in place.
        payTypeInfoView?.clearDiscountTitleBG()
    }

}
