/*
 * Builds the row of discount chips for one payment type inside a FlexboxLayout, one chip per
 * discount. The init block copies the discount lists from the PayTypeModel into holder state.
 * refreshDiscountView then rebuilds the chips: available discounts first, then unavailable ones.
 * Each chip is inflated by createDiscountView and styled through refreshDiscountTip and
 * refreshDiscountInfo, with resetColorSetting clearing earlier styling before new colors are
 * applied. The holder itself is the click listener for every chip.
 */
package ctrip.android.payv2.view.viewholder

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.google.android.flexbox.FlexboxLayout

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.utils.PayCouponUtil
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.payv2.R
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.utils.DiscountUtils
import ctrip.android.payv2.view.viewmodel.PayDiscountItemModel
import ctrip.foundation.FoundationContextHolder

class CouponTipViewHolder3(
    fragmentManager: FragmentManager?,
    mCacheBean: PaymentCacheBean?,
    private val mCouponTipParent: FlexboxLayout?,
    val payTypeModel: PayTypeModel
) : CouponTipBaseViewHolder(fragmentManager, mCacheBean) {

    /**
     * Discounts rendered as available chips; null or empty means none are added.
     */
    var mDiscountInfos: ArrayList<PayDiscountInfo>? = null
    /**
     * Discounts rendered as gray, unavailable chips after the available ones.
     */
    var mNotAvailableDiscountInfos: ArrayList<PayDiscountInfo>? = null

    /**
     * The fields must be filled before addNoUseDiscountItem runs, since it is called last in this
     * block.
     */
    init {
        mDiscountInformationModel = payTypeModel.discountInformationModel
        mDiscountInfos = payTypeModel.discountInformationModels
        discountInfoList = payTypeModel.discountInfoList
        mNotAvailableDiscountInfos = payTypeModel.notAvailableDiscounts
        addNoUseDiscountItem()
    }

    /**
     * Inflates with a null parent, so the chip gets no layout params here; refreshDiscountView
     * supplies them when adding it.
     */
    private fun createDiscountView(discountInfo: PayDiscountInfo?, isLast: Boolean, isAvailable: Boolean): View? {
        val discountView = LayoutInflater.from(FoundationContextHolder.context).inflate(R.layout.payv2_discount_linear_root, null)
        val descTv = Views.findViewById(discountView, R.id.payv2_tv_discount_desc) as TextView
        val desc2Tv = Views.findViewById(discountView, R.id.payv2_tv_discount_desc2) as TextView
        val splitView = Views.findViewById(discountView, R.id.payv2_discount_split_view) as View
        val rightRoot = Views.findViewById(discountView, R.id.payv2_discount_right_root) as View
        val moreIcon = Views.findViewById(discountView, R.id.payv2_image_more_discount) as SVGImageView
        // The right arrow is made visible only on the last chip of a list and only when the pay
        // type is 1 or 2; otherwise it keeps the layout's own visibility.
        if ((payTypeModel.payType == 2
                || payTypeModel.payType == 1)
            && isLast
        ) {
            moreIcon.visibility = View.VISIBLE
        }
        refreshDiscountTip(
            discountInfo,
            descTv,
            desc2Tv,
            splitView,
            rightRoot,
            moreIcon,
            discountView as? ViewGroup,
            isAvailable
        )
        discountView?.findViewById<View>(R.id.payv2_discount_linear_root)?.setOnClickListener(this)

        return discountView
    }

    /**
     * Clears and rebuilds every chip, so calling it again replaces the row rather than appending
     * to it. It also records the current discount as the type's last selection and marks matching
     * entries in discountInfoList as selected by comparing discountKey.
     */
    fun refreshDiscountView() {
        if (mDiscountInformationModel != null) {
            payTypeModel.lastSelectDiscount = mDiscountInformationModel
        }
        discountInfoList?.forEach {
            it.isSelected = (mDiscountInformationModel?.discountKey == it?.pDiscountInformationModel?.discountKey)
        }
        if ((mCouponTipParent?.childCount ?: 0) > 0) {
            mCouponTipParent?.removeAllViews()
        }
        // isLast is true only for index size - 1, so a list of 3 flags index 2. Each list is
        // checked separately, so both the last available chip and the last unavailable chip can
        // show the arrow.
        mDiscountInfos?.forEachIndexed { index, discountInfo ->
            val discountView = createDiscountView(discountInfo, index == (mDiscountInfos?.size
                ?: 0) - 1, true)

            val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Margins are left 0, top 3dp, right 6dp and bottom 3dp, which spaces the chips
            // horizontally as they wrap.
            params.setMargins(0, ViewUtil.dp2px(3), ViewUtil.dp2px(6), ViewUtil.dp2px(3))
            mCouponTipParent?.addView(ViewUtil.recycleView(discountView), params)
        }
        // 未满足优惠
        mNotAvailableDiscountInfos?.forEachIndexed { index, discountInfo ->
            // 未满足优惠
            val discountView = createDiscountView(discountInfo, index == (mNotAvailableDiscountInfos?.size
                ?: 0) - 1, false)

            val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, ViewUtil.dp2px(3), ViewUtil.dp2px(6), ViewUtil.dp2px(3))
            mCouponTipParent?.addView(ViewUtil.recycleView(discountView), params)
        }
    }

    /**
     * Returns false and hides the chip only when discountInfo is null and discountInfoList is null
     * or empty; otherwise the chip is shown and styled.
     */
    private fun refreshDiscountTip(
        discountInfo: PayDiscountInfo?,
        mCouponTipTv: TextView,
        mCouponTipTv2: TextView,
        dividerView: View,
        rightDiscountRoot: View,
        imageMoreDiscount: SVGImageView,
        discountContainer: ViewGroup?,
        isAvailable: Boolean
    ): Boolean {
        if (discountInfo == null && (discountInfoList.isNullOrEmpty())) {
            discountContainer?.visibility = View.GONE
            return false
        } else {
            discountContainer?.visibility = View.VISIBLE
        }

        if (!isAvailable) {
            // mCacheBean must be non-null for unavailable chips, or the !! throws.
            filterDiscount(discountInfoList, mDiscountInformationModel, mCacheBean!!)
        }

        return refreshDiscountInfo(
            discountInfo,
            mCouponTipTv,
            mCouponTipTv2,
            dividerView,
            rightDiscountRoot,
            imageMoreDiscount,
            discountContainer,
            isAvailable
        )
    }

    /**
     * Both outcomes return true. Styling always starts from a reset so that a recycled view keeps
     * no earlier backgrounds.
     */
    private fun refreshDiscountInfo(
        discountInfo: PayDiscountInfo?,
        mCouponTipTv: TextView,
        mCouponTipTv2: TextView,
        dividerView: View,
        rightDiscountRoot: View,
        imageMoreDiscount: SVGImageView,
        discountContainer: ViewGroup?,
        isAvailable: Boolean
    ): Boolean {
        resetColorSetting(mCouponTipTv, mCouponTipTv2, dividerView, rightDiscountRoot, discountContainer)
        if (discountInfo == null || !isAvailable) {
            mCouponTipTv.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
            imageMoreDiscount.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
            imageMoreDiscount.setSvgSrc(R.raw.pay_arraw_right, FoundationContextHolder.context)

        } else {
            val couponBackExtendModel = discountInfo.couponBackExtendModel
            // If backgroudColoring reports that it styled the chip from couponBackExtendModel,
            // nothing else is done. Otherwise the default orange shape is used and the formatted
            // discountTitle is shown, with an empty title when it is null.
            if (PayCouponUtil.backgroudColoring(
                    couponBackExtendModel,
                    discountContainer,
                    mCouponTipTv,
                    mCouponTipTv2,
                    dividerView,
                    rightDiscountRoot
                )
            ) {
            } else {
                setDefaultColors(mCouponTipTv, mCouponTipTv2, discountContainer)
                refreshCouponTipTv(
                    DiscountUtils.formatDiscountRule(discountInfo.discountTitle
                        ?: ""), PayResourcesUtil.getColor(R.color.pay_color_ff7701), mCouponTipTv)
            }

            imageMoreDiscount.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_FF7700))
            imageMoreDiscount.setSvgSrc(R.raw.pay_arraw_right, FoundationContextHolder.context)
        }

        // For null or unavailable discounts the chip is reset a second time, which also hides the
        // divider and second text, and then given the gray background.
        return if (discountInfo == null || !isAvailable) {
            resetColorSetting(mCouponTipTv, mCouponTipTv2, dividerView, rightDiscountRoot, discountContainer)
            discountContainer?.setBackground(PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_gray_shape))

            // The text comes from the first discountInfoList entry whose key matches and whose
            // statusDesc is not blank. Without one, pay type 2 shows payTypeModel.rule and every
            // other type shows the fixed message.
            val statusDesc = discountInfoList?.firstOrNull {
                it.pDiscountInformationModel?.discountKey == discountInfo?.discountKey && it.statusDesc.isNullOrBlank().not()
            }?.statusDesc
            if (statusDesc.isNullOrBlank().not()) {
                mCouponTipTv.text = statusDesc
            } else {
                if (payTypeModel.payType == 2) {
                    mCouponTipTv.text = payTypeModel.rule
                } else {
                    mCouponTipTv.text = "该卡不满足优惠使用条件"
                }
            }

            true
        } else {
            true
        }
    }

    /**
     * Clears all backgrounds and hides the divider and second text view, leaving the chip as plain
     * text ready for either style.
     */
    private fun resetColorSetting(
        mCouponTipTv: TextView,
        mCouponTipTv2: TextView,
        dividerView: View,
        rightDiscountRoot: View,
        discountContainer: ViewGroup?
    ) {
        discountContainer?.background = null
        mCouponTipTv.background = null
        mCouponTipTv2.background = null
        rightDiscountRoot.background = null
        dividerView.visibility = View.GONE
        mCouponTipTv2.visibility = View.GONE
    }

    /**
     * Used only when custom coloring was not applied. It gives the second text a white background
     * under orange text.
     */
    private fun setDefaultColors(mCouponTipTv: TextView, mCouponTipTv2: TextView, discountContainer: ViewGroup?) {

        discountContainer?.background = PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_shape)
        mCouponTipTv.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ff7701))
        mCouponTipTv2.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ff7701))
        mCouponTipTv2.setBackgroundColor(Color.WHITE)

    }

    /**
     * Forces the text view visible, since other paths may have hidden it.
     */
    private fun refreshCouponTipTv(couponTipTvText: CharSequence, textColor: Int, mCouponTipTv: TextView?) {
        mCouponTipTv?.visibility = View.VISIBLE
        mCouponTipTv?.text = couponTipTvText
        mCouponTipTv?.setTextColor(textColor)
    }
}
