/*
 * Checks and paints coupon background styles. parseCouponBackExtend turns a JSON string into a
 * CouponBackExtendModel and reports through its callback whether the model is complete.
 * backgroudColoring then applies the first two tags of that model to the given views through
 * refreshCouponTipTvs, which builds each background with getBackgroundDrawable. Every color is
 * read through ViewUtil.parseColor, and a null result is treated as an unusable color.
 */
package ctrip.android.pay.utils

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

import com.alibaba.fastjson.JSON

import ctrip.android.pay.R
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.CouponBackExtendModel
import ctrip.android.pay.foundation.server.model.CouponbackTagModel
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil

object PayCouponUtilV2 {
    /**
     * 不需要计算抵扣金额
     */
    fun isNotNeedCalculate(discountModel: PayDiscountInfo?): Boolean {
        // A null discount counts as not needing calculation, while isCustomerDiscount returns
        // false for null.
        if (discountModel == null) {
            return true
        }
        return discountModel.discountType == 4 && discountModel.methodId == 2
    }

    fun isCustomerDiscount(discountModel: PayDiscountInfo?): Boolean{
        return discountModel?.discountType == 4 && discountModel.methodId == 2
    }

    /**
     * 是否满足条件
     */
    fun isCouponCanUsed(discountModel: PayDiscountInfo?, amount: Long): Boolean {
        // availableMinAmount goes through PayAmountUtils.formatY2F before the compare, so amount
        // must be in that converted unit; reaching the minimum exactly counts as usable.
        return PayAmountUtils.formatY2F(discountModel?.availableMinAmount) <= amount
    }
    /**
     * 解析并验证优惠券底色的样式信息
     * 图标颜色、渐变起始色、渐变结束色须可解析，标签列表不能为空，
     * 每个标签的文字不能为空且文字颜色须可解析
     */
    fun parseCouponBackExtend(couponBackExtend: String?, action: (isFinish: Boolean,styleModel: CouponBackExtendModel?) -> Unit) {
        // The callback runs exactly once on every path, and blank or null input fails at once.
        if (couponBackExtend.isNullOrBlank()) {
            action.invoke(false, null)
            return
        }
        try {
            val information = JSON.parseObject(couponBackExtend, CouponBackExtendModel::class.java)
            // The model is rejected if any of the three colors fails to parse or the tag list is
            // null or empty.
            if (ViewUtil.parseColor(information.icoColor) == null ||
                ViewUtil.parseColor(information.backgroundColorStart) == null ||
                ViewUtil.parseColor(information.backgroundColorEnd) == null ||
                information.backTagList.isNullOrEmpty()
            ) {
                action.invoke(false, null)
                return
            }
            // A single tag that is null, has empty content or has an unparseable font color fails
            // the whole model.
            information.backTagList.find {
                it?.content.isNullOrEmpty() || ViewUtil.parseColor(it?.fontColor) == null
            }.apply {
                if (this != null){
                    action.invoke(false, null)
                    // apply is inline, so this return leaves parseCouponBackExtend itself and
                    // keeps the success callback below from also running.
                    return
                }
            }
            action.invoke(true,information)
            return
        } catch (exception: Exception) {
            // Malformed JSON and any other exception during parsing end in the failure callback
            // instead of propagating.
            action.invoke(false,null)
            return
        }
    }

    /**
     *  背景色 赋值
     *  @return [Boolean] 成功失败
     *  @param [styleModel] 底色数据样式
     *  @param [mCouponTipParent] 渐变背景色或者图片view
     *  @param [mCouponTipTv] 文本1
     *  @param [mCouponTipTv2] 文本2
     *  @param [dividerView] 分割透明View
     *  @param [rightDiscountRoot] mCouponTipTv2父视图
     */
    fun backgroudColoring (styleModel: CouponBackExtendModel?,
                           mCouponTipParent: View?,
                   mCouponTipTv: TextView?,
                   mCouponTipTv2: TextView?,
                   dividerView: View?,
                   rightDiscountRoot:View?): Boolean {
        // Only a null model returns false; otherwise true is returned even if no text view gets
        // filled.
        if (styleModel == null) {
            return false
        }
        mCouponTipParent?.visibility = View.VISIBLE
        // The divider shows only for exactly two tags, and the loop ignores tags past the second.
        if (styleModel.backTagList.size == 2 && dividerView != null) {
            dividerView.visibility = View.VISIBLE
        }
        styleModel.backTagList.forEachIndexed { index, couponbackTagModel ->
            when (index) {
                0 -> {
                    // With a single tag, its background goes on the whole parent; otherwise null
                    // puts it on mCouponTipTv itself.
                    refreshCouponTipTvs(couponbackTagModel, mCouponTipTv,  if (styleModel.backTagList.size == 1) mCouponTipParent else null)
                }
                1 -> {
                    refreshCouponTipTvs(couponbackTagModel, mCouponTipTv2, rightDiscountRoot)
                }
            }
        }
        return true
    }

    /**
     * 文本赋值样式ui，背景设置在rootView上，rootView为空时设置在文本上
     */
    private fun refreshCouponTipTvs(couponbackTagModel: CouponbackTagModel?, textView: TextView?, rootView:View? = null) {
        if (textView == null || couponbackTagModel == null) {
            return
        }
        textView.visibility = View.VISIBLE
        textView.text = couponbackTagModel.content
        // An unparseable font color leaves the current text color unchanged.
        ViewUtil.parseColor(couponbackTagModel.fontColor)?.let {
            textView.setTextColor(it)
        }
        (rootView ?: textView).background = getBackgroundDrawable(couponbackTagModel.tagBorderColor,couponbackTagModel.backgroundColor)

    }

    private fun getBackgroundDrawable(tagBorderColor: String?, tagBackColor: String?): Drawable? {
        val tagBackColorInt = ViewUtil.parseColor(tagBackColor)

        // Without a border color the result is a plain fill, or null when the fill color also
        // fails to parse, which clears the target's background.
        if (tagBorderColor.isNullOrBlank()) {
            if(tagBackColorInt == null) {
                return null
            }
            return ColorDrawable(tagBackColorInt)
        } else {
            // mutate() gives this copy its own state, so setColor does not tint other drawables
            // from the same resource; the border color string is only tested for blankness, not
            // applied.
            val drawable = PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_shape)?.mutate() as GradientDrawable
            if (tagBackColorInt != null) {
                drawable.setColor(tagBackColorInt)
            }
            return drawable
        }
    }

}
