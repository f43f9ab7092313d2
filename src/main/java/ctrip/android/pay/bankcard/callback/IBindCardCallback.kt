/*
 * Callback exposing point-checked state and receiving the bound card, which may be null.
 */
package ctrip.android.pay.bankcard.callback

import ctrip.android.pay.view.viewmodel.BankCardItemModel

interface IBindCardCallback {
    fun getIsPointChecked():Boolean
    fun onBindCardSuccess(cardModel: BankCardItemModel?):Unit
}
