/*
 * Builds the certificate-number input row as a CardHolderView and logs tracking events when it is
 * shown, clicked or cleared. A prefilled style is used only when five things hold: the saved ID
 * number is non-blank, the card is new, user info is saved, the card is not overseas and the text
 * is unchanged. In that style the number is shown read-only with a modify link. Tapping modify
 * calls clearIDNoContent, which flips isTextChanged and resets the row to an empty editable field,
 * so the prefilled condition fails from then on. initView must run before clearIDNoContent,
 * because it sets mPayEditableInfoBar.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.view.Gravity
import android.view.View

import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.view.CardHolderView
import ctrip.android.pay.business.bankcard.viewmodel.PayCreditCardModel
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PaySpanFormatter

class IDNoViewHolder(context: Context,
                     logTraceViewModel: LogTraceViewModel?,
                     private val payCreditCardModel: PayCreditCardModel?,
                     isTextChanged: Boolean = false) : CardBaseViewHolder(context, logTraceViewModel) {

    /**
     * Backs editMaxLength and starts at 0 unless a caller assigns it.
     */
    var mEditMaxLength: Int = 0

    /**
     * Inside this class only clearIDNoContent sets this, and only to true, so the prefilled style
     * cannot come back for this holder.
     */
    var isTextChanged: Boolean = isTextChanged
        private set

    override val editMaxLength: Int
        get() = mEditMaxLength

    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
        val payEditableInfoModel = PayEditableInfoModel()
        payEditableInfoModel.editHintStringResId = R.string.pay_input_idcard_num
        payEditableInfoModel.titleStringResId = R.string.pay_certificate_number_hint
        return payEditableInfoModel
    }

    override fun setDatas(vararg args: Any?) {

    }

    /**
     * Drops every space, so "1101 0119" is returned as "11010119".
     */
    override fun getContent(): String {
        return super.getContent().replace(" ","");
    }

    override fun initView(): View {
        val logTraceViewModel = logTraceViewModel
        // Built once here and shared by the show, click and clear events below.
        val traceMap = PayLogUtil.getTraceExt(logTraceViewModel?.mOrderID ?: 0, logTraceViewModel?.mRequestID,
                logTraceViewModel?.mMerchantId, logTraceViewModel?.mPayToken, "")

        val cardholder = CardHolderView(context!!)

        // 证件号不为空&&新卡&&userInfo已保存&&未改过&&非境外卡
        if (payCreditCardModel?.authenticationUserInfoModel?.idNum?.isNotBlank() == true &&
                payCreditCardModel.cardInfoModel.isNewCard &&
                payCreditCardModel.cardInfoModel.isUserInfoSaved && !isTextChanged &&
                !payCreditCardModel.cardInfoModel.isOverSea) {
            // 采用新样式
            cardholder.setModifyText(true, R.string.pay_cardholder_update)
            initAuthenticationUserInfo(cardholder)
            PayLogUtil.logTrace("c_pay_backcard_show_ID", traceMap)
        } else {
            cardholder.setModifyText(false)
        }

        // 覆写为新的
        setPayEditableInfoBar(cardholder)
        // Kept so clearIDNoContent can cast it back to CardHolderView and reset it.
        mPayEditableInfoBar = cardholder
        cardholder.setEditTextClickListener {
            // The condition is re-checked on every click, so after a reset the ID click event is
            // logged instead of the action.
            if (payCreditCardModel?.authenticationUserInfoModel?.idNum?.isNotBlank() == true &&
                    payCreditCardModel.cardInfoModel.isNewCard &&
                    payCreditCardModel.cardInfoModel.isUserInfoSaved && !isTextChanged &&
                    !payCreditCardModel.cardInfoModel.isOverSea) {
                logAction("c_pay_show_fill_in_bankcard_idcard_number")
            } else {
                PayLogUtil.logTrace("c_pay_backcard_click_ID", traceMap)
            }
        }

        cardholder.setModifyTextClickListener {
            // 点击修改，重置各状态
            clearIDNoContent()
        }

        // 清除时记录埋点
        mPayEditableInfoBar?.setOnClearClickListener {
            PayLogUtil.logTrace("c_pay_backcard_clear_ID", traceMap)
        }
        return cardholder
    }

    private fun initAuthenticationUserInfo(cardholder: CardHolderView) {
        val formatStyles = PaySpanFormatter.PaySpanFormatStyles()
        val formatBuilder = PaySpanFormatter.getBuilder(formatStyles)
                .setNormalColor(context!!, R.color.color_000000)
                .setNormalSize(context, R.dimen.DP_16)
        // Only reached from the branch where idNum was checked non-blank; the number is shown in
        // black at the 16dp size.
        cardholder.disableEditText(formatBuilder.format(payCreditCardModel?.authenticationUserInfoModel?.idNum!!, null))
        cardholder.setValueGravity(Gravity.CENTER_VERTICAL)
    }

    fun clearIDNoContent() {
        // The same five-part condition as in initView, so only a reset from the prefilled state
        // changes the flag.
        if (!isTextChanged && payCreditCardModel?.authenticationUserInfoModel?.idNum?.isNotBlank() == true &&
                payCreditCardModel.cardInfoModel.isNewCard &&
                payCreditCardModel.cardInfoModel.isUserInfoSaved &&
                !payCreditCardModel.cardInfoModel.isOverSea) {
            isTextChanged = true
        }
        // Null if initView has not run yet, in which case the reset below is skipped.
        val cardholderView = mPayEditableInfoBar as CardHolderView?
        // 统一重置
        cardholderView?.apply {
            setModifyText(false, R.string.pay_cardholder_update)
            setTextViewVisible(false)
            cleanEditorText()
        }
    }
}
