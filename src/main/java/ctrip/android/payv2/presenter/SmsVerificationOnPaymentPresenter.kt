/*
 * Runs the SMS one-time-code screen shown during card payment. It wires the title, send-code
 * button, submit button and modify-phone action on an IMultiVerifyView. Each send builds a new
 * SmsSendPresenter attached to mSmsViewRole, which reports back to switch loading, start or reset
 * the shared CountdownClocks countdown and clear the referenceID. Submitting writes the code into
 * the cache bean's card model and hands payment to a lazily created LightCardPaymentPresenter,
 * which calls back through mSubmitPayViewRole. Changing the phone may first go through point
 * handling and a used-card second request, and onAttach must run first because it installs every
 * listener through initViews.
 */
package ctrip.android.payv2.presenter

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.bankcard.callback.ISmsViewRole
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.common.util.CountdownClocks
import ctrip.android.pay.business.risk.verify.sms.IMultiVerifyView
import ctrip.android.pay.business.risk.verify.sms.RichVerificationCallback
import ctrip.android.pay.business.risk.verify.sms.SmsButton
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.utils.PayCallUtil
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.DoubleCheckUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.payv2.R
import ctrip.android.payv2.bankcard.callback.IBindCardCallback
import ctrip.android.payv2.bankcard.presenter.HandlePointPresenter
import ctrip.android.payv2.bankcard.util.CardUtil
import ctrip.android.payv2.http.model.UsedCardSecondResponseType
import ctrip.android.payv2.http.service.PayUsedCardSecondHTTP
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.submit.LightCardPaymentPresenter
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.payv2.view.utils.go2HalfFragment
import ctrip.android.payv2.view.utils.hideHalfHomeFragment
import ctrip.android.payv2.view.utils.removeHalfScreenAllFragment
import ctrip.android.payv2.view.utils.showHalfHomeFragment
import ctrip.android.payv2.view.utils.RichVerificationHelper
import ctrip.android.payv2.view.viewmodel.BankCardItemModel
import ctrip.android.payv2.view.viewmodel.CardViewPageModel
import ctrip.foundation.util.NetworkStateUtil
import java.util.concurrent.TimeUnit

/**
 * Shares mCacheBean and mCardModel with other presenters, and changes mCardModel's operateEnum,
 * referenceID and phoneNO in place.
 */
