/*
 * Decides how coupon discounts take part in amount calculation and applies server-supplied coupon
 * tag styling to views. parseCouponBackExtend turns a JSON string into a CouponBackExtendModel and
 * accepts it only when its colors and tags pass validation. backgroudColoring then fills up to two
 * tag text views from that model, with refreshCouponTipTvs and getBackgroundDrawable setting each
 * tag's text, color and background. The type checks classify a discount by its discountType and
 * methodId pair.
 */
package ctrip.android.pay.business.utils

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.server.model.CouponBackExtendModel
import ctrip.android.pay.foundation.server.model.CouponbackTagModel
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil

object PayCouponUtil {
    fun isNotNeedCalculate(discountModel: PDiscountInformationModel?): Boolean {
        if (discountModel == null) {
            // A null discount counts as not needing calculation.
            return true
        }
        // Only the pair discountType 4 with methodId 2 is display-only. Type 1 with methodId 2
        // returns false here, although isCustomerDiscount treats it as custom.
        return if (discountModel.discountType == 4 && discountModel.methodId == 2) {
            // 自定义用券类型，只是为了展示，不参与减法
            true
        } else false
    }

    fun isCustomerDiscount(discountModel: PDiscountInformationModel?): Boolean {
        if (discountModel == null) {
            return false
        }
        return if ((discountModel.discountType == 4 || discountModel.discountType == 1) && discountModel.methodId == 2) {
            // 自定义用券类型
            true
        } else false
    }

    fun isCouponCanUsed(discountModel: PDiscountInformationModel?, amount: Long): Boolean {
        // Elvis binds tighter than <=, so this reads as (availableMinAmount ?: 0) <= amount, and a
        // null model or null minimum means no threshold. With minimum 5000, amount 4999 gives
        // false and 5000 gives true.
        return discountModel?.availableMinAmount ?: 0L <= amount
    }

    fun parseCouponBackExtend(couponBackExtend: String?, action: (result: Boolean, model: CouponBackExtendModel?) -> Unit) {
        // A null or blank string reports failure without parsing.
        if (!couponBackExtend.isNullOrBlank()) {
            try {
                val couponBackExtendModel = JSON.parseObject(couponBackExtend,
                        CouponBackExtendModel::class.java)
                // All three style colors must parse; if any one fails, the tags are not checked
                // and the result is failure.
                var isColorVaild = ViewUtil.parseColor(couponBackExtendModel.icoColor) != null
                        && ViewUtil.parseColor(couponBackExtendModel.backgroundColorStart) != null
                        && ViewUtil.parseColor(couponBackExtendModel.backgroundColorEnd) != null
                if (isColorVaild) {
                    // At least one tag is required. An empty or null list fails, and so does any
                    // tag that is null, has empty content, or has an unparseable font color.
                    isColorVaild = if (!couponBackExtendModel.backTagList.isNullOrEmpty()) {
                        couponBackExtendModel.backTagList.firstOrNull { tag ->
                            tag?.let { it.content.isNullOrEmpty() || ViewUtil.parseColor(it.fontColor) == null } ?: true
                        } == null
                    } else false
                }
                if (isColorVaild.not()) {
                    action(false, null)
                } else {
                    action(true, couponBackExtendModel)
                }
            } catch (e: Exception) {
                action(false, null)
            }
        } else action(false, null)
    }

    /**
     * 优惠券tag设值
     */
    fun backgroudColoring(
            styleModel: CouponBackExtendModel?,
            mCouponTipParent: View?,
            mCouponTipTv: TextView?,
            mCouponTipTv2: TextView?,
            dividerView: View?,
            rightDiscountRoot: View?,
    ): Boolean {
        // Returns false only for a null model. Otherwise the parent is shown and true is returned,
        // even when the text views are null.
        if (styleModel == null) return false

        mCouponTipParent?.visibility = View.VISIBLE
        // The divider is shown only when there are exactly two tags.
        if (styleModel.backTagList.size == 2) {
            dividerView?.visibility = View.VISIBLE
        }
        // Only the first two tags are drawn; any tag after index 1 is ignored.
        styleModel.backTagList.forEachIndexed { index, couponBackData ->
            when (index) {
                0 -> {
                    // With a single tag, its background is applied to the parent container. With
                    // two tags, the first tag's background stays on its own text view and the
                    // second's goes on rightDiscountRoot.
                    refreshCouponTipTvs(couponBackData, mCouponTipTv, mCouponTipParent.takeIf { styleModel.backTagList.size == 1 })
                }
                1 -> {
                    refreshCouponTipTvs(couponBackData, mCouponTipTv2, rightDiscountRoot)
                }
            }
        }
        return true
    }

    private fun refreshCouponTipTvs(couponbackTagModel: CouponbackTagModel?, textView: TextView?, rootView: View? = null) {
        // Skips silently when either the view or the tag is missing.
        if (textView == null || couponbackTagModel == null) return
        textView.visibility = View.VISIBLE
        textView.setText(couponbackTagModel.content)
        // An unparseable font color leaves the text view's current color unchanged.
        ViewUtil.parseColor(couponbackTagModel.fontColor)?.let {
            textView.setTextColor(it)
        }
        val backGround = getBackgroundDrawable(couponbackTagModel.tagBorderColor, couponbackTagModel.backgroundColor)
        // A null drawable from getBackgroundDrawable clears the existing background of whichever
        // view receives it.
        if (rootView != null) rootView.background = backGround
        else textView.background = backGround
    }

    private fun getBackgroundDrawable(tagBorderColor: String?, tagBackColor: String?): Drawable? {
        val backColor = ViewUtil.parseColor(tagBackColor)
        // Without a border color, the background is a plain color fill, or null if the back color
        // does not parse. With a border color, the shared shape drawable is mutated first, so
        // setting its fill does not change other users of the same resource.
        return if (tagBorderColor.isNullOrBlank()) {
            backColor?.let { ColorDrawable(it) }
        } else {
            (PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_shape)?.mutate() as? GradientDrawable)?.apply {
                backColor?.let { setColor(it) }
            }
        }
    }


}
