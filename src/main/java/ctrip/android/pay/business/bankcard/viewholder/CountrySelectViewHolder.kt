/*
 * Shows the country row of the bank card form as a PayEditableInfoBar with the country hint and
 * label. Its edit text is disabled, so the value cannot be typed in and has to be set by other
 * code.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.view.View
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.foundation.ubt.LogTraceViewModel

class CountrySelectViewHolder(context: Context?, logTraceViewModel: LogTraceViewModel?) : CardBaseViewHolder(context, logTraceViewModel) {

    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
        val payEditableInfoModel = PayEditableInfoModel()
        payEditableInfoModel.editHintStringResId = R.string.pay_bill_country_hint
        payEditableInfoModel.titleStringResId = R.string.pay_bill_country_label
        return payEditableInfoModel
    }

    override fun initView(): View {
        mPayEditableInfoBar = PayEditableInfoBar(context)
        setPayEditableInfoBar(mPayEditableInfoBar)
        val editText = if (mPayEditableInfoBar == null) null else mPayEditableInfoBar?.getmEditText()
        // With a null bar or a null edit text this step is skipped, and the field stays enabled.
        editText?.isEnabled = false
        return mPayEditableInfoBar!!
    }

    override fun setDatas(vararg args: Any?) {}
}