class SmsVerificationOnPaymentPresenter(
    val mCacheBean: PaymentCacheBean? = null,
    private val mCardModel: CardViewPageModel?
) : CommonPresenter<IMultiVerifyView>(), IVCodeClearable {

    /**
     * Created on the first submit and reused afterwards, so its mNeedResendSmsCode flag carries
     * over between submits and is also changed by startCountdown and clearReferenceID.
     */
    private var mPayPresenter: LightCardPaymentPresenter? = null

    /**
     * Restores the plain re-get label. The loading indicator is switched off only when hideLoading
     * is true, so the end of a countdown (false) leaves it alone, while a cancel or an immediate
     * reset (true) clears it.
     */
    private fun resetSms(hideLoading: Boolean = false) {
        view?.contentView?.flSmsView?.setText(PayResourcesUtil.getString(R.string.pay_re_get_verify_code))
        if (hideLoading) {
            view?.smsLoading(false)
        }
    }

    override fun onAttach() {
        super.onAttach()
        // Logs the page view with order id, request id, bus type, merchant id and pay token, but
        // only when a cache bean exists.
        mCacheBean?.apply {
            PayLogTraceUtil.logPage(
                LogTraceViewModel(
                    orderInfoModel?.payOrderCommModel?.orderId,
                    orderInfoModel.payOrderCommModel.requestId,
                    busType,
                    orderInfoModel?.payOrderCommModel?.merchantId,
                    orderInfoModel?.payOrderCommModel?.payToken
                ), "pay_show_otp"
            )
        }
        // Only the close icon is shown. INVISIBLE hides the back icon but keeps its layout space.
        view?.rootView?.titleView?.setCloseSvgVisibility(View.VISIBLE)
        view?.rootView?.titleView?.setBackSvgShow(View.INVISIBLE)
        // The fragment handles the close first, then the cancel action is logged.
        view?.rootView?.titleView?.setCloseSvgClickListener {
            view?.fragment?.clickCloseIcon()
            mCacheBean?.apply {
                PayLogUtil.payLogAction("c_pay_show_otp_cancel", LogTraceViewModel(
                    orderInfoModel?.payOrderCommModel?.orderId,
                    orderInfoModel.payOrderCommModel.requestId,
                    busType,
                    orderInfoModel?.payOrderCommModel?.merchantId,
                    orderInfoModel?.payOrderCommModel?.payToken
                ))
            }

        }
        initViews()
    }

    /**
     * Installs every listener on the content view and ends with sendSmsAutoIfNeeded, whose posted
     * click relies on the SMS button callback already being set.
     */
    private fun initViews() {
        view?.rootView?.titleView?.setTitle(PayResourcesUtil.getString(R.string.pay_messager_title))
        view?.contentView?.flModifyPhone?.visibility = View.VISIBLE
        view?.contentView?.tvOk?.setOnClickListener {
            mCacheBean?.apply {
                PayLogUtil.payLogAction("c_pay_show_otp_submit", LogTraceViewModel(
                    orderInfoModel?.payOrderCommModel?.orderId,
                    orderInfoModel.payOrderCommModel.requestId,
                    busType,
                    orderInfoModel?.payOrderCommModel?.merchantId,
                    orderInfoModel?.payOrderCommModel?.payToken
                ))
            }
            // The code is read from the OK button's tag. A tag that is not a String becomes null
            // and is still submitted.
            submitPayment(it.tag as? String)
        }
        setSmsCodeSendReminder()
        view?.contentView?.flSmsView?.setCallback(object : SmsButton.SmsSendCallback {
            // The point amount is recalculated before the view's current discount is read, so the
            // new SmsSendPresenter gets the updated discount. Each send replaces mSmsSendPresenter
            // with a fresh instance.
            override fun onStartLoading(smsButton: SmsButton?) {
                view?.callback()?.calcPointAmount()
                mSmsSendPresenter = SmsSendPresenter(view?.callback()?.currentDiscount, mCacheBean, mCardModel,
                    mCardModel?.operateEnum).apply {
                    attachView(mSmsViewRole)
                    sendSmsCode()
                }
                view?.smsLoading(true)
            }

            // A countdown of 0 restores the plain label. Any other value appends the seconds, e.g.
            // 45 gives the re-get text followed by " 45s".
            override fun onCountdown(smsButton: SmsButton?, countdown: Int) {
                if (countdown == 0) {
                    resetSms(false)
                } else {
                    view?.contentView?.flSmsView?.setText(
                        String.format(
                            PayResourcesUtil.getString(R.string.pay_re_get_verify_code) + " %ss",
                            countdown
                        )
                    )
                }
            }

            override fun onCancel(smsButton: SmsButton?) {
                resetSms(true)
            }

        })
        view?.contentView?.flSmsView?.setOnClickListener {
            // Without network only a toast appears and loading never starts, but the reacquire
            // action is logged in both cases.
            if (!NetworkStateUtil.checkNetworkState()) {
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_network_not_available_sms))
            } else {
                view?.contentView?.flSmsView?.startLoading()
            }
            mCacheBean?.apply {
                PayLogUtil.payLogAction("c_pay_show_otp_reacquire", LogTraceViewModel(
                    orderInfoModel?.payOrderCommModel?.orderId,
                    orderInfoModel.payOrderCommModel.requestId,
                    busType,
                    orderInfoModel?.payOrderCommModel?.merchantId,
                    orderInfoModel?.payOrderCommModel?.payToken
                ))
            }
        }
        view?.contentView?.flModifyPhone?.setOnClickListener {
            // A second click on this view within 500 ms is ignored.
            if (DoubleCheckUtils.isFastDoubleClick(it, 500L)) {
                return@setOnClickListener
            }
            PayLogUtil.logAction("c_pay_show_otp_modifyphone",
                mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0L,
                mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId.toString(),
                mCacheBean?.busType.toString()
            )
            if(PayABTest.isKeyBoardB()) {
                view?.contentView?.hideKeyboard()
            }
            // When handlePoint reports that it took over, phone modification stops here.
            if (handlePoint()) {
                return@setOnClickListener
            }
            // The server request is sent only when the update-phone policy bitmap is 0 and the
            // page is not already in UPDATEPHONE mode. Otherwise modifySuccessfully(true) runs,
            // which always opens the phone-modification page.
            if (mCardModel?.selectCreditCard?.inputCtrl_UpdatePhone?.cardPolicySubBitMap == 0 &&
                mCardModel.operateEnum != PayCardOperateEnum.UPDATEPHONE
            ) {
                sendMobileModificationRequest()
            } else {
                modifySuccessfully(true)
            }
        }
        sendSmsAutoIfNeeded()
    }

    /**
     * A blank or null referenceID means no code is pending, so a send starts by clicking the
     * button once the view has been laid out (post). Otherwise a countdown that is still running
     * is resumed.
     */
    private fun sendSmsAutoIfNeeded() {
        if (mCardModel?.bankCardPageModel?.referenceID.isNullOrBlank()) {
            view?.contentView?.run {
                post {
                    flSmsView.callOnClick()
                }
            }
        } else {
            continueShowCountdownNum()
        }
    }

    /**
     * Converts the shared clock's milliseconds to whole seconds and adds 2, e.g. 57,400 ms gives
     * 57 + 2 = 59. Returns true when a countdown was restarted and false when the clock had
     * finished.
     */
    private fun continueShowCountdownNum(): Boolean {
        if (!CountdownClocks.isFinished()) {
            val offset = TimeUnit.MILLISECONDS.toSeconds(CountdownClocks.currentTimeMillis).toInt() + 2
            view?.contentView?.flSmsView?.startCountdown(offset)
            return true
        }
        return false
    }

    /**
     * The code is stored and submitted only when the cache bean has a card view model. The SMS
     * strategy is logged either way. Its third argument is true only when a pay presenter exists
     * and does not need a resend.
     */
    fun submitPayment(verifyCode: String?) {
        mCacheBean?.apply {
            cardViewPageModel?.let { model ->
                model.bankCardPageModel?.verifyCode = verifyCode
                submitPaymentWithoutVerifyCode()
            }
        }
        val hasSmsCode = verifyCode?.isNotBlank() == true
        CardUtil.logSmsStrategy(true, hasSmsCode, mPayPresenter?.mNeedResendSmsCode == false)
    }

    /**
     * The payment presenter is built once around the selected card. The resend flag is recomputed
     * on every call: true when referenceID is blank or null.
     */
    fun submitPaymentWithoutVerifyCode() {
        if (mPayPresenter == null) {
            mPayPresenter = LightCardPaymentPresenter(mCardModel?.selectCreditCard, mCacheBean).apply {
                attachView(mSubmitPayViewRole)
            }
        }
        mPayPresenter!!.mNeedResendSmsCode = mCardModel?.bankCardPageModel?.referenceID.isNullOrBlank()
        // Common loading is shown when pay() returns true. When it returns false, the input is
        // cleared only if a resend is needed.
        if (mPayPresenter!!.pay()) {
            view?.commonLoading(true)
        } else if (mPayPresenter!!.mNeedResendSmsCode) {
            view?.contentView?.clearText()
        }
    }

    /**
     * The statement is the reminder prefix followed by the phone number as returned by
     * PayUtil.showStarForPhoneNO.
     */
    private fun setSmsCodeSendReminder() {
        val content = with(StringBuilder(PayResourcesUtil.getString(ctrip.android.pay.business.R.string.pay_verify_phone_number_with_sending_sms_code_3))) {
            append(PayUtil.showStarForPhoneNO(mCardModel?.selectCreditCard?.bankCardInfo?.phoneNum))
            toString()
        }
        view?.contentView?.setStatement(content)
    }

    /**
     * Shows the success text in one colour resource, then a space, then the spaced-out phone
     * number from formatPhone in a second colour.
     */
    private fun setPhoneModifiedReminder() {
        view?.contentView?.setStatement(
            CharsHelper.MultiSpanBuilder()
                .appendForegroundColor(
                    PayResourcesUtil.getString(R.string.payV2_verify_phone_number_modify_success),
                    R.color.pay_color_666666
                )
                .appendSpace()
                .appendForegroundColor(formatPhone(), R.color.pay_color_333333)
                .build()
        )
    }

    /**
     * Returns quietly when the cache bean or card model is missing. The request is for the
     * currently selected card, with an empty string and two false flags. The loading indicator is
     * cleared on both success and failure.
     */
    private fun sendMobileModificationRequest() {
        mCacheBean ?: return
        mCardModel ?: return
        view?.modifyPhoneLoading(true)
        val cardSecondRouteModel = UsedCardSecondRoutePresenter.getCardSecondRouteModel(mCacheBean)
        val cardModel: BankCardItemModel = mCacheBean.selectPayInfo.selectCardModel
        PayUsedCardSecondHTTP.sendUsedCardSecondRequest(cardSecondRouteModel, cardModel, "", false, false, object : PayHttpCallback<UsedCardSecondResponseType>() {
            override fun onSucceed(response: UsedCardSecondResponseType?) {
                view?.modifyPhoneLoading(false)
                // A head code of 11 asks the user first. The half home screen is hidden,
                // confirming restores it and continues with modifySuccessfully(false), and
                // cancelling removes all half-screen fragments. Any other code, or a null
                // response, continues directly.
                val needShowDialog = response?.head?.code == 11
                if (needShowDialog) {
                    hideHalfHomeFragment(view?.fragment?.activity?.supportFragmentManager)
                    AlertUtils.showExcute(view?.fragment?.activity, response?.head?.message, PayResourcesUtil.getString(R.string.pay_no_installment_pay),
                        PayResourcesUtil.getString(R.string.pay_cancel), {
                            showHalfHomeFragment(view?.fragment?.activity?.supportFragmentManager)
                            modifySuccessfully(false)
                        }, {
                            removeHalfScreenAllFragment(view?.fragment?.activity?.supportFragmentManager)
                        }, false, "")
                } else {
                    modifySuccessfully(false)
                }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                view?.modifyPhoneLoading(false)
                // On failure only the loading indicator and a retry toast change, and the phone
                // stays as it was.
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_foundation_net_error_to_retry))
            }
        })
    }

    /**
     * Builds the HandlePointPresenter once. Its clear callback empties the code input, and its
     * bind-card callback forwards success to the view's callback and always reports points as
     * unchecked. Returns that presenter's verdict for the current point usage and selected card.
     */
    private fun handlePoint(): Boolean {
        if (mHandlePointPresenter == null) {
            mHandlePointPresenter = HandlePointPresenter(
                view?.fragment,
                {
                    view?.contentView?.clearText()
                },
                object : IBindCardCallback {
                    override fun onBindCardSuccess(cardModel: BankCardItemModel?) {
                        view?.callback()?.onBindCardSuccess(cardModel?.bankCardInfo)
                    }

                    override fun getIsPointChecked(): Boolean {
                        return false
                    }

                }
            )
        }
        return mHandlePointPresenter!!.handlePoint(mCacheBean, view?.callback()?.pointUsed(), mCardModel?.selectCreditCard)
    }

    private fun modifySuccessfully(modifyDirectly: Boolean) {
        // The operate enum is updated first, so RichVerificationHelper receives the new value.
        setOperateEnum(mCardModel?.selectCreditCard)
        // If modifyDirectly is true, the phone page always opens. If it is false, the
        // multi-verification page opens unless the helper reports that an SMS verification page is
        // needed, in which case the phone page opens.
        val needJump = !modifyDirectly && !RichVerificationHelper.needJump2SmsVerificationPage(mCardModel?.operateEnum,
            mCardModel?.selectCreditCard, false)
        if (needJump) {
            view?.callback()?.go2MultiVerificationPage(view?.fragment?.contentHeight ?: 0)
        } else {
            go2ModificationPhonePage()
        }
    }

    private fun go2ModificationPhonePage() {
        // Blank or non-String results are ignored but still return true. A new number is stored on
        // the page model, the reminder is updated, the input is cleared, the countdown is reset
        // and a new send starts by clicking the button.
        val callback = object : RichVerificationCallback {
            override fun onResult(newPhoneNO: Any?): Boolean {
                (newPhoneNO as? String)?.let {
                    if (it.isBlank()) return@onResult true
                    mCardModel?.bankCardPageModel?.phoneNO = it
                    setPhoneModifiedReminder()
                    view?.contentView?.clearText()
                    mSmsViewRole.resetCountdownImmediately()
                    view?.contentView?.flSmsView?.callOnClick()
                }
                return true
            }
        }
        // Nothing opens when the fragment has no fragment manager.
        view?.fragment?.fragmentManager?.let { fragmentManager ->
            val fragment = RichVerificationHelper.buildPhoneModificationFragment(
                mCardModel?.selectCreditCard?.bankCardInfo?.phoneNum,
                mCacheBean?.phoneRegularExpression, callback
            )
            // In the keyboard B variant, the modify-phone click has already hidden the keyboard,
            // and the page opens 300 ms later.
            if (PayABTest.isKeyBoardB()) {
                view?.contentView?.postDelayed({ go2HalfFragment(fragmentManager, fragment) }, 300)
            } else {
                go2HalfFragment(fragmentManager, fragment)
            }
        }
    }

    /**
     * A bitmap of 0 maps to CHECK. Any other value, or a missing update-phone control, maps to
     * UPDATEPHONE. The result is copied onto the selected card so both models agree.
     */
    private fun setOperateEnum(modifiedCard: BankCardItemModel?) {
        mCardModel?.operateEnum = if (modifiedCard?.inputCtrl_UpdatePhone?.cardPolicySubBitMap == 0) {
            PayCardOperateEnum.CHECK
        } else {
            PayCardOperateEnum.UPDATEPHONE

        }
        mCardModel?.selectCreditCard?.operateEnum = mCardModel?.operateEnum
    }

    /**
     * Forces the next submit to need a resend and empties referenceID, so sendSmsAutoIfNeeded and
     * submitPaymentWithoutVerifyCode treat no code as pending.
     */
    override fun clearReferenceID() {
        mPayPresenter?.mNeedResendSmsCode = true
        mCardModel?.bankCardPageModel?.referenceID = ""
    }

    // Inserts a space after the 3rd and 7th character of the phone number
    private fun formatPhone(): String {
        return with(StringBuilder()) {
            mCardModel?.selectCreditCard?.bankCardInfo?.phoneNum?.forEachIndexed { index, c ->
                append(c)
                // Indices are zero-based, e.g. 12345678901 becomes "123 4567 8901". A null phone
                // number gives an empty string.
                if (index == 2 || index == 6) {
                    append(" ")
                }
            }
            toString()
        }
    }

    private var mSmsSendPresenter: SmsSendPresenter? = null
    private var mHandlePointPresenter: HandlePointPresenter? = null

    /**
     * Receives results from SmsSendPresenter. Most of them are forwarded to the view's callback or
     * change the SMS button state.
     */
    private val mSmsViewRole = object : ISmsViewRole {
        override fun setCardInfo2Update(needUpdate: Boolean) {
            view?.callback()?.setCardInfo2Update(needUpdate)
        }

        override fun requestCardInputFocusIfNeeded() {

        }

        override fun showDiscountAlert(
            message: CharSequence?,
            discounts: java.util.ArrayList<PDiscountInformationModel>?,
            selectedDiscountType: Int?
        ) {
            // The half home screen is hidden before the discount alert is shown.
            hideHalfHomeFragment(view?.fragment?.fragmentManager)
            view?.callback()?.showDiscountAlert(message, discounts, selectedDiscountType)
        }

        override fun getContext(): Context {
            return view?.fragment?.context!!
        }

        // Empties the code input. When needReset is true, it also clears referenceID and forces a
        // resend on the next submit.
        override fun clearSmsCode(needReset: Boolean) {
            view?.contentView?.inputAgency?.setText("")
            if (needReset) {
                clearReferenceID()
            }
        }

        // Shows the bank-call prompt with the order's trace data, then removes every half-screen
        // fragment.
        override fun associateWithBank(message: String?, bankCode: String?) {

            PayCallUtil.showBankPrompt(

                view?.fragment?.activity,
                message,
                OrdinaryPayUtil.getCallBankPhoneInfoModel(mCacheBean),
                view?.callback()?.callbackOfChangingPayType(),
                LogTraceViewModel(
                    mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId,
                    mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
                    mCacheBean?.busType,
                    mCacheBean?.orderInfoModel?.payOrderCommModel?.merchantId,
                    mCacheBean?.orderInfoModel?.payOrderCommModel?.payToken
                ))
            removeHalfScreenAllFragment(view?.fragment?.fragmentManager)
        }

        // Restores the label and turns loading off, resets the button, and cancels the shared
        // CountdownClocks that continueShowCountdownNum reads.
        override fun resetCountdownImmediately() {
            resetSms(true)
            view?.contentView?.flSmsView?.reset()
            CountdownClocks.cancel()
        }

        // Handled as a full immediate countdown reset.
        override fun hideProgressCircle() {
            resetCountdownImmediately()
        }

        // Marks a successful send: loading stops, the button countdown starts, and the resend flag
        // is cleared. The shared clock also starts, so continueShowCountdownNum can resume the
        // countdown when the screen is rebuilt with a referenceID.
        override fun startCountdown() {
            view?.smsLoading(false)
            view?.contentView?.flSmsView?.startCountdown(false)
            mPayPresenter?.mNeedResendSmsCode = false
            CountdownClocks.start()
        }

    }

    /**
     * Gives LightCardPaymentPresenter its fragment, callback, point calculation, discount and pay
     * action, each read from the current view on every call.
     */
    private val mSubmitPayViewRole = object : LightCardPaymentPresenter.ViewRole {
        override fun getFragment(): Fragment? {
            return view?.fragment
        }

        override fun callback(): RichVerificationCallback? {
            return view?.callback()
        }

        override fun calcPointAmount() {
            view?.callback()?.calcPointAmount()
        }

        override fun getDiscount(): PDiscountInformationModel? {
            return view?.callback()?.currentDiscount
        }

        override fun pay(needExpire: Boolean) {
            view?.callback()?.pay(needExpire)
        }

    }

    /**
     * Both child presenters are detached after this presenter's own detach.
     */
    override fun detachView() {
        super.detachView()
        mSmsSendPresenter?.detachView()
        mPayPresenter?.detachView()
    }

    companion object {
        const val TAG_DIALOG_POINT = "sms.change.phone.dialog.point"
    }

}
