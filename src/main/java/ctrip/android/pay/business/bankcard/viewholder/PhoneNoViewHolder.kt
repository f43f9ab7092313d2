/*
 * Builds the phone-number row of a bank-card form and runs its change-number flow. initView
 * creates a PayPhoneView that starts editable, or read-only with a modify link when a number is
 * given. Tapping the link checks the handle-point callback first, then either unlocks the field,
 * replays the stored card model, or shows progress and asks the presenter set through setDatas for
 * a new model. The presenter answers through loadModifyNumberSuccess or loadModifyNumberFail,
 * which unlock the field or restore the link, or pass code 11 to the installment callback.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.view.View
import android.widget.EditText

import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.callback.ICTPayCallback
import ctrip.android.pay.business.bankcard.callback.IPayInstallmentCallback
import ctrip.android.pay.business.bankcard.ivew.ModifyPhoneNumberView
import ctrip.android.pay.business.bankcard.presenter.IModifyPhoneNumPresenter
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.component.PayPhoneView
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.business.ViewModel

class PhoneNoViewHolder(
    context: Context,
    private val operateEnum: PayCardOperateEnum?,
    logTraceViewModel: LogTraceViewModel?,
    val phoneNo: String?,
    val installmentUnableCallback: IPayInstallmentCallback? = null,
) : CardBaseViewHolder(context, logTraceViewModel), ModifyPhoneNumberView<ViewModel> {
    private var mPhone: PayPhoneView? = null
    private var mHanldPointCallback: ICTPayCallback? = null
    private var mCardModel: ViewModel? = null

    /** The last card model a phone change answered with (replayed when installment is dropped). */
    val cardModel: ViewModel? get() = mCardModel
    private var modifyPhoneNumPresenter: IModifyPhoneNumPresenter<ViewModel>? = null

    override fun initView(): View? {
        initPhone()
        return mPhone
    }

    private fun initPhone() {
        mPhone = PayPhoneView(this.context, PayResourcesUtil.getString(R.string.pay_phone_num)).apply {
            this.isFocusable = true
            this.isFocusableInTouchMode = true
        }
        // A blank number or the UPDATEPHONE operation opens an empty editable field with no modify
        // link; otherwise the given number is shown disabled.
        if (phoneNo.isNullOrBlank() || operateEnum == PayCardOperateEnum.UPDATEPHONE) {
            setPhoneEditable(true)
            mPhone?.updateLayoutParams()
        } else {
            setPhoneEditable(false)
            mPhone?.setEditTextValue(phoneNo)
            mPhone?.setRightText(true, R.string.pay_phone_modify)
            mPhone?.setRightTextClickListener {
                onClickListener()
            }
            mPhone?.updateLayoutParams()
            mPhone?.setEditTextClickListener { logAction("c_pay_show_fill_in_bankcard_phone") }
        }
    }

    override fun getView(): View? {
        return mPhone
    }

    private fun setPhoneEditable(isEnable: Boolean) {
        mPhone?.setEditTextEnable(isEnable, true)
    }

    override fun setDatas(vararg args: Any?) {
        // Only a presenter in args[0] is kept; any other type leaves it null, so a tap on modify
        // just clears and unlocks the field.
        modifyPhoneNumPresenter = args[0] as? IModifyPhoneNumPresenter<ViewModel>
    }

    private fun onClickListener() {
        logAction("c_pay_show_fill_in_bankcard_updatephone")
        // A true result from the handle-point callback consumes the tap, so no unlock or request
        // follows.
        if (mHanldPointCallback?.onCallback() == true) return
        if (modifyPhoneNumPresenter == null) {
            setPhoneEditable()
            return
        }
        // A positive sub bitmap replays the stored card model with code 0 instead of sending a
        // request; for example 2 skips the request, while null or 0 shows progress and sends one.
        val subBitMap = modifyPhoneNumPresenter?.mCardPolicySubBitMap ?: 0

        if (subBitMap > 0) {
            loadModifyNumberSuccess(mCardModel, 0, "")
        } else {
            mPhone?.showProgressVersionB()
            modifyPhoneNumPresenter?.sendUsedCardSecondRequest(this)
        }
    }

    fun setHandlePointCallback(callback: ICTPayCallback?) {
        mHanldPointCallback = callback
    }

    override fun loadModifyNumberSuccess(model: ViewModel?, resultCode: Int, resultMessage: String) {
        // A null model keeps the previously stored card model.
        model?.let {
            mCardModel = it
        }
        // Code 11 only forwards the message and leaves progress and the field as they are; any
        // other code acts only when the model is non-null.
        if (resultCode == 11) {
            installmentUnableCallback?.callback(resultMessage)
        } else {
            model?.run {
                mPhone?.dissmissProgress()
                setPhoneEditable()
                modifyPhoneNumPresenter?.onSuccess(this)
                mIPayCreditCardView?.resetHighLightView()
                this@PhoneNoViewHolder.updateCardView(this)
            }
        }
    }

    /**
     * Hides the modify link, then enables and empties the field so the new number is typed from
     * scratch.
     */
    private fun setPhoneEditable() {
        mPhone?.setRightTvVisibility(false)
        setPhoneEditable(true)
        mPhone?.setEditTextValue("")
    }

    override fun loadModifyNumberFail() {
        // Brings the modify link back so the user can try again.
        mPhone?.dissmissProgress()
        mPhone?.setRightText(true, R.string.pay_phone_modify)
    }

    override fun getContent(): String {
        // Spaces are stripped, so a shown "138 0000 0000" returns "13800000000"; with no view the
        // result is an empty string.
        return mPhone?.editTextValue?.replace(" ", "") ?: ""
    }

    override val editText: EditText?
        get() = mPhone?.getmEditText()

    fun isEnabled(): Boolean {
        return editText?.isEnabled ?: false
    }

    override fun setPayEditableInfoText(content: String?) {
        content?.let { mPhone?.setEditTextValue(it) }
    }

    /**
     * With no edit text both this and isEnabled return false, so neither state is claimed.
     */
    override fun isNotEditable(): Boolean {
        return editText?.isEnabled == false
    }

    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel? {
        return null
    }

    /**
     * The limit counts characters as typed, before getContent removes spaces.
     */
    override val editMaxLength: Int
        get() = 13

}
