package ctrip.android.pay.business.utils

import ctrip.android.pay.foundation.util.CharsHelper

/**
 * Price helpers of the cashier: amounts in fen cut to whole jiao when the order asks for jiao
 * precision, and the symbol of the order's CNY (slave) currency.
 */
object PriceUtil {

    /**
     * The amount (fen) with its fen digit dropped when isDecimalDemand is set: 1234 gives 1230.
     */
    @JvmStatic
    fun formatPriceByDecimalDemand(price: Long, isDecimalDemand: Boolean): Long =
        if (isDecimalDemand) price / 10 * 10 else price

    @JvmStatic
    fun formatCNYCurrency(currency: String?): String = CharsHelper.getFormatCurrency(currency)
}
