/*
 * Builds the card-number input row. It is numeric, and fillBankNumSpace formats the text with
 * spaces. getContent strips those spaces, so callers receive bare digits.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.text.InputType
import android.view.View
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.utils.BusinessCardUtil
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.foundation.ubt.LogTraceViewModel

class CardNoViewHolder(context: Context, logTraceViewModel: LogTraceViewModel?) : CardBaseViewHolder(context, logTraceViewModel) {

    override fun setDatas(vararg args: Any?) {

    }

    override fun initView(): View {
        return initNewBankCard()
    }

    private fun initNewBankCard(): View {
        val bankCardNoInfoBar = PayEditableInfoBar(context)
        val editText = bankCardNoInfoBar.getmEditText()
        // The value 23 matches editMaxLength below, which counts the inserted spaces as well as
        // the digits.
        BusinessCardUtil.fillBankNumSpace(editText, 23, false)
        setPayEditableInfoBar(bankCardNoInfoBar)
        mPayEditableInfoBar = bankCardNoInfoBar
        return bankCardNoInfoBar
    }

    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
        val cardNoInfoModel = PayEditableInfoModel()
        cardNoInfoModel.editMaxLength = 23
        cardNoInfoModel.editHintStringResId = R.string.pay_input_card_num
        cardNoInfoModel.inputType = InputType.TYPE_CLASS_NUMBER
        cardNoInfoModel.titleStringResId = R.string.pay_creditcard_number
        return cardNoInfoModel
    }

    override fun getContent(): String {
        // For example, "6222 0200 1234" becomes "622202001234".
        return super.getContent().replace(" ", "")
    }


}
