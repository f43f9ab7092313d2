package ctrip.android.pay.fastpay.listener

import ctrip.android.pay.foundation.server.model.PDiscountInformationModel

interface OnDiscountItemClick {
    /**
     * Receives the tapped discount model, or null for a row without one.
     */
    fun onClick(discount: PDiscountInformationModel?)
}
