/*
 * Builds the multi-line city input row of the bank card form. The default model supplies the city
 * hint, the label and a multi-line IME flag. initView creates a PayEditableInfoBar, registers it
 * with the base class, widens the label and attaches a watcher that receives both the edit text
 * and the title view. setDatas takes no data, so the row's content comes only from user input.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.text.InputType
import android.view.View
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.callback.EditTextMoreLineTextWatcher
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayResourcesUtil

class CityViewHolder(context: Context?, logTraceViewModel: LogTraceViewModel?) : CardBaseViewHolder(context, logTraceViewModel) {

    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
        val payEditableInfoModel = PayEditableInfoModel()
        payEditableInfoModel.editHintStringResId = R.string.pay_bill_city_hint
        payEditableInfoModel.titleStringResId = R.string.pay_bill_city_label
        payEditableInfoModel.inputType = InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
        return payEditableInfoModel
    }

    override fun initView(): View {
        mPayEditableInfoBar = PayEditableInfoBar(context)
        setPayEditableInfoBar(mPayEditableInfoBar)
        mPayEditableInfoBar?.setLabelWidthByLine(PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_100)) // 如果有两行，设置title view的宽度
        mPayEditableInfoBar?.setMoreLine()
        val titleTextView = if (mPayEditableInfoBar == null) null else mPayEditableInfoBar?.titleTextView
        val editText = if (mPayEditableInfoBar == null) null else mPayEditableInfoBar?.getmEditText()
        editText?.addTextChangedListener(EditTextMoreLineTextWatcher(editText, titleTextView))
        // The field is nullable, so the bar assigned above is asserted non-null on return.
        return mPayEditableInfoBar!!
    }

    override fun setDatas(vararg args: Any?) {}
}
