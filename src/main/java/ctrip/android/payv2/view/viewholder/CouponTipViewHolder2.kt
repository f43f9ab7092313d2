/*
 * Binds the discount tip row of one payment type. The constructor looks up the row's child views,
 * loads the type's discount list and current discount from PayTypeModel, adds the opt-out entry
 * and makes the row open the base class picker. refreshDiscountTip decides whether the row is
 * shown, marks the selected item and then calls refreshDiscountInfo. That method first clears
 * styles with resetColorSetting, then applies coupon or default coloring for a selected discount,
 * or a gray style with an explanatory text when none is selected.
 */
package ctrip.android.payv2.view.viewholder

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.utils.PayCouponUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.payv2.R
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.utils.DiscountUtils
import ctrip.foundation.FoundationContextHolder

class CouponTipViewHolder2(
        fragmentManager: FragmentManager?,
        cacheBean: PaymentCacheBean?,
        private val mCouponTipParent: LinearLayout?,
        val payTypeModel: PayTypeModel
) : CouponTipBaseViewHolder(fragmentManager, cacheBean) {
    /**
     * Child views are looked up once from mCouponTipParent and cast to non-null types.
     */
    var mCouponTipTv: TextView = Views.findViewById(mCouponTipParent, R.id.payv2_tv_discount_desc) as TextView
    var mCouponTipTv2: TextView = Views.findViewById(mCouponTipParent, R.id.payv2_tv_discount_desc2) as TextView
    var dividerView: View = Views.findViewById(mCouponTipParent, R.id.payv2_discount_split_view) as View
    var rightDiscountRoot: View = Views.findViewById(mCouponTipParent, R.id.payv2_discount_right_root) as View
    var imageMoreDiscount: SVGImageView = Views.findViewById(mCouponTipParent, R.id.payv2_image_more_discount) as SVGImageView

    init {
        // The arrow is made visible only for pay types 1 and 2; for other types its layout
        // visibility is left as it is.
        if (payTypeModel.payType == 2 || payTypeModel.payType == 1) {
            imageMoreDiscount.visibility = View.VISIBLE
        }
        discountInfoList = payTypeModel.discountInfoList
        // Must run after discountInfoList is assigned, because it inserts at index 0 of that same
        // list object, which payTypeModel also holds.
        addNoUseDiscountItem()
        mDiscountInformationModel = payTypeModel.discountInformationModel
        mCouponTipParent?.findViewById<LinearLayout>(R.id.payv2_discount_linear_root)?.setOnClickListener(this)
    }

    /**
     * Hides the row and returns false when there is neither a current discount nor any item;
     * otherwise shows the row and returns true. A non-null current discount is remembered in
     * payTypeModel.lastSelectDiscount, which refreshDiscountInfo later uses to find an explanation
     * when nothing is selected.
     */
    fun refreshDiscountTip(): Boolean {
        if (mDiscountInformationModel != null) {
            payTypeModel.lastSelectDiscount = mDiscountInformationModel
        }
        if (mDiscountInformationModel == null && discountInfoList.isNullOrEmpty()) {
            mCouponTipParent?.visibility = View.GONE
            return false
        }
        mCouponTipParent?.visibility = View.VISIBLE

        discountInfoList?.forEach {
            val key = mDiscountInformationModel?.discountKey
            val modelKey = it?.pDiscountInformationModel?.discountKey
            it.isSelected = key == modelKey
        }

        // Availability is recomputed only when no discount is selected, and the boolean result is
        // not used here; mCacheBean must be non-null on this path.
        if (mDiscountInformationModel == null) {
            filterDiscount(discountInfoList, mDiscountInformationModel, mCacheBean!!)
        }

        refreshDiscountInfo()
        return true
    }

    private fun refreshDiscountInfo(): Boolean {
        resetColorSetting()
        // Coupon-specific coloring from PayCouponUtil takes precedence. When it returns false, the
        // default orange style is applied and the formatted discount title is shown, or empty text
        // if the title is null.
        mDiscountInformationModel?.let { mDiscountInformationModel ->
            if (!PayCouponUtil.backgroudColoring(mDiscountInformationModel.couponBackExtendModel, mCouponTipParent, mCouponTipTv, mCouponTipTv2, dividerView, rightDiscountRoot)) {
                setDefaultColors()
                refreshCouponTipTv(DiscountUtils.formatDiscountRule(mDiscountInformationModel.discountTitle
                        ?: ""), PayResourcesUtil.getColor(R.color.pay_color_ff7701))
            }
        }

        if (mDiscountInformationModel != null) {
            // 已选中优惠
            imageMoreDiscount.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_FF7700))
            imageMoreDiscount.setSvgSrc(R.raw.pay_arraw_right, FoundationContextHolder.context)
        } else {
            // 未选中优惠
            mCouponTipTv.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
            imageMoreDiscount.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
            imageMoreDiscount.setSvgSrc(R.raw.pay_arraw_right, FoundationContextHolder.context)

            // Called after the text color is set, so backgrounds are cleared again before the gray
            // background is applied; resetColorSetting never changes text colors.
            resetColorSetting()
            mCouponTipParent?.setBackground(PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_gray_shape))

            // Finds the item equal to the last remembered discount that carries a status
            // description, as filterDiscount sets for items below their minimum amount.
            val selectedInfo = discountInfoList?.firstOrNull {
                payTypeModel.lastSelectDiscount != null
                        && payTypeModel.lastSelectDiscount == it.pDiscountInformationModel
                        && !it.statusDesc.isNullOrBlank()
            }

            // With no such description, pay type 2 shows payTypeModel.rule and every other type
            // shows a fixed message.
            if (selectedInfo?.statusDesc.isNullOrBlank()) {
                if (payTypeModel.payType == 2) {
                    mCouponTipTv.text = payTypeModel.rule
                } else {
                    mCouponTipTv.text = "该卡不满足优惠使用条件"
                }

            } else {
                val discountDesc = selectedInfo?.statusDesc
                mCouponTipTv.text = if (discountDesc.isNullOrBlank()) null else selectedInfo?.statusDesc
            }
        }

        return true
    }

    /**
     * Clears backgrounds on the row, both texts and the right area, and hides the divider and the
     * second text, so each refresh starts from the same state.
     */
    private fun resetColorSetting() {
        mCouponTipParent?.setBackground(null)
        mCouponTipTv.setBackground(null)
        mCouponTipTv2.setBackground(null)
        rightDiscountRoot.setBackground(null)

        dividerView.visibility = View.GONE
        mCouponTipTv2.visibility = View.GONE
    }

    /**
     * Orange text for both labels on the pay_rule_back_shape background, with a white background
     * behind the second text.
     */
    private fun setDefaultColors() {
        mCouponTipParent?.setBackground(PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_shape))
        mCouponTipTv.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ff7701))
        mCouponTipTv2.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ff7701))
        mCouponTipTv2.setBackgroundColor(Color.WHITE)
    }

    private fun refreshCouponTipTv(couponTipTvText: CharSequence, textColor: Int) {
        mCouponTipTv?.visibility = View.VISIBLE
        mCouponTipTv?.text = couponTipTvText
        mCouponTipTv?.setTextColor(textColor)
    }
}
