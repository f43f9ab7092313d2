/*
 * Allows a discount result only when type and text are both non-empty and type is neither
 * CASH_COUPON nor PAY_RANDOM_REDUCE.
 */
package ctrip.android.pay.business.task.impl.discount

import ctrip.foundation.util.StringUtil

object DiscountResultUtils {

    fun shouldShowDiscountResult(type: String?, text: String?): Boolean{
        return !StringUtil.emptyOrNull(type)
                && type != "CASH_COUPON"
                && type != "PAY_RANDOM_REDUCE"
                && !StringUtil.emptyOrNull(text)
    }
}
