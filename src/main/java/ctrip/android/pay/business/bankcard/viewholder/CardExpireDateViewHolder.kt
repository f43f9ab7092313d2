/*
 * Builds the card expiry-date input row: a PayEditableInfoBar that accepts up to five numeric
 * characters and has a help icon. Tapping the icon logs the action, hides the soft keyboard and
 * opens a half-screen help panel that shows the date image, an example and a description. The bar
 * is passed through the base class's setPayEditableInfoBar before it is stored in
 * mPayEditableInfoBar. A tap on the text field only logs an action.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.view.PayBankCardInfoTipView
import ctrip.android.pay.business.bankcard.viewmodel.PayBankCardInfoTipModel
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.business.utils.PayCommonBussinessUtil
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayResourcesUtil

/**
 * isFrontCashier is only forwarded to the help half-screen fragment when the help tip opens.
 */
class CardExpireDateViewHolder(context: Context, logTraceViewModel: LogTraceViewModel?, val isFrontCashier: Boolean = false) : CardBaseViewHolder(context, logTraceViewModel) {

    /**
     * The expiry row takes no external data, so this is a no-op.
     */
    override fun setDatas(vararg args: Any?) {}

    override fun initView(): View {
        return initExpireDate()
    }

    private fun initExpireDate(): View {
        val expireDateBar = PayEditableInfoBar(context)
        expireDateBar.setQuestImgVisibility(true)
        // The keyboard is hidden before the help panel opens.
        expireDateBar.setOnQuestImgClickListener {
            logAction("c_pay_show_fill_in_bankcard_expire_about")
            hideSoftInput()
            showBankHelpTip()
        }


        setPayEditableInfoBar(expireDateBar)
        expireDateBar.setEditTextClickListener { logAction("c_pay_show_fill_in_bankcard_expire") }
        mPayEditableInfoBar = expireDateBar

        return expireDateBar
    }

    private fun showBankHelpTip() {
        // This is null when the context is not a FragmentActivity, and the null manager is still
        // passed on to the helper.
        val fragmentManager = (context as? FragmentActivity)?.supportFragmentManager
        // With no context nothing is built and no help panel appears.
        context?.let { ctx ->
            val model = PayBankCardInfoTipModel(PayResourcesUtil.getString(R.string.pay_bank_card_date),
                    R.drawable.pay_card_date,
                    PayResourcesUtil.getString(R.string.pay_bank_card_date_example),
                    PayResourcesUtil.getString(R.string.pay_bank_card_date_desc))
            val payBankCardInfoTipView = PayBankCardInfoTipView(ctx)
            PayCommonBussinessUtil.go2PayBankHelpHalfFragment(model, payBankCardInfoTipView, fragmentManager, isFrontCashier)
        }
    }


    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
        val expireDateModel = PayEditableInfoModel()
        // Five characters hold two month digits, the separator and two year digits, matching the
        // "MM/" form that the key listener below handles.
        expireDateModel.editMaxLength = 5
        expireDateModel.editHintStringResId = R.string.pay_creditcard_expire_date_hint_edit
        expireDateModel.inputType = InputType.TYPE_CLASS_NUMBER
        expireDateModel.titleStringResId = R.string.pay_creditcard_expire_date
        expireDateModel.iconHelpViewModel.doubleIcon = true

        return expireDateModel
    }

    // Backspace on a three-character date ("MM/") removes the separator together with the digit before it
    private fun setOnKeyListenerWithDateType(editText: EditText) {
        editText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if (editText.text.length == 3) {
                    // For "12/" this keeps "1" and moves the cursor after it. Returning true
                    // consumes the key, so the default delete does not remove another character.
                    editText.setText(editText.text.subSequence(0, 1))
                    editText.setSelection(1)
                    true
                } else
                    false
            } else
                false
        }
    }
}
