/*
 * Shows the discount tip for one payment type in a text view. The constructor copies the type's
 * discount list and selected discount into the base coupon holder. refreshDiscountTip writes the
 * selection back onto the payment type and hides the tip when there is nothing to show. Otherwise
 * it renders either the selected discount's title in highlight style or a status message taken
 * from the list.
 */
package ctrip.android.pay.front.viewholder

import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.viewholder.CouponTipBaseViewHolder
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel

class FrontCouponTipViewHolder(
    fragmentManager: FragmentManager?,
    mCacheBean: PaymentCacheBean?,
    private val mCouponTipTv: TextView?,
    val payTypeModel: PayTypeModel?,
) : CouponTipBaseViewHolder(fragmentManager, mCacheBean) {

    init {
        // addNoUseDiscountItem is called only after discountInfoList has been assigned from
        // payTypeModel.
        this.discountInfoList = payTypeModel?.discountInfoList
        addNoUseDiscountItem()
        mDiscountInformationModel = payTypeModel?.discountInformationModel
    }

    fun refreshDiscountTip(): Boolean {
        if (mDiscountInformationModel != null) {
            payTypeModel?.apply {
                lastSelectDiscount = mDiscountInformationModel
            }
        }
        // Example: no selected discount with a null or empty list hides the tip and returns false;
        // a non-empty list with no selection keeps the tip visible.
        if (mDiscountInformationModel == null && (discountInfoList == null || discountInfoList!!.isEmpty())) {
            mCouponTipTv?.visibility = View.GONE
            return false
        }
        mCouponTipTv?.visibility = View.VISIBLE
        if (mDiscountInformationModel == null) {
            // mCacheBean!! throws if the cache bean is null on this path.
            filterDiscount(discountInfoList, mDiscountInformationModel, mCacheBean!!)
        }
        refreshDiscountInfo()
        return true
    }

    private fun refreshDiscountInfo(): Boolean {
        resetColorSetting()
        // A selected discount shows its formatted title in orange on the rule background; a null
        // title is formatted as an empty string.
        if (mDiscountInformationModel != null) {
            val couponTip = DiscountUtils.formatDiscountRule(
                mDiscountInformationModel?.discountTitle ?: ""
            )
            refreshCouponTipTv(couponTip, PayResourcesUtil.getColor(R.color.pay_color_ff7700))
            return true
        }
        // No selection: grey text with the background cleared.
        mCouponTipTv?.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
        resetColorSetting()
        var selectDiscountItemModel: PayDiscountItemModel? = null
        if (discountInfoList != null) {
            // Takes the first item whose discount model equals the payment type's last selection
            // and has a non-blank status; if lastSelectDiscount is null, no item matches and the
            // fallback text is shown.
            for (discountItemModel in discountInfoList!!) {
                val enable = payTypeModel?.lastSelectDiscount?.equals(
                    discountItemModel.pDiscountInformationModel
                ) == true
                if (enable && !discountItemModel.statusDesc.isNullOrBlank()) {
                    selectDiscountItemModel = discountItemModel
                    break
                }
            }
        }

        // Falls back to a fixed message when no matching item has a status description.
        if (!selectDiscountItemModel?.statusDesc.isNullOrBlank()) {
            mCouponTipTv?.text = selectDiscountItemModel?.statusDesc
        } else {
            mCouponTipTv?.text = "该卡不满足优惠使用条件"
        }
        return true
    }

    private fun resetColorSetting() {
        mCouponTipTv?.background = null
    }

    private fun setDefaultColors() {
        mCouponTipTv?.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ff7700))
    }

    private fun refreshCouponTipTv(couponTipTvText: CharSequence?, textColor: Int) {
        mCouponTipTv?.visibility = View.VISIBLE
        mCouponTipTv?.text = couponTipTvText
        mCouponTipTv?.setTextColor(textColor)
        mCouponTipTv?.background =
            PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_shape)
    }
}
