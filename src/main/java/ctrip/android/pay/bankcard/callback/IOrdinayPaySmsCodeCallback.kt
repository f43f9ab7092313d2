/*
 * Callback giving access to the nullable payment cache and current discount, plus a hook that
 * refreshes the used point amount.
 */
package ctrip.android.pay.bankcard.callback

import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.sender.cachebean.PaymentCacheBean

interface IOrdinayPaySmsCodeCallback {

    fun getPaymentCacheBean(): PaymentCacheBean?

    fun updateUsedPointAmount()

    fun getCurrentDiscountInformationModel(): PDiscountInformationModel?
}
