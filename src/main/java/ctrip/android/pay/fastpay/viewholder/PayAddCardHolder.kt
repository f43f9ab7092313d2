/*
 * Builds the "add card" row on a PayTypeInfoView and can show card discounts inside it. renderView
 * fills in the icons and text. payAddCardDiscount builds discount items through a new
 * FastPayCardDiscountPresenter and binds them. Taps on those items go through clickDiscount, which
 * forwards only enabled items to clickDiscountListener.
 */
package ctrip.android.pay.fastpay.viewholder

import android.content.Context
import android.view.View
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.presenter.FastPayCardDiscountPresenter
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.widget.PayDiscountView
import ctrip.android.pay.fastpay.widget.PayTypeInfoView
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil

class PayAddCardHolder(val context: Context) {

    private var payAddCardView: PayTypeInfoView? = null

    /**
     * Receives the discount of an enabled item that was tapped. It is called only through
     * clickDiscount.
     */
    var clickDiscountListener: ((PDiscountInformationModel?) -> Unit)? = null

    init {
        // The view is created when the holder is built, so getView and the setters work from the
        // start.
        payAddCardView = createView()
    }

    private fun createView(): PayTypeInfoView {
        return PayTypeInfoView(context)
    }


    /**
     * Hides the loading view, sets the right icon to 16dp square, and shows the type-select view
     * before it applies the icons and text.
     */
    fun renderView() {
        setInfoLoadingViewVisibilty(View.GONE)
        updateRightIconSize()
        showTypeSelectView()
        // 设置右侧箭头icon
        setRightIcon(R.raw.pay_thirdpay_right_image)
        setRightIconColor(R.color.pay_color_cccccc)
        // 设置左侧icon与icon颜色
        setAddCardIcon(R.raw.pay_bind_card)
        setAddCardIconColor(R.color.pay_color_0086f6)
        // 设置左侧文案
        setAddCardName(PayResourcesUtil.getString(R.string.pay_fast_pay_bind_card))
    }

    // =================================  setter  =================================

    private fun setAddCardIcon(svgId: Int) {
        payAddCardView?.setCardIconSvgResource(svgId)
    }

    private fun setAddCardIconColor(i: Int) {
        payAddCardView?.setCardIconColorId(i)
    }

    private fun updateRightIconSize() {
        payAddCardView?.updateRightSvgSize(ViewUtil.dp2px(16f), ViewUtil.dp2px(16f))
    }

    private fun setRightIcon(svgId: Int) {
        payAddCardView?.setRightSvgResource(svgId)
    }

    private fun setRightIconColor(i: Int) {
        payAddCardView?.setRightSvgColorRes(i)
    }

    private fun setAddCardName(addCardName: CharSequence?) {
        // A null name is skipped, so any text already set stays.
        if (addCardName != null) {
            payAddCardView?.setCardTypeName(addCardName)
        }
    }

    fun setItemClickListener(onClickListener: View.OnClickListener?) {
        payAddCardView?.setItemClickListener(onClickListener)
    }
    // =================================  setter  =================================

    /**
     * 获取view
     */
    fun getView(): View? {
        return payAddCardView?.getView()
    }

    fun setInfoLoadingViewVisibilty(visibility: Int) {
        payAddCardView?.setInfoLoadingViewVisibilty(visibility)
    }

    fun showTypeSelectView() {
        payAddCardView?.showTypeSelectView()
    }

    fun refreshDiscounts(
        datas: List<PayDiscountView.DiscountItemViewModel>?,
        listener: ((PayDiscountView.DiscountItemViewModel) -> Unit)?
    ) {
        // The listener is set before the refresh, so items rebuilt by refreshDiscounts already
        // have it.
        payAddCardView?.clickDiscountListener = listener
        payAddCardView?.refreshDiscounts(datas)
    }

    fun payAddCardDiscount(mCacheBean: FastPayCacheBean?) {
        val presenter = getFastPayCardDiscountPresenter(mCacheBean)
        // Only the first view model's discount list is used. A null presenter result gives null
        // data.
        val datas = presenter?.buildCardDiscountViewModels()?.get(0)?.discountInfos
        // Passing clickDiscount, not the outer listener, means disabled items are filtered out.
        refreshDiscounts(datas, this::clickDiscount)
    }

    fun getDiscountList(mCacheBean: FastPayCacheBean?): List<PayDiscountView.DiscountItemViewModel>? {
        val presenter = getFastPayCardDiscountPresenter(mCacheBean)
        // Builds the same list as payAddCardDiscount but does not bind it to the view.
        var discountInfoList =
            presenter?.buildCardDiscountViewModels()?.get(0)?.discountInfos
        return discountInfoList
    }

    private fun clickDiscount(itemModel: PayDiscountView.DiscountItemViewModel?) {
        if (itemModel == null) {
            return
        }
        // Taps on disabled items are ignored without a sound.
        if (itemModel.isEnable) {
            clickDiscountListener?.invoke(itemModel.discount)
        }
    }

    fun getFastPayCardDiscountPresenter(mCacheBean: FastPayCacheBean?): FastPayCardDiscountPresenter {
        // A new presenter is built on each call, so nothing is cached between calls.
        return FastPayCardDiscountPresenter(mCacheBean)
    }
}
