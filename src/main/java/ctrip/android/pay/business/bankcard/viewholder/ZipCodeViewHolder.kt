/*
 * Provides the postcode row of the bank card form. initView creates a PayEditableInfoBar and
 * registers it through setPayEditableInfoBar. getDefaultPayEditableInfoModel supplies the postcode
 * hint and label string resources for that bar.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.view.View
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.foundation.ubt.LogTraceViewModel

class ZipCodeViewHolder(context: Context?, logTraceViewModel: LogTraceViewModel?) :
        CardBaseViewHolder(context, logTraceViewModel) {

    override fun initView(): View? {
        mPayEditableInfoBar = PayEditableInfoBar(context)
        setPayEditableInfoBar(mPayEditableInfoBar)
        return mPayEditableInfoBar
    }

    /**
     * Takes no data; any arguments are ignored.
     */
    override fun setDatas(vararg args: Any?) {
    }

    /**
     * Builds a new model on each call, with only the hint and title resources set.
     */
    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
            val payEditableInfoModel = PayEditableInfoModel()
            payEditableInfoModel.editHintStringResId = R.string.pay_bill_postcode_hint
            payEditableInfoModel.titleStringResId = R.string.pay_bill_postcode_label
            return payEditableInfoModel
        }
}
