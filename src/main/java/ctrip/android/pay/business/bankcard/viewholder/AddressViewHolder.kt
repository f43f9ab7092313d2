/*
 * Builds a multi-line address entry row on a PayEditableInfoBar. initView creates the bar and
 * styles it through the base class. The base class reads getDefaultPayEditableInfoModel the first
 * time it needs a model and none has been set. initView then attaches an
 * EditTextMoreLineTextWatcher, which is given both the edit text and the title view.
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

class AddressViewHolder(context: Context?, logTraceViewModel: LogTraceViewModel?) : CardBaseViewHolder(context, logTraceViewModel) {

    override fun initView(): View? {
        // The bar goes into mPayEditableInfoBar first because the base class's getView, getContent
        // and clearContent all read that field.
        mPayEditableInfoBar = PayEditableInfoBar(context)
        setPayEditableInfoBar(mPayEditableInfoBar)
        mPayEditableInfoBar?.setLabelWidthByLine(PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_100))
        mPayEditableInfoBar?.setMoreLine()
        val titleTextView = mPayEditableInfoBar?.getTitleTextView()
        // When the bar has no edit text, no watcher is attached.
        mPayEditableInfoBar?.getmEditText()?.let { editText ->
            editText.addTextChangedListener(EditTextMoreLineTextWatcher(editText, titleTextView))
        }
        return mPayEditableInfoBar
    }

    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
        val payEditableInfoModel = PayEditableInfoModel()
        payEditableInfoModel.editHintStringResId = R.string.pay_bill_detail_address_hint
        payEditableInfoModel.titleStringResId = R.string.pay_bill_detail_address_label
        payEditableInfoModel.inputType = InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
        return payEditableInfoModel
    }


    override fun setDatas(vararg args: Any?) {

    }

}
