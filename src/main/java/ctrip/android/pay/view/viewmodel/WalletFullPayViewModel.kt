/*
 * Holds a wallet full-payment split: wallet and travel amounts used without service fee, the
 * travel tickets, and the amount still due.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel

import java.util.ArrayList

class WalletFullPayViewModel {
    var walletMoneyOfUsedWithoutServiceFee: Long = 0
    var travelMoneyOfUsedWithoutServiceFee: Long = 0
    var travelTicketList: ArrayList<TravelTicketPaymentModel>? = null
    var stillNeedToPayValue: Long = 0
}
