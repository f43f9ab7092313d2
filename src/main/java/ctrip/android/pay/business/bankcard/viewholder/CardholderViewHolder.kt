/*
 * Builds the cardholder-name row of a bank-card form and decides whether a known name is shown
 * locked or the user types one. initView creates the CardHolderView, caps its input at
 * MAX_TEXT_INPUT_LENGTH and registers it with setPayEditableInfoBar; initHolderContent then works
 * on mPayEditableInfoBar, cast to CardHolderView, to pick the mode. The lock decision lives in
 * setUserInfo, which combines cardholderModel, cardInfoModel, isUpdateCardHolder and
 * isTextChanged. initHolderContent, the edit-text click listener and updateCardholderViewHolder
 * all re-run it. Tapping modify either unlocks and clears the field, setting isTextChanged so
 * later checks stay unlocked, or hands the tap to the input-item callback.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.view.CardHolderView
import ctrip.android.pay.business.bankcard.view.PayBankCardInfoTipView
import ctrip.android.pay.business.bankcard.viewmodel.CardInfoModel
import ctrip.android.pay.business.bankcard.viewmodel.CardholderModel
import ctrip.android.pay.business.bankcard.viewmodel.PayBankCardInfoTipModel
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.utils.PayCommonBussinessUtil
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PaySpanFormatter
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.JsonUtils

class CardholderViewHolder(
    context: Context?,
    logTraceViewModel: LogTraceViewModel?,
    private val cardholderModel: CardholderModel?,
    private var isUpdateCardHolder: Boolean? = false,
    private val cardInfoModel: CardInfoModel?,
    isTextChanged: Boolean = false,
    val isFrontCashier: Boolean = false
) : CardBaseViewHolder(context, logTraceViewModel) {
    private companion object {
        const val MAX_TEXT_INPUT_LENGTH = 40 // 银行卡持有人姓名最大输入长度
    }

    /**
     * Called from the question icon when a non-blank account name is shown; set through
     * setMyAccountHelpCallback.
     */
    private var mIMyAccountHelpCallback: CtripDialogHandleEvent? = null

    /**
     * Called by clickModify when the field cannot be unlocked in place.
     */
    private var mIPayCardInputItemCallback: CtripDialogHandleEvent? = null

    /**
     * Once true, the new-and-saved branch of setUserInfo no longer locks the name; only
     * clickModify sets it.
     */
    private var isTextChanged: Boolean = isTextChanged

    fun isTextChanged(): Boolean {
        return isTextChanged
    }

    /**
     * Filled by setBankHelpTipText; when empty, showBankHelpTip falls back to string resources
     * instead.
     */
    private var helpTitle: String? = ""
    private var helpContent: String? = ""

    override fun initView(): View {
        // context must be non-null here, as it is unwrapped with !!.
        val lCardHolderView = CardHolderView(context!!)
        setMaxLength(lCardHolderView.getmEditText(), MAX_TEXT_INPUT_LENGTH)
        setPayEditableInfoBar(lCardHolderView)
        setPayEditableInfoBar(lCardHolderView)
        // initHolderContent casts mPayEditableInfoBar to CardHolderView and unwraps it with !!, so
        // it runs only after the bar has been set from lCardHolderView.
        initHolderContent();
        // Each tap on the field re-evaluates setUserInfo: when true the name is locked, the modify
        // label shown and a show-name trace logged, otherwise the modify label is hidden.
        lCardHolderView.setEditTextClickListener {
            setUserInfo {
                if (it) {
                    lCardHolderView.setModifyText(true, R.string.pay_cardholder_update)
                    initUserInfo(lCardHolderView)
                    val logTraceViewModel = logTraceViewModel
                    PayLogUtil.logTrace(
                        "c_pay_backcard_show_name",
                        PayLogUtil.getTraceExt(
                            logTraceViewModel?.mOrderID ?: 0,
                            logTraceViewModel?.mRequestID, logTraceViewModel?.mMerchantId,
                            logTraceViewModel?.mPayToken, ""
                        ) as HashMap<String, Any>
                    )
                } else lCardHolderView.setModifyText(false)
            }
        }
        lCardHolderView.setModifyTextClickListener { clickModify() }
        // Clearing only logs a trace here; no state of this holder changes.
        mPayEditableInfoBar?.setOnClearClickListener {
            val logTraceViewModel = logTraceViewModel
            PayLogUtil.logTrace(
                "c_pay_backcard_clear_name",
                PayLogUtil.getTraceExt(
                    logTraceViewModel?.mOrderID ?: 0,
                    logTraceViewModel?.mRequestID, logTraceViewModel?.mMerchantId,
                    logTraceViewModel?.mPayToken, ""
                ) as HashMap<String, Any>
            )
        }
        return lCardHolderView
    }


    override fun setHintText(hintText: String) {
        mPayEditableInfoBar?.setHintText(hintText)
        mPayEditableInfoBar?.setEditorHintColor(context!!.resources.getColor(R.color.ui_edit_hint))
    }

    /**
     * 显示银行的帮助提示
     */
    private fun showBankHelpTip() {
        // A context that is not a FragmentActivity gives a null manager, which is passed on as it
        // is.
        val activity = context as? FragmentActivity
        val manager = activity?.supportFragmentManager
        context?.let {
            val model =
                PayBankCardInfoTipModel(
                    if (helpTitle.isNullOrEmpty()) PayResourcesUtil.getString(R.string.pay_bank_card_holder_title) else helpTitle,
                    null,
                    if (helpContent.isNullOrEmpty()) PayResourcesUtil.getString(R.string.pay_bank_card_holder_content_tips) else helpContent,
                    null
                )
            val view = PayBankCardInfoTipView(context)
            PayCommonBussinessUtil.go2PayBankHelpHalfFragment(model, view, manager, isFrontCashier)
        }
    }

    override fun setBankHelpTipText(helpTipsJson: String) {
        // Expects a JSON object with a "title" string and an "items" string list; a missing
        // "items" leaves helpContent unchanged.
        val map = JsonUtils.toSimpleObjectMap(helpTipsJson)
        helpTitle = map.get("title") as String?
        val items = (map.get("items") as List<String>?)
        // Items are joined with a blank line, e.g. ["a","b"] on empty content gives "a\n\nb";
        // helpContent is never reset, so a later call appends after earlier text.
        items?.forEach {
            helpContent = if (helpContent.isNullOrEmpty()) it else helpContent + "\n\n" + it
        }
    }

    /**
     * 初始化 持卡人姓名/证件信息
     */
    private fun initHolderContent() {
        // With a non-blank account name the field shows that name locked and the question icon
        // logs and calls the account help callback; otherwise the icon opens the bank help sheet
        // and setUserInfo decides whether the authenticated name is locked in.
        if (cardholderModel?.myAccountName?.isNotBlank() == true) {
            initUserInfo(mPayEditableInfoBar as CardHolderView, true)
            mPayEditableInfoBar!!.setQuestImgVisibility(true)
            mPayEditableInfoBar!!.setOnQuestImgClickListener {
                logAction("c_pay_show_fill_in_bankcard_name_about")
                mIMyAccountHelpCallback?.callBack()
                hideSoftInput()
            }
        } else {
            mPayEditableInfoBar!!.setQuestImgVisibility(true)
            mPayEditableInfoBar!!.setOnQuestImgClickListener {
                hideSoftInput()
                showBankHelpTip()
            }
            setUserInfo {
                if (it) {
                    (mPayEditableInfoBar as CardHolderView).setModifyText(true, R.string.pay_cardholder_update)
                    initUserInfo(mPayEditableInfoBar as CardHolderView)
                    val logTraceViewModel = logTraceViewModel
                    PayLogUtil.logTrace(
                        "c_pay_backcard_show_name",
                        PayLogUtil.getTraceExt(
                            logTraceViewModel?.mOrderID ?: 0,
                            logTraceViewModel?.mRequestID, logTraceViewModel?.mMerchantId,
                            logTraceViewModel?.mPayToken, ""
                        ) as HashMap<String, Any>
                    )
                } else (mPayEditableInfoBar as CardHolderView).setModifyText(false)
            }

        }
    }

    //持卡人姓名不能修改
    private fun initUserInfo(cardholder: CardHolderView, isHasMyAccountName: Boolean = false) {
        // The chosen name is unwrapped with !!, so myAccountName (when the flag is set) or
        // authenticationName must be non-null; it is shown black at 16dp in a disabled edit text.
        cardholder.disableEditText(PaySpanFormatter.getBuilder(PaySpanFormatter.PaySpanFormatStyles())
            .setNormalColor(context!!, R.color.color_000000)
            .setNormalSize(context, R.dimen.DP_16)
            .format(
                (if (isHasMyAccountName) cardholderModel?.myAccountName else cardholderModel?.authenticationName)!!, null
            ))
        cardholder.setValueGravity(Gravity.CENTER_VERTICAL)
    }

    fun updateCardholderViewHolder(){
        // When the name is not locked, the row is reset to empty input: the modify label and text
        // view are hidden and the editor text is cleared.
        setUserInfo { isShow ->
            (mPayEditableInfoBar as CardHolderView).let {
                if (isShow) {
                    it.setModifyText(true, R.string.pay_cardholder_update)
                    initUserInfo(it)
                } else {
                    it.setModifyText(false, R.string.pay_cardholder_update)
                    it.setTextViewVisible(false)
                    it.cleanEditorText()
                }
            }
        }
    }

    private fun setMaxLength(etTest: EditText?, maxLength: Int) {
        etTest?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // 超出最大长度时截断
                if (s != null && s.length > maxLength) {
                    // Deleting inside afterTextChanged fires the watcher again, but the length
                    // then equals maxLength so it stops; pasting 45 characters with a limit of 40
                    // keeps the first 40.
                    s.delete(maxLength, s.length)
                }
            }
        })
    }

    /**
     * Only the title and hint resource ids are set on this default model.
     */
    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
        val lMainTitleStringResId = R.string.pay_input_creditcard_name
        val lModel = PayEditableInfoModel()
        lModel.editHintStringResId = lMainTitleStringResId
        lModel.titleStringResId = R.string.pay_creditcard_hoder_name
        return lModel
    }

    /**
     * No arguments are used.
     */
    override fun setDatas(vararg args: Any?) {

    }

    fun setMyAccountHelpCallback(callback: CtripDialogHandleEvent?) {
        mIMyAccountHelpCallback = callback
    }

    fun setPayCardInputItemCallback(callback: CtripDialogHandleEvent?) {
        mIPayCardInputItemCallback = callback
    }

    /**
     * Calling it with no argument sets the flag to false.
     */
    fun setIsUpdateCardHolder(isUpdateCardHolder: Boolean? = false) {
        this.isUpdateCardHolder = isUpdateCardHolder
    }

    private fun clickModify() {
        // Unlock in place only when authenticationName is non-blank, the card is new and saved
        // with a blank account name, and isFirstDiscount is false; isTextChanged then keeps
        // setUserInfo false for this holder.
        if (!cardholderModel?.authenticationName.isNullOrBlank() &&
            isNewAndUserInfoSaved() && !cardholderModel!!.isFirstDiscount
        ) {
            isTextChanged = true
            clearCardHolderContent()
        } else {
            mIPayCardInputItemCallback?.callBack()
        }
    }

    private fun clearCardHolderContent() {
        mPayEditableInfoBar?.let { cardholder ->
            (cardholder as CardHolderView).apply {
                // Hides the text view and the modify label before the editor is cleared.
                textViewVisible(false, true)
                cleanEditorText()
            }
        }
    }

    fun textViewVisible(isVisible: Boolean, isClearContent: Boolean) {
        mPayEditableInfoBar?.let {
            it.setTextViewVisible(isVisible)
            if (isClearContent)
                (it as CardHolderView).setModifyText(false, R.string.pay_cardholder_update)
        }
    }

    private fun isHasAuthNameAndNotUpdate(): Boolean {
        // A blank authenticationName short-circuits before isUpdateCardHolder is unwrapped;
        // otherwise isUpdateCardHolder must be non-null.
        return !(cardholderModel?.authenticationName.isNullOrBlank()) && !isUpdateCardHolder!!
    }

    private fun isNewAndUserInfoSaved(): Boolean {
        // cardInfoModel and cardholderModel must be non-null; a non-blank myAccountName makes this
        // false.
        return cardInfoModel!!.isNewCard && cardInfoModel.isUserInfoSaved && cardholderModel!!.myAccountName
            .isBlank()
    }

    private fun setUserInfo(action: (result: Boolean) -> Unit) {
        // && binds tighter than ||, so this reads: auth name present and not updating, AND (first
        // discount OR (new saved card AND text not changed)), AND not overseas. Example: non-blank
        // authenticationName, update false, isFirstDiscount false, new saved card, blank account
        // name, not overseas gives true; after clickModify sets isTextChanged, the same inputs
        // give false.
        action.invoke(isHasAuthNameAndNotUpdate() && (cardholderModel!!.isFirstDiscount || isNewAndUserInfoSaved() && !isTextChanged) && !cardInfoModel!!.isOverSea)
    }

    override fun getContent(): String {
        // Leading and trailing whitespace is stripped from the entered name before it is returned.
        return (super.getContent() as CharSequence).trim().toString()
    }
}
