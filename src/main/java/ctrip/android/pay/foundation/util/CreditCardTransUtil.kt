package ctrip.android.pay.foundation.util

import ctrip.android.pay.foundation.viewmodel.DiscountKeysStatusInfo

object CreditCardTransUtil {
    /**
     * Joins the discount keys with "|", the delimiter CharsSplitter reads them back with.
     */
    @JvmStatic
    fun mergeKeys(list: List<DiscountKeysStatusInfo?>?): String =
        list.orEmpty().mapNotNull { it?.key }.filter { it.isNotEmpty() }.joinToString("|")
}
