/*
 * Pairs a travel ticket payment model with the amount still to pay.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel

data class TravelTicketModelWrapper(
    val model: TravelTicketPaymentModel,
    val stillNeedPay: Long,
)
