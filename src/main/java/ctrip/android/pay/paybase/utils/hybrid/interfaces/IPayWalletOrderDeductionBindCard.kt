/*
 * Reports a bind-card result as a type, a state and a card info id.
 */
package ctrip.android.pay.paybase.utils.hybrid.interfaces

interface IPayWalletOrderDeductionBindCard : IPayCQInterface{
    fun bindCardResult(type: String?, state: String?, cardInfoId: String?)
}
