package ctrip.android.pay.utils

import ctrip.android.pay.foundation.http.model.PayDiscountInfo

/**
 * payment-common 公共util
 */
object PayCommonUtilV2 {

    /**
     * 是否是首单
     */
    fun isFirstOrderDiscount(discount: PayDiscountInfo?): Boolean =
        discount?.discountStatus?.contains("5") ?: false
            || discount?.discountStatus?.contains("4") ?: false


}
