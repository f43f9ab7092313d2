/*
 * Builds the issuing bank row of the bank card form as a multi-line PayEditableInfoBar with the
 * bank hint, the label and a multi-line IME flag. initIssuingBank creates and configures the bar;
 * initView then registers it and adds a touch listener.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.foundation.ubt.LogTraceViewModel

class IssuingBankViewHolder(context: Context, logTraceViewModel: LogTraceViewModel?) : CardBaseViewHolder(context, logTraceViewModel) {

    override fun initView(): View {
        initIssuingBank()
        setPayEditableInfoBar(mPayEditableInfoBar)
        // On each press, the label width is reset to the default labelWidth of a fresh
        // PayEditableInfoModel. Returning false leaves the event unconsumed, so the edit text
        // still handles the touch.
        mPayEditableInfoBar!!.getmEditText().setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                mPayEditableInfoBar!!.setLabelWidthByLine(PayEditableInfoModel().labelWidth)
            }
            false
        }

        return mPayEditableInfoBar!!
    }

    private fun initIssuingBank() {
        mPayEditableInfoBar = PayEditableInfoBar(context)
        mPayEditableInfoBar?.apply {
            setMoreLine()
            setMaxLength(-1)
        }
    }

    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
        val payEditableInfoModel = PayEditableInfoModel()
        payEditableInfoModel.editHintStringResId = R.string.pay_card_bank_hint
        payEditableInfoModel.titleStringResId = R.string.pay_card_bank
        payEditableInfoModel.inputType = InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
        return payEditableInfoModel
    }

    override fun setDatas(vararg args: Any?) {}
}
