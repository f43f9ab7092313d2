/*
 * Callback that receives the BankCardItemModel of a picked credit card item.
 */
package ctrip.android.pay.installment.listener

import ctrip.android.pay.view.viewmodel.BankCardItemModel

/**
 * Desc: 信用卡Item选择回掉
 */
interface OnCreditCardSelectedListener {
    fun onCreditCardSelected(creditCardModel: BankCardItemModel)
}
