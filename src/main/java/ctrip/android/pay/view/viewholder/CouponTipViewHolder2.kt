/*
 * Binds the discount tip row of one payment method inside a LinearLayout, and refreshes the row's
 * text and colors. The constructor looks up the child views and shows the more-discount arrow for
 * pay types 1 and 2. It also takes the method's discount list, prepends the no-discount item,
 * reads the default discount and routes row clicks to the base class. refreshDiscountTip must then
 * be called to decide visibility and selection, and refreshDiscountInfo styles the row for a
 * chosen discount or for none. payTypeModel.lastSelectDiscount keeps the last chosen discount
 * across refreshes, so its unavailable reason can still be shown once none is chosen.
 */
package ctrip.android.pay.view.viewholder

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.R
import ctrip.android.pay.business.utils.PayCouponUtil
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.foundation.FoundationContextHolder

/**
 * 选中的优惠条目holder
 */
class CouponTipViewHolder2(
    fragmentManager: FragmentManager?,
    cacheBean: PaymentCacheBean?,
    private val mCouponTipParent: LinearLayout?,
    val payTypeModel: PayTypeModel
) : CouponTipBaseViewHolder(fragmentManager, cacheBean) {
    //展示的默认优惠券
    var mCouponTipTv: TextView = Views.findViewById(mCouponTipParent, R.id.payv2_tv_discount_desc) as TextView

    /**
     * Second text view; resetColorSetting hides it and setDefaultColors colors it without showing
     * it.
     */
    var mCouponTipTv2: TextView = Views.findViewById(mCouponTipParent, R.id.payv2_tv_discount_desc2) as TextView

    /**
     * Divider between the text parts; hidden on every reset.
     */
    var dividerView: View = Views.findViewById(mCouponTipParent, R.id.payv2_discount_split_view) as View

    var rightDiscountRoot: View = Views.findViewById(mCouponTipParent, R.id.payv2_discount_right_root) as View

    var imageMoreDiscount: SVGImageView =
        Views.findViewById(mCouponTipParent, R.id.payv2_image_more_discount) as SVGImageView

    init {
        if (payTypeModel.payType == 2 || payTypeModel.payType == 1) {
            imageMoreDiscount.visibility = View.VISIBLE
        }

        // The no-discount item is prepended before the default discount is read;
        // addNoUseDiscountItem looks only at the list, so this order has no effect on it.
        discountInfoList = payTypeModel.discountInfoList
        addNoUseDiscountItem()
        mDiscountInformationModel = payTypeModel.discountInformationModel
        // Clicks on the row go to the inherited onClick, which opens the half-screen list.
        mCouponTipParent?.findViewById<LinearLayout>(R.id.payv2_discount_linear_root)?.setOnClickListener(this)
    }


    fun refreshDiscountTip(): Boolean {

        if (this.mDiscountInformationModel != null) {
            // Only a non-null discount is remembered, so after the selection is cleared the
            // previous one stays in lastSelectDiscount for the unavailable-reason lookup in
            // refreshDiscountInfo.
            payTypeModel.lastSelectDiscount = this.mDiscountInformationModel
        }

        // The row is hidden only when there is neither a default discount nor any list item; the
        // method returns false in that case and true otherwise.
        if (this.mDiscountInformationModel == null && (discountInfoList == null || discountInfoList!!.isEmpty())) {
            mCouponTipParent?.visibility = View.GONE
            return false
        }

        // 显示使用的优惠券
        mCouponTipParent?.visibility = View.VISIBLE

        // 优惠券 实体变化
        discountInfoList?.forEach {
            val originalPrice = mDiscountInformationModel?.discountKey
            val newKey = it?.pDiscountInformationModel?.discountKey
            // Same key match as filterDiscount; when a discount is chosen this is the only
            // selection pass, since filterDiscount runs only when none is chosen.
            val isSelect = originalPrice.equals(newKey)
            it.isSelected = isSelect
        }

        if (mDiscountInformationModel == null) {
            // Needs a non-null cache bean here; the return value is ignored, and what matters are
            // the availability flags and status texts written onto the items.
            filterDiscount(discountInfoList, mDiscountInformationModel, mCacheBean!!)
        }

        refreshDiscountInfo()
        return true
    }


    private fun refreshDiscountInfo(): Boolean {
        // Clears backgrounds and hides the divider and second text first, so styles from a
        // previous refresh do not remain; the method always returns true.
        resetColorSetting()
        if (mDiscountInformationModel != null) {
            val couponBackExtendModel = mDiscountInformationModel?.couponBackExtendModel
            val setUpBackground = PayCouponUtil.backgroudColoring(
                couponBackExtendModel,
                mCouponTipParent,
                mCouponTipTv,
                mCouponTipTv2,
                dividerView,
                rightDiscountRoot
            )
            // When PayCouponUtil reports that it did not style the row, falls back to the default
            // orange background and the formatted discount title; a null title is formatted as an
            // empty string.
            if (!setUpBackground) {
                setDefaultColors()
                refreshCouponTipTv(
                    DiscountUtils.formatDiscountRule(mDiscountInformationModel?.discountTitle ?: ""),
                    PayResourcesUtil.getColor(R.color.pay_color_ff7701)
                )
            }
            imageMoreDiscount.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_FF7700))
            imageMoreDiscount.setSvgSrc(R.raw.pay_arraw_right, FoundationContextHolder.context)
        } else {
            mCouponTipTv.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
            imageMoreDiscount.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
            imageMoreDiscount.setSvgSrc(R.raw.pay_arraw_right, FoundationContextHolder.context)
            resetColorSetting()
            mCouponTipParent?.setBackground(PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_gray_shape))
            // 如果有不可用券，则显示不可用券提示
            val unUseDiscountTip = discountInfoList?.firstOrNull {
                payTypeModel.lastSelectDiscount?.equals(it.pDiscountInformationModel) == true && !it.statusDesc.isNullOrBlank()
            }?.statusDesc

            if (unUseDiscountTip.isNullOrBlank()) {
                // 显示默认 不使用文案
                if (payTypeModel.payType == 2) {
                    mCouponTipTv.text = payTypeModel.rule
                } else {
                    mCouponTipTv.text = "该卡不满足优惠使用条件"
                }
            } else {
                mCouponTipTv.text = unUseDiscountTip
            }
        }
        return true
    }

    /**
     * Undoes all styling that PayCouponUtil or setDefaultColors may apply, but leaves text colors
     * as they are.
     */
    private fun resetColorSetting() {
        mCouponTipParent?.setBackground(null)
        mCouponTipTv.setBackground(null)
        mCouponTipTv2.setBackground(null)
        rightDiscountRoot.background = null
        dividerView.visibility = View.GONE
        mCouponTipTv2.visibility = View.GONE
    }


    /**
     * Fallback styling: orange text on both views and a white background behind the second one.
     */
    private fun setDefaultColors() {
        mCouponTipParent?.setBackground(PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_shape))
        mCouponTipTv.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ff7701))
        mCouponTipTv2.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ff7701))
        mCouponTipTv2.setBackgroundColor(Color.WHITE)
    }


    /**
     * Makes the main text visible again, because PayCouponUtil styling may have changed it.
     */
    private fun refreshCouponTipTv(couponTipTvText: CharSequence?, textColor: Int) {
        mCouponTipTv.visibility = View.VISIBLE
        mCouponTipTv.text = couponTipTvText
        mCouponTipTv.setTextColor(textColor)
    }

}
