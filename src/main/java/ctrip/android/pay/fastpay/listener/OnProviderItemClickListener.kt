/*
 * Callback for a tapped payment-way provider; callers may leave out the discount.
 */
package ctrip.android.pay.fastpay.listener

import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel

/**
 * 支付方式 provider 点击回调接口，discount 可选
 */
interface OnProviderItemClickListener {
    /**
     * Omitting discount passes null.
     */
    fun providerClick(provider: FastPayWayProvider, discount: PDiscountInformationModel? = null)
}
