/*
 * Lists the view holders an ordinary pay screen can ask for. Each method returns a nullable
 * IPayBaseViewHolder, so callers must handle null for any section an implementation does not
 * provide.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder

interface IOrdinaryPayViewHolders {

    fun largeRemittanceViewHolder(): IPayBaseViewHolder?
    fun ordinaryGiftCardViewHolder(): IPayBaseViewHolder?
    fun payCtripPointViewHolder(): IPayBaseViewHolder?
    fun payTakeSpendViewHolder(): IPayBaseViewHolder?
    fun payTakeSpendRecommendViewHolder(): IPayBaseViewHolder?
    fun selfPayTypeViewHolder(): IPayBaseViewHolder?
    fun ordinaryPayNoticeViewHolder(): IPayBaseViewHolder?
    fun paySubmitButtonViewHolder(): IPayBaseViewHolder?
    fun PayTypeCardOverdueViewHolder(): IPayBaseViewHolder?
}
