/*
 * Builds a row of discount chips inside a FlexboxLayout for one pay type, using the discount data
 * held on a PayTypeModel. The constructor copies that data into fields, some of them inherited
 * from CouponTipBaseViewHolder, before anything is drawn. refreshDiscountView rebuilds the row:
 * available discounts first, then unavailable ones. Each chip is inflated by createDiscountView
 * and styled through refreshDiscountTip and then refreshDiscountInfo. The shared fields
 * mDiscountInformationModel and discountInfoList decide which chip is selected and which status
 * text an unavailable chip shows.
 */
package ctrip.android.pay.view.viewholder

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.flexbox.FlexboxLayout
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.R
import ctrip.android.pay.business.utils.PayCouponUtil
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.foundation.FoundationContextHolder

/**
 * mCouponTipParent receives every chip; when it is null, refreshDiscountView still inflates the
 * chips but adds none of them.
 */
class CouponTipViewHolder3(fragmentManager: FragmentManager?, mCacheBean: PaymentCacheBean?, private val mCouponTipParent: FlexboxLayout?, val payTypeModel: PayTypeModel) : CouponTipBaseViewHolder(fragmentManager, mCacheBean) {

    /**
     * Drawn first, each with isAvailable true, so they get the coloured style.
     */
    var mDiscountInfos: ArrayList<PayDiscountInfo>? = null
    /**
     * Drawn after the available ones, each with isAvailable false, so they get the gray style and
     * a status text.
     */
    var mNotAvailableDiscountInfos: ArrayList<PayDiscountInfo>? = null

    /**
     * addNoUseDiscountItem is called last, so it runs with the fields already taken from
     * payTypeModel.
     */
    init {
        mDiscountInformationModel = payTypeModel.discountInformationModel
        mDiscountInfos = payTypeModel.discountInformationModels
        discountInfoList = payTypeModel.discountInfoList
        mNotAvailableDiscountInfos = payTypeModel.notAvailableDiscounts
        addNoUseDiscountItem()
    }

    /**
     * 创建优惠item
     */
    private fun createDiscountView(discountInfo: PayDiscountInfo?, isLast: Boolean, isAvailable: Boolean): View? {
        var itemDiscountView: View? = null
        var tvCouponTip: TextView? = null
        var tvCouponTip2: TextView? = null
        var dividerView: View? = null
        var rightDiscountRoot: View? = null
        var imageMoreDiscount: SVGImageView? = null

        // Inflated without a parent, so the view has no layout params until refreshDiscountView
        // adds it with FlexboxLayout params.
        itemDiscountView = LayoutInflater.from(FoundationContextHolder.context).inflate(R.layout.payv2_discount_linear_root, null)
        tvCouponTip = Views.findViewById(itemDiscountView, R.id.payv2_tv_discount_desc) as TextView
        tvCouponTip2 = Views.findViewById(itemDiscountView, R.id.payv2_tv_discount_desc2) as TextView
        dividerView = Views.findViewById(itemDiscountView, R.id.payv2_discount_split_view) as View
        rightDiscountRoot = Views.findViewById(itemDiscountView, R.id.payv2_discount_right_root) as View
        imageMoreDiscount = Views.findViewById(itemDiscountView, R.id.payv2_image_more_discount) as SVGImageView
        // Only the last chip of each list shows the arrow, and only for payType 1 or 2; with three
        // available discounts, only index 2 gets it.
        if ((payTypeModel.payType == 2 || payTypeModel.payType == 1) && isLast) {
            imageMoreDiscount.visibility = View.VISIBLE
        }
        //刷新优惠
        refreshDiscountTip(discountInfo, tvCouponTip, tvCouponTip2, dividerView, rightDiscountRoot, imageMoreDiscount, itemDiscountView as? ViewGroup, isAvailable)
        // This holder is the click listener, set on the inner view with id
        // payv2_discount_linear_root.
        itemDiscountView?.findViewById<View>(R.id.payv2_discount_linear_root)?.setOnClickListener(this)
        return itemDiscountView
    }

