/*
 * Plain holder that groups the card page model, the list of used bank cards and the order info
 * model; every field starts null until a caller sets it.
 */
package ctrip.android.pay.bankcard.viewmodel

import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.CardViewPageModel
import ctrip.business.ViewModel

class CardSecondRouteModel : ViewModel() {
    var cardViewPageModel: CardViewPageModel? = null

    var bankListOfUsed: ArrayList<BankCardItemModel>? = null

    var payOrderInfoViewModel: PayOrderInfoViewModel? = null
}
