/*
 * Provides the email row of the bank card form: a plain PayEditableInfoBar carrying the email hint
 * and label from the default model, with no input type set and no extra listeners.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.view.View
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.foundation.ubt.LogTraceViewModel

class EmailViewHolder(context: Context?, logTraceViewModel: LogTraceViewModel?) : CardBaseViewHolder(context, logTraceViewModel) {

    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
        val payEditableInfoModel = PayEditableInfoModel()
        payEditableInfoModel.editHintStringResId = R.string.pay_bill_email_hint
        payEditableInfoModel.titleStringResId = R.string.pay_bill_email_label
        return payEditableInfoModel
    }

    override fun initView(): View {
        mPayEditableInfoBar = PayEditableInfoBar(context)
        setPayEditableInfoBar(mPayEditableInfoBar)
        return mPayEditableInfoBar!!
    }

    /**
     * Accepts and ignores any arguments; the row holds only what the user types.
     */
    override fun setDatas(vararg args: Any?) {}
}