    /**
     * 更新UI
     */
    fun refreshDiscountView() {
        // A null selection leaves the previous lastSelectDiscount in place.
        if (mDiscountInformationModel != null) payTypeModel.lastSelectDiscount = mDiscountInformationModel
        // An entry is marked selected when its discountKey equals the current selection's key.
        for (model in discountInfoList.orEmpty()) {
            model.isSelected = mDiscountInformationModel?.discountKey == model?.pDiscountInformationModel?.discountKey
        }
        // The row is cleared first, so calling this again does not duplicate chips.
        if ((mCouponTipParent?.childCount ?: 0) > 0) mCouponTipParent?.removeAllViews()
        mDiscountInfos?.forEachIndexed { index, item ->
            val discountView = createDiscountView(item, index == (mDiscountInfos?.size ?: 0) - 1, true)
            val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Each chip gets 2dp above and below and 6dp of space to its right.
            params.setMargins(0, ViewUtil.dp2px(2), ViewUtil.dp2px(6), ViewUtil.dp2px(2))
            mCouponTipParent?.addView(ViewUtil.recycleView(discountView), params)
        }

        mNotAvailableDiscountInfos?.forEachIndexed { index, item ->
            val discountView = createDiscountView(item, index == (mNotAvailableDiscountInfos?.size ?: 0) - 1, false)
            val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, ViewUtil.dp2px(2), ViewUtil.dp2px(6), ViewUtil.dp2px(2))
            mCouponTipParent?.addView(ViewUtil.recycleView(discountView), params)
        }
    }

    private fun refreshDiscountTip(discountInfo: PayDiscountInfo?, mCouponTipTv: TextView, mCouponTipTv2: TextView, dividerView: View, rightDiscountRoot: View, imageMoreDiscount: SVGImageView, discountContainer: ViewGroup?, isAvailable: Boolean): Boolean {
        // With nothing to show, the chip is hidden and false is returned; every other path returns
        // true.
        if (discountInfo == null && discountInfoList.isNullOrEmpty()) {
            if (null != discountContainer) discountContainer.visibility = View.GONE
            return false
        }
        if (null != discountContainer) discountContainer.visibility = View.VISIBLE

        // Runs only for unavailable chips; mCacheBean!! throws if the cache bean is null.
        if (!isAvailable) filterDiscount(discountInfoList, mDiscountInformationModel, mCacheBean!!)

        return refreshDiscountInfo(discountInfo, mCouponTipTv, mCouponTipTv2, dividerView, rightDiscountRoot, imageMoreDiscount, discountContainer, isAvailable)

    }

    private fun refreshDiscountInfo(discountInfoDetail: PayDiscountInfo?, mCouponTipTv: TextView, mCouponTipTv2: TextView, dividerView: View, rightDiscountRoot: View, imageMoreDiscount: SVGImageView, discountContainer: ViewGroup?, isAvailable: Boolean): Boolean {
        // Clears styling left from an earlier refresh before the new style is applied.
        resetColorSetting(mCouponTipTv, mCouponTipTv2, dividerView, rightDiscountRoot, discountContainer)
        if (discountInfoDetail != null && isAvailable) {
            val backColor = discountInfoDetail.couponBackExtendModel
            // The title text is set only when backgroudColoring returns false and the default
            // orange style is used instead.
            if (!PayCouponUtil.backgroudColoring(backColor, discountContainer, mCouponTipTv, mCouponTipTv2, dividerView, rightDiscountRoot)) {
                setDefaultColors(mCouponTipTv, mCouponTipTv2, discountContainer)
                refreshCouponTipTv(DiscountUtils.formatDiscountRule(discountInfoDetail.discountTitle.orEmpty()), PayResourcesUtil.getColor(R.color.pay_color_ff7701), mCouponTipTv)
            }
            imageMoreDiscount.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_FF7700))
            imageMoreDiscount.setSvgSrc(R.raw.pay_arraw_right, FoundationContextHolder.context)
        } else {
            mCouponTipTv.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
            imageMoreDiscount.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
            imageMoreDiscount.setSvgSrc(R.raw.pay_arraw_right, FoundationContextHolder.context)
            // Clears the backgrounds again but keeps the gray text colour set above; the gray
            // background is applied right after.
            resetColorSetting(mCouponTipTv, mCouponTipTv2, dividerView, rightDiscountRoot, discountContainer)
            discountContainer?.setBackground(PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_gray_shape))
            // Takes the first discountInfoList entry whose discountKey matches this discount and
            // whose statusDesc is not blank.
            val statusDesc = discountInfoList?.find { it.pDiscountInformationModel?.discountKey == discountInfoDetail?.discountKey && !it.statusDesc.isNullOrBlank() }?.statusDesc
            if (statusDesc.isNullOrBlank()) {
                // With no status text, payType 2 shows payTypeModel.rule; any other type shows a
                // fixed message that the card does not meet the discount's conditions.
                if (payTypeModel.payType == 2) {
                    mCouponTipTv.text = payTypeModel.rule
                } else {
                    mCouponTipTv.text = "该卡不满足优惠使用条件"
                }
            } else {
                mCouponTipTv.text = statusDesc
            }
            return true
        }
        return true
    }

    /**
     * Hides the divider and the second text; only the backgroudColoring path can show them again.
     */
    private fun resetColorSetting(mCouponTipTv: TextView, mCouponTipTv2: TextView, dividerView: View, rightDiscountRoot: View, discountContainer: ViewGroup?) {
        discountContainer?.setBackground(null)
        mCouponTipTv.setBackground(null)
        mCouponTipTv2.setBackground(null)
        rightDiscountRoot.setBackground(null)
        dividerView.visibility = View.GONE
        mCouponTipTv2.visibility = View.GONE
    }

    /**
     * Fallback style: orange text on the default rule background, and a white background behind
     * the second text.
     */
    private fun setDefaultColors(mCouponTipTv: TextView, mCouponTipTv2: TextView, discountContainer: ViewGroup?) {
        discountContainer?.setBackground(PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_shape))
        mCouponTipTv.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ff7701))
        mCouponTipTv2.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ff7701))
        mCouponTipTv2.setBackgroundColor(Color.WHITE)
    }

    /**
     * Makes the text visible, then sets its text and colour.
     */
    private fun refreshCouponTipTv(couponTipTvText: CharSequence, textColor: Int, couponTipTvContainer: TextView?) {
        couponTipTvContainer?.visibility = View.VISIBLE
        couponTipTvContainer?.text = couponTipTvText
        couponTipTvContainer?.setTextColor(textColor)
    }

}
