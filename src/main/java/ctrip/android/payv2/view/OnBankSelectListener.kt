/*
 * Callback contract reporting a chosen card, whether it is new, its discount, and an isFromCardBin
 * flag defaulting to false.
 */
package ctrip.android.payv2.view

import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.payv2.view.viewmodel.BankCardItemModel

interface OnBankSelectListener {

    fun onBankSelected(selectCreditCard: BankCardItemModel?, isNewCard: Boolean, currentDiscountModel: PayDiscountInfo?, isFromCardBin: Boolean = false)
}
