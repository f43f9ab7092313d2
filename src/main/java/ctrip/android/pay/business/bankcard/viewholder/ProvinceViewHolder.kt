/*
 * Builds the multi-line province row of a bank-card form. initView creates a PayEditableInfoBar,
 * registers it with the base holder, fixes its label width, switches it to more-line mode and
 * attaches an EditTextMoreLineTextWatcher that is given both its edit text and its title view.
 * getDefaultPayEditableInfoModel supplies the hint, label and input type for that bar, and
 * setDatas takes nothing.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView

import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.callback.EditTextMoreLineTextWatcher
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayResourcesUtil

class ProvinceViewHolder(
    context: Context,
    logTraceViewModel: LogTraceViewModel,
) : CardBaseViewHolder(context, logTraceViewModel) {
    override fun initView(): View? {
        // The bar is stored in the field first so the registration and the calls below all act on
        // this same instance.
        this.mPayEditableInfoBar = PayEditableInfoBar(context)
        setPayEditableInfoBar(mPayEditableInfoBar)
        // The label width is the DP_100 dimension resource, read as a pixel offset.
        mPayEditableInfoBar?.setLabelWidthByLine(PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_100))
        mPayEditableInfoBar?.setMoreLine()
        val titleTextView: TextView? = mPayEditableInfoBar?.titleTextView
        val mEditText: EditText? = mPayEditableInfoBar?.getmEditText()
        // The watcher needs the edit text and the title view together, so both are read from the
        // bar after more-line mode is set.
        mEditText?.addTextChangedListener(EditTextMoreLineTextWatcher(mEditText, titleTextView))

        return mPayEditableInfoBar
    }

    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
        val payEditableInfoModel = PayEditableInfoModel()
        payEditableInfoModel.editHintStringResId = R.string.pay_bill_province_hint
        payEditableInfoModel.titleStringResId = R.string.pay_bill_province_label
        payEditableInfoModel.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
        return payEditableInfoModel
    }

    /**
     * No arguments are read; anything passed is ignored.
     */
    override fun setDatas(vararg args: Any?) {
    }
}
