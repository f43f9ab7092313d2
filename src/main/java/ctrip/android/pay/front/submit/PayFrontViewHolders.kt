/*
 * Supplies view holders to the ordinary pay interceptor flow on the front payment path. Only the
 * card overdue holder is provided; every other accessor returns null, so callers must handle a
 * missing holder.
 */
package ctrip.android.pay.front.submit

import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.view.sdk.ordinarypay.IOrdinaryPayViewHolders
import ctrip.android.pay.view.viewholder.PayTypeCardOverdueViewHolder

class PayFrontViewHolders(
    val data: IPayInterceptor.Data?
) : IOrdinaryPayViewHolders {

    private var payTypeCardOverdueViewHolder: IPayBaseViewHolder? = null

    /**
     * Created on the first call with the shared data and cached, so repeated calls return the same
     * instance.
     */
    override fun PayTypeCardOverdueViewHolder(): IPayBaseViewHolder? {
        if (payTypeCardOverdueViewHolder == null) {
            payTypeCardOverdueViewHolder = PayTypeCardOverdueViewHolder(data)
        }
        return payTypeCardOverdueViewHolder
    }

    override fun selfPayTypeViewHolder(): IPayBaseViewHolder? {
        return null
    }

    override fun paySubmitButtonViewHolder(): IPayBaseViewHolder? {
        return null
    }

    override fun payTakeSpendViewHolder(): IPayBaseViewHolder? {
        return null
    }

    override fun payTakeSpendRecommendViewHolder(): IPayBaseViewHolder? {
        return null
    }

    override fun payCtripPointViewHolder(): IPayBaseViewHolder? {
        return null
    }

    override fun ordinaryPayNoticeViewHolder(): IPayBaseViewHolder? {
        return null
    }

    override fun ordinaryGiftCardViewHolder(): IPayBaseViewHolder? {
        return null
    }

    override fun largeRemittanceViewHolder(): IPayBaseViewHolder? {
        return null
    }

}
