/*
 * Prepares discount lists. parseDiscountBackExtend attaches a parsed style model to a discount.
 * sortDiscountList orders discounts by level and then by the amount that getSortAmount picks for
 * each one.
 */
package ctrip.android.pay.utils

import ctrip.android.pay.business.utils.PayCouponUtil
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayAmountUtils

object PayDiscountCommonUtilV2 {

    /**
     * 优惠券底色转模型
     */
    fun parseDiscountBackExtend(discount: PayDiscountInfo?): PayDiscountInfo? {
        PayCouponUtil.parseCouponBackExtend(discount?.couponBackExtend){
                isFinish, styleModel ->
            if (isFinish){
                // The model is stored only on success; the same discount object is returned either
                // way.
                discount?.couponBackExtendModel = styleModel
            }
        }
        return discount
    }

    fun sortDiscountList(discountInfoList: ArrayList<PayDiscountInfo>): ArrayList<PayDiscountInfo> {
        val temporaryDiscountInfo = ArrayList<PayDiscountInfo>(10)
        discountInfoList.forEach {
            // Level 0 is rewritten in place to Int.MAX_VALUE, so unleveled discounts sort last,
            // and the caller's objects keep that change.
            if (it.discountLevel == 0) {
                it.discountLevel = Int.MAX_VALUE
            }
            temporaryDiscountInfo.add(it)
        }
        // Ascending level, then descending amount: levels 1 (amount 5), 0 (amount 9) and 1 (amount
        // 10) sort as 1/10, 1/5, then the former 0.
        return ArrayList(temporaryDiscountInfo.sortedWith(compareBy(
            {
                it.discountLevel
            },
            {
                -getSortAmount(it)
            }
        )))
    }

    fun getSortAmount(discount: PayDiscountInfo?): Long {
        // Uncalculated discounts rank by estimatedValue, others by discountAmount after formatY2F;
        // a missing value ranks as 0.
        return (if (PayCouponUtilV2.isNotNeedCalculate(discount)) {
            discount?.couponBackExtendModel?.estimatedValue
        }  else {
            PayAmountUtils.formatY2F(discount?.discountAmount)
        }) ?: 0L
    }
}
