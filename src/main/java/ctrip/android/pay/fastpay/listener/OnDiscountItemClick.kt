package ctrip.android.pay.fastpay.listener

import ctrip.android.pay.foundation.server.model.PDiscountInformationModel

interface OnDiscountItemClick {
    /**
     * Receives the tapped discount model, which is never null here.
     */
    fun onClick(discount: PDiscountInformationModel)
}
