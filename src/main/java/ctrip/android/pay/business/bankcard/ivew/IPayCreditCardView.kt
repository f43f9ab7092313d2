/*
 * Operations on the credit-card input form: reading its input model, saving page data,
 * highlighting or clearing error fields and counting items.
 */
package ctrip.android.pay.business.bankcard.ivew

import ctrip.android.pay.business.bankcard.viewmodel.CardInputItemModel
import ctrip.android.pay.business.constant.PayErrorInfo
import ctrip.android.pay.business.viewmodel.BankCardPageModel

interface IPayCreditCardView : IView {
    fun getCardInputItemModel(): CardInputItemModel?

    fun savePageData(): BankCardPageModel?

    fun hightLightView(payErrorInfo: PayErrorInfo?, isShowErrorTips: Boolean)

    fun resetHighLightView()

    fun getItemCount(): Int
}
