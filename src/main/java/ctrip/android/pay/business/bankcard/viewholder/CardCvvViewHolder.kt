/*
 * Builds the CVV entry row: a numeric field whose length limit and hint depend on whether
 * CardInforUtil.isAMEXCard accepts bankcode. A question icon logs the tap, hides the keyboard and
 * opens a help half-screen with the matching card image. setDatas should run before initView.
 * initView reads the default model once and caches it, and that model fixes the limit; called in
 * the other order, the limit comes from an empty bankcode.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.text.InputType
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.view.PayBankCardInfoTipView
import ctrip.android.pay.business.bankcard.viewmodel.PayBankCardInfoTipModel
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.business.utils.CardInforUtil
import ctrip.android.pay.business.utils.PayCommonBussinessUtil
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.view.component.EditablePasswordTransformationMethod

/**
 *
 * @detail CVV
 *
 */
class CardCvvViewHolder(context: Context?, logTraceViewModel: LogTraceViewModel?, val isFrontCashier: Boolean = false) : CardBaseViewHolder(context, logTraceViewModel) {

    /**
     * Empty until setDatas runs; it decides both the length limit and the help image.
     */
    private var bankcode: String = ""

    override fun initView(): View? {
        return initCvv()
    }

    override fun setDatas(vararg args: Any?) {
        // Needs at least one argument; a null or non-String first argument leaves bankcode empty.
        bankcode = args[0] as? String ?: ""
    }

    /**
     * 初始化银行卡 cvv
     */
    private fun initCvv(): PayEditableInfoBar? {
        val payEditableInfoBar = PayEditableInfoBar(context)
        payEditableInfoBar.setQuestImgVisibility(true)
        payEditableInfoBar.getmEditText().transformationMethod = EditablePasswordTransformationMethod()
        payEditableInfoBar.setOnQuestImgClickListener { view ->
            logAction("c_pay_show_fill_in_bankcard_cvv_about")
            hideSoftInput()
            go2BankHelpFragment()
        }
        setPayEditableInfoBar(payEditableInfoBar)
        payEditableInfoBar.setEditTextClickListener {
            logAction("c_pay_show_fill_in_bankcard_cvv")
        }
        mPayEditableInfoBar = payEditableInfoBar
        return payEditableInfoBar
    }

    /**
     * cvv页面，点击问号进入帮助页面
     */
    private fun go2BankHelpFragment() {
        var tipModel: PayBankCardInfoTipModel? = null
        // AMEX codes get the pay_card_cvv_four image and all others pay_card_cvv_three; the title
        // and description strings are the same in both cases.
        tipModel = if (CardInforUtil.isAMEXCard(bankcode)) {
            PayBankCardInfoTipModel(PayResourcesUtil.getString(R.string.pay_bank_card_cvv), R.drawable.pay_card_cvv_four, "", PayResourcesUtil.getString(R.string.pay_bank_card_cvv_desc))
        } else {
            PayBankCardInfoTipModel(PayResourcesUtil.getString(R.string.pay_bank_card_cvv), R.drawable.pay_card_cvv_three, "", PayResourcesUtil.getString(R.string.pay_bank_card_cvv_desc))
        }

        var fragmentManager: FragmentManager? = null

        // This is null when the context is not a FragmentActivity, and the null manager is still
        // passed on.
        fragmentManager = (context as? FragmentActivity)?.supportFragmentManager

        if (context != null) {
            PayCommonBussinessUtil.go2PayBankHelpHalfFragment(tipModel, PayBankCardInfoTipView(context), fragmentManager, isFrontCashier)
        }
    }

    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
        val payEditableInfoModel = PayEditableInfoModel()
        // Example: an AMEX bankcode gives maxLength 4 and the AMEX hint; any other gives 3 and the
        // general CVV hint.
        val maxLength = if (CardInforUtil.isAMEXCard(bankcode)) 4 else 3
        payEditableInfoModel.editMaxLength = maxLength
        payEditableInfoModel.editHintStringResId = if (maxLength == 4) R.string.creditcard_cvv_hint_amex else R.string.pay_creditcard_cvv_hint
        payEditableInfoModel.inputType = InputType.TYPE_CLASS_NUMBER
        payEditableInfoModel.titleStringResId = R.string.pay_creditcard_cvv
        payEditableInfoModel.iconHelpViewModel.doubleIcon = true
        return payEditableInfoModel
    }

}
