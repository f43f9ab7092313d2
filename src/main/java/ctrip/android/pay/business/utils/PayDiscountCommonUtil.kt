/*
 * Prepares discount lists for display by parsing each discount's coupon style JSON onto its model
 * and sorting discounts by level and then by amount. getSortAmount relies on PayCouponUtil's
 * classification to pick which amount a discount sorts by.
 */
package ctrip.android.pay.business.utils

import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import kotlin.comparisons.compareBy

object PayDiscountCommonUtil {
    /**
     * parse CouponBackExtend by discount
     */
    fun parseDiscountBackExtend(discount: PDiscountInformationModel?): PDiscountInformationModel? {
        // The callback runs synchronously, so the model is set before the method returns. On
        // failure, any existing couponBackExtendModel is kept, and the same object is returned.
        PayCouponUtil.parseCouponBackExtend(discount?.couponBackExtend) { result, model ->
            if (result) {
                discount?.couponBackExtendModel = model
            }
        }
        return discount
    }

    /**
     *  sort discount list
     */
    fun sortDiscountList(discountInfoList: ArrayList<PDiscountInformationModel>): ArrayList<PDiscountInformationModel> {
        // This changes the input items in place: a level of 0 is rewritten to Integer.MAX_VALUE,
        // so unleveled discounts sort after all the others and keep that level afterwards.
        return ArrayList(discountInfoList.map { discount ->
            if (discount.discountLevel == 0) discount.discountLevel = Integer.MAX_VALUE
            discount
        }.sortedWith(compareBy<PDiscountInformationModel>({ discount ->
            discount.discountLevel
        }, { discount -> -getSortAmount(discount) })
        ))
    }

    /**
     *  get sort Amount by discount
     */
    fun getSortAmount(discount: PDiscountInformationModel?): Long {
        // Display-only coupons sort by their estimatedValue and all others by discountAmount. A
        // missing value counts as 0.
        return (if (PayCouponUtil.isNotNeedCalculate(discount)) {
            discount?.couponBackExtendModel?.estimatedValue
        } else discount?.discountAmount)
            ?: 0L
    }
}
