/*
 * Operations a presenter calls on the bank-card half screen: fetching its host view, refreshing
 * the card and notice areas, removing installment text, clearing discounts and reading height.
 */
package ctrip.android.pay.business.bankcard.ivew

import ctrip.android.pay.business.fragment.view.PayHalfScreenView
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel

interface IPayCardHalfView : IView {
    fun getPayHalfScreenView(): PayHalfScreenView?

    fun updateCardView(isInitData: Boolean)

    /**
     * The notice title and discount model are both nullable, so implementations must handle their
     * absence.
     */
    fun updatePayNoticeView(view: PayHalfScreenView?, isInitData: Boolean, noticeTitle: String?, payDiscountInformat: PDiscountInformationModel?)

    fun removeInstallmentDesc()

    fun clearHalfScreenDiscount(discountInformationModel: PDiscountInformationModel?)

    fun getContentHeight(): Int
}
