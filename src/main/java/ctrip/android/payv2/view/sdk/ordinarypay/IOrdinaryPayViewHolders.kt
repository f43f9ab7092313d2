/*
 * Declares providers for the ordinary pay page's view holders, one per section such as points,
 * gift cards, take-spend, notices and the submit button, each returning an IPayBaseViewHolder.
 */
package ctrip.android.payv2.view.sdk.ordinarypay

import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder

interface IOrdinaryPayViewHolders {
    fun payCtripPointViewHolder(): IPayBaseViewHolder
    fun PayTypeCardOverdueViewHolder(): IPayBaseViewHolder
    fun ordinaryGiftCardViewHolder(): IPayBaseViewHolder
    fun payTakeSpendRecommendViewHolder(): IPayBaseViewHolder
    fun payTakeSpendViewHolder(): IPayBaseViewHolder
    fun ordinaryPayNoticeViewHolder(): IPayBaseViewHolder
    fun paySubmitButtonViewHolder(): IPayBaseViewHolder
    fun selfPayTypeViewHolder(): IPayBaseViewHolder
}
