/*
 * Holds gift-card payment state: invoice need and delivery fee, order amount, point deduction and
 * a page model. Delivery cost counts only when both invoice and fee apply.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.android.pay.view.giftcard.GiftCardViewPageModel
import ctrip.business.ViewModel
import ctrip.business.handle.PriceType

class GiftCardModel : ViewModel() {
    var isNeedInvoice = false
    var orderAmount: Long = 0
    var invoiceDeliveryFee = PriceType()
    var ctripPointDeductionAmount = PriceType()
    var ctripPointBrandName = ""
    var giftCardViewPageModel: GiftCardViewPageModel? = GiftCardViewPageModel()
    fun isHasDeliveryCost(): Boolean {
        // True only when an invoice is wanted and the fee is above zero; isNeedInvoice true with
        // priceValue 0 gives false.
        return isNeedInvoice && invoiceDeliveryFee!!.priceValue > 0
    }
}
