/*
 * Callbacks raised from a payment type list: choosing a recommended third-party method, opening
 * card bin entry for a bank discount, or choosing a discount pay type. Callers may leave out the
 * top-discount flag, the bank code or the debit-card flag. These then default to false, an empty
 * string and false.
 */
package ctrip.android.pay.view.listener

import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.view.viewmodel.RecommendViewModel

interface IPayTypeCallback {
    fun clickRecommendThird(recommendViewModel: RecommendViewModel, isTopDiscount: Boolean = false)
    fun go2CardBinWithDiscount(pDiscountInformationModel: PDiscountInformationModel, bankName: CharSequence, bankCode: String = "", isDebitCard: Boolean = false)
    fun clickDiscountPayType(catalog: Int?, payTypeModel: Any?, pDiscountInformationModel: PDiscountInformationModel?, isTopDiscount: Boolean = false)
}
