/*
 * Builds and drives the SMS verification-code input row of a bank card form. Tapping the view's
 * right-hand text checks the card through IVerifyCardInfoCallback. When that returns a page model,
 * the holder shows progress and passes the model to IPaySmsCodePresenter to send the code. Callers
 * respond through smsCodeViewRole, which clears the code, runs or resets the countdown, and
 * forwards discount alerts and bank-association errors to ISmsCodeCallback. Two flags,
 * hasClickObtainSmsCode and needResendObtainSmsCode, record whether a code was requested and
 * whether it must be requested again; the send path does nothing until setDatas supplies the
 * verifier and presenter.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.view.View
import android.widget.EditText
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.callback.IPaySmsCodePresenter
import ctrip.android.pay.business.bankcard.callback.ISmsCodeCallback
import ctrip.android.pay.business.bankcard.callback.ISmsViewRole
import ctrip.android.pay.business.bankcard.callback.IVerifyCardInfoCallback
import ctrip.android.pay.business.bankcard.view.SmsCodeView
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.common.util.CountdownClocks
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent
import java.util.concurrent.TimeUnit

class SmsCodeViewHolder(ctx: Context, logTraceViewModel: LogTraceViewModel?,
                        private val cardNoRequestFocusCallback: CtripDialogHandleEvent?,
                        private val referenceId: String) :
        CardBaseViewHolder(ctx, logTraceViewModel) {

    private var mVerifyCardInfoCallback: IVerifyCardInfoCallback? = null
    private var mPaySmsCodePresenter: IPaySmsCodePresenter? = null
    private var mSmsCodeView: SmsCodeView? = null
    // 有没有点击过获取
    var hasClickObtainSmsCode = false

    // 是否需要重新获取短信验证码
    var needResendObtainSmsCode = false
    private var mSmsCodeCallback: ISmsCodeCallback? = null
    /**
     * Role handed to collaborators; goToCardsFragment, notifyWillClose and setCardInfo2Update are
     * empty, so those requests have no effect here.
     */
    val smsCodeViewRole = object : ISmsViewRole {
        override fun goToCardsFragment() {}
        override fun getContext(): Context? {
            return ctx
        }
        override fun showDiscountAlert(msg: CharSequence?, discounts: ArrayList<PDiscountInformationModel>?, result: Int?) {
            // Copies the discounts into an element-nullable ArrayList for the handler and passes
            // callback() as the alert's action.
            mSmsCodeCallback?.showDiscountAlertHandler(msg, discounts?.let { ArrayList<PDiscountInformationModel?>(it) }, callback(), result)
        }

        override fun notifyWillClose() {
        }

        override fun associateWithBank(msg: String?, bankCode: String?) {
            // 关联失败流程
            mSmsCodeCallback?.associateWithBankOnError(msg, bankCode)
        }

        override fun hideProgressCircle() {
            mSmsCodeView?.dissmissProgress()
        }

        override fun setCardInfo2Update(reverifyCardInfo: Boolean) {
        }

        override fun requestCardInputFocusIfNeeded() {
            cardNoRequestFocusCallback?.callBack()
        }

        override fun clearSmsCode(isClearReferenceCode: Boolean) {
            clearContent()
            // Clearing the reference code too leaves the state as "not requested, must resend", so
            // requireResendIfNeeded stays silent, and the presenter drops its reference id.
            if (isClearReferenceCode) {
                hasClickObtainSmsCode = false
                needResendObtainSmsCode = true
                mPaySmsCodePresenter?.clearReferenceIDCallback()
            }
        }

        override fun startCountdown() {
            mSmsCodeView?.startVerifyCodeTimer()
        }

        override fun resetCountdownImmediately() {
            mSmsCodeView?.resetVerifyBtnImmediately()
            // Stops both the view's button timer and the shared CountdownClocks, so a newly built
            // holder will not resume the countdown in initSmsCode.
            CountdownClocks.cancel()
        }
        // Alert action: wipes the typed code, drops the presenter's reference id, re-verifies the
        // card and sends a new code only if verification returns a model.
        private fun callback(): CtripDialogHandleEvent {
            return CtripDialogHandleEvent {
                mSmsCodeView?.clearEditText()
                mPaySmsCodePresenter?.clearReferenceIDCallback()
                mVerifyCardInfoCallback?.verifyCardInfos(true)?.let {
                    sendVerifyCode(it)
                }
            }
        }
    }

    override fun initView(): View? {
        initSmsCode()
        return mSmsCodeView
    }

    override fun setDatas(vararg args: Any?) {
        // Positional arguments: index 0 must be the card verifier and index 1 the presenter.
        mVerifyCardInfoCallback = args[0] as IVerifyCardInfoCallback
        mPaySmsCodePresenter = args[1] as IPaySmsCodePresenter
    }

    private fun initSmsCode() {
        mSmsCodeView = SmsCodeView(context, PayResourcesUtil.getString(R.string.pay_verify_code))
        mSmsCodeView?.isFocusable = true
        mSmsCodeView?.isFocusableInTouchMode = true
        mSmsCodeView?.setEditTextEnable(true, false)
        mSmsCodeView?.setEditTextHint(R.string.pay_input_verify_code)
        mSmsCodeView?.setEditTextInputMaxLength(editMaxLength)
        mSmsCodeView?.setRightText(true, R.string.pay_sms_obtain)
        mSmsCodeView?.setRightTextClickListener { onClickListener() }
        mSmsCodeView?.updateLayoutParams()
        mSmsCodeView?.setEditTextClickListener {
            logAction("c_pay_show_fill_in_bankcard_smscode")
        }
        // 倒计时未结束时继续计时
        if (!CountdownClocks.isFinished()) {
            // A non-blank referenceId means a code is already pending, so the row counts as
            // requested and needs no resend.
            if (!referenceId.isNullOrBlank()) {
                hasClickObtainSmsCode = true
                needResendObtainSmsCode = false
            }
            // Remaining milliseconds are truncated to seconds and 2 is added; for example, 37500
            // ms left gives 37 + 2 = 39 seconds for the timer.
            mSmsCodeView?.startVerifyCodeTimer((2 + TimeUnit.MILLISECONDS.toSeconds(CountdownClocks.getCurrentTimeMillis())).toInt())
        }
    }

    override val editText: EditText?
        get() = mSmsCodeView?.getmEditText()
    override fun getView(): View? = mSmsCodeView

    /**
     * Counts as not editable only when the edit text exists and is disabled; with no view it
     * returns false.
     */
    override fun isNotEditable(): Boolean {
        val text = editText
        if (text != null) {
            return !text.isEnabled
        }
        return false
    }

    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel? = null

    override fun getContent(): String {
            // Strips spaces, so "123 456" becomes "123456"; returns an empty string when there is
            // no view.
            return mSmsCodeView?.getEditTextValue()?.replace(" ", "") ?: ""
        }

    override fun clearContent() {
        mSmsCodeView?.clearEditText()
        mSmsCodeView?.setSelected(true)
    }

    override val editMaxLength: Int
        get() = 6

    fun setISmsCodeCallback(iSmsCodeCallback: ISmsCodeCallback?) {
        mSmsCodeCallback = iSmsCodeCallback
    }

    /**
     * 如果需要，提示重新获取验证码
     * @return 是否提示了
     */
    fun requireResendIfNeeded(): Boolean {
        // Toasts only when a code was requested and no resend is already pending. It then clears
        // the old code and resets the click flag, so later calls return false until the user
        // requests again.
        if (hasClickObtainSmsCode && !needResendObtainSmsCode) {
            CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_resend_sms_because_card_data_changed))
            // 清除旧的验证码
            clearContent()
            hasClickObtainSmsCode = false
            return true
        }
        return false
    }

    private fun onClickListener() {
        logAction("c_pay_show_fill_in_bankcard_getsms")
        // Flags are set before verification, so they record a request even when verifyCardInfos
        // returns null and nothing is sent.
        hasClickObtainSmsCode = true
        needResendObtainSmsCode = false
        val bankCardPageModel = mVerifyCardInfoCallback?.verifyCardInfos(true)
        if (bankCardPageModel != null) {
            sendVerifyCode(bankCardPageModel)
        }
    }

    private fun sendVerifyCode(bankCardPageModel: BankCardPageModel) {
        mSmsCodeView?.showProgressVersionB()
        mSmsCodeView?.setEditTextHint(R.string.pay_input_verify_code)
        mPaySmsCodePresenter?.sendVerifyCodeCallback(bankCardPageModel)
    }
}
