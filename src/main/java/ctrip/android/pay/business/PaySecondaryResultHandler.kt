/*
 * Turns the numeric result codes of a secondary payment step into UI actions on the half-screen
 * payment fragments: closing or hiding them, showing alerts, retrying submission, switching card
 * modes, or handing the failure back to the caller. Shared state lives in the PaymentCacheBean
 * (selected card, discount, password auth, SMS status) and in the interceptor data. Most branches
 * change the cache and then submit again through autoPayOrGoBack or walletBindCardAndPay.
 * Wallet-bound card payments go through walletBindCardPaySubmitPresenter, which the owner sets;
 * while it is null those calls do nothing. onDestroy releases the failure presenter that is
 * created on first use.
 */
package ctrip.android.pay.business

import android.util.Pair

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.bankcard.constant.HalfFragmentTag
import ctrip.android.pay.business.bankcard.fragment.PayCardHalfFragment
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.foundation.callback.Result
import ctrip.android.pay.foundation.callback.ResultCallback
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.PasswordAuthDataModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.pay.bankcard.presenter.CardPaymentFailedPresenter
import ctrip.android.pay.bankcard.presenter.OrdianryPayToCardHalfPresenter
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.bankcard.util.PayCardUtil
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.interceptor.PayInvocation
import ctrip.android.pay.presenter.PayDiscountPresenter
import ctrip.android.pay.presenter.PayDiscountUnavailablePresenter
import ctrip.android.pay.presenter.UsedCardSecondRoutePresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.submit.WalletBindCardPaySubmitPresenter
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.component.IProcessPayFail
import ctrip.android.pay.view.fragment.PayCurrencySelectFragment
import ctrip.android.pay.view.iview.IUsedCardView
import ctrip.android.pay.view.listener.IPayDccEdcSubmitCallback
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils
import ctrip.android.pay.view.utils.PayDiscountTransUtils
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.android.pay.view.utils.getTopHalfScreenFragment
import ctrip.android.pay.view.utils.hideHalfHomeFragment
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.utils.showHalfHomeFragment
import ctrip.android.pay.view.utils.PaySubmitUtil
import ctrip.android.pay.view.utils.RichVerificationHelper
import ctrip.android.pay.view.viewholder.SelfPayTypeViewHolder
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no threading logic of its own: every callback touches the activity's FragmentManager, so
 * calls are expected on the thread that owns the UI.
 */
class PaySecondaryResultHandler {
    /**
     * Host activity whose FragmentManager every hide, show and remove call in this class works on;
     * when it is null those calls receive null.
     */
    private var mActivity: FragmentActivity? = null
    /**
     * Shared payment state read and written by nearly every branch; it is the same object the rest
     * of the flow submits from.
     */
    private var mCacheBean: PaymentCacheBean? = null
    var data:IPayInterceptor.Data?= null
    var walletBindCardPaySubmitPresenter: WalletBindCardPaySubmitPresenter? = null
    /**
     * Not read anywhere in this class.
     */
    var digitalCurrency = false
    /**
     * Created on the first failure code 6, 25 or 40 and reused on later ones, so its state
     * persists until onDestroy.
     */
    private var mCardPaymentFailedPresenter: CardPaymentFailedPresenter? = null
    /**
     * Only used by autoPayOrGoBack when a discount became unavailable, to refresh the half-screen
     * discount before card payment is submitted again.
     */
    private var mOrdianryPayCardHalfPresenter: OrdianryPayToCardHalfPresenter? = null
    constructor(activity: FragmentActivity?, cacheBean: PaymentCacheBean?, data: IPayInterceptor.Data?){
        this.mActivity = activity
        this.mCacheBean = cacheBean
        this.data = data
    }
    /**
     * Must be called before a discount-unavailable retry, otherwise that retry skips the discount
     * refresh and the card submit that is posted after it.
     */
    fun setOrdianryPayCardHalfPresenter(presenter: OrdianryPayToCardHalfPresenter?) {
        mOrdianryPayCardHalfPresenter = presenter
    }

    /**
     * Returns true and closes every half-screen fragment only when the SMS verification fragment
     * is showing. The event callback runs only in that case and only when the activity and its
     * FragmentManager exist. Otherwise it returns false and leaves the success to the caller.
     */
    fun onSuccess(event: CtripDialogHandleEvent?): Boolean {
        if (RichVerificationHelper.isSmsVerificationFragmentShowing(mActivity?.getSupportFragmentManager())) {
            if (mActivity != null && mActivity!!.getSupportFragmentManager() != null) {
                removeHalfScreenAllFragment(mActivity!!.getSupportFragmentManager())
                if(event!= null){
                    event.callBack()
                }
            }
            return true
        }
        return false
    }
    /**
     * Returns true when this method has fully taken over the failure and false when the caller
     * should continue its own handling. Codes 4, 5, 8, 22, 23, 41, 42 and 48 return false
     * explicitly. Codes 61 to 64 and any unlisted code reach the final return false.
     */
    fun onFailure(result: Result<*>?, failureProcessor: IProcessPayFail): Boolean {
        // Runs before the code is inspected, so any typed SMS code is cleared and the loading
        // state is hidden for every failure, including the codes returned to the caller.
        resetSmsCodeOperation()
        RichVerificationHelper.commonLoading(mActivity?.getSupportFragmentManager(), false)
        // A null result becomes -1, which matches no branch, so the method returns false.
        val code = result?.code?:-1
        val walletBindCardModel = data?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel
        // Unlike isWalletBindCard(), this also requires backToWallet and reads the card from
        // data's cache bean, so it only decides which activity hosts the dialogs.
        val isWalletBindCard = (walletBindCardModel?.isWalletBindCard == true && walletBindCardModel?.backToWallet == true)
        val dialogActivity = AlertUtils.getCurrentFragmentActivity(isWalletBindCard, CtripPayInit.getCurrentFragmentActivity(), mActivity)
        when(code){
            4, 5, 8, 41, 42 -> {
                removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                return false
            }
            // Switches to another pay type through the lazily created failure presenter and keeps
            // the half screens as they are.
            6, 25, 40 -> {
                changePayType()
                return true
            }
            11, 14 -> {
                removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                PaySubmitUtil.showAlert(dialogActivity, result)
                return true
            }
            // Hides the home half screen while the alert shows; confirming restores it and clears
            // the SMS field so the user enters a new code.
            17 -> {
                hideHalfHomeFragment(mActivity?.getSupportFragmentManager())
                PaySubmitUtil.showAlert(dialogActivity, result, PayResourcesUtil.getString(R.string.payV2_submit_fail_determine)) {
                    showHalfHomeFragment(mActivity?.getSupportFragmentManager())
                    RichVerificationHelper.clearSmsCode(mActivity?.getSupportFragmentManager())
                }
                return true
            }
            // Passes 46 so that cancelling reopens the home half screen instead of closing
            // everything; the alert, cancel and continue actions each log with order id, request
            // id and bus type.
            46 -> {
                onDiscountUnavailable(46)
                PayLogUtil.logAction("c_pay_shoubangli_error_alert", mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId?:0L, mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId, "${mCacheBean?.busType}")
                return true
            }
            // Asks for the payment password; the outcome arrives in verifyPasswordCallback, which
            // stores the auth token and submits again or cancels the payment.
            55 -> {
                RichVerificationHelper.commonLoading(mActivity?.getSupportFragmentManager(), false)
                PayBusinessUtil.verifyPassWord(mActivity, null, null,
                        false, true, "ctrip_pay_prepay_pwdcheck",
                        mCacheBean?.orderInfoModel?.payOrderCommModel?.payToken?:"",
                        verifyPasswordCallback,
                        mCacheBean?.orderInfoModel?.payOrderCommModel)
                return true
            }
            // Wallet-bound cards cancel the wallet submission. Other cards reopen the home half
            // screen and request a second route for the selected card, which may switch it to
            // rebind mode.
            36 -> {
                hideHalfHomeFragment(mActivity?.getSupportFragmentManager())
                val errorMsg = result?.message
                AlertUtils.showErrorInfoWithTitle(
                    dialogActivity,
                    "\n\u652f\u4ed8\u5931\u8d25",
                    errorMsg,
                    PayResourcesUtil.getString(R.string.pay_determine), "NEED_UPDATE_CARD_INFO",
                    object : CtripDialogHandleEvent {
                        override fun callBack() {
                            if (isWalletBindCard()) {
                                removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                                walletBindCardPaySubmitPresenter?.cancelPay()
                            } else {
                                showHalfHomeFragment(mActivity?.getSupportFragmentManager())
                                getSecondRoute()
                            }
                        }
                    })
                return true
            }
            // Two-button alert. Confirming sets isConfirmCharge to true on the selected card and
            // submits again through autoPayOrGoBack with no discount change. Giving up sets it to
            // false and closes all half screens.
            44 -> {
                hideHalfHomeFragment(mActivity?.getSupportFragmentManager())
                val errorMsg = result?.message
                AlertUtils.showExcute(
                    mActivity,
                    errorMsg,
                    PayResourcesUtil.getString(R.string.pay_normal_submit),
                    PayResourcesUtil.getString(R.string.pay_gave_up),
                    "TAG_RATE_ALERT",
                    object : CtripDialogHandleEvent {
                        override fun callBack() {
                            showHalfHomeFragment(mActivity?.getSupportFragmentManager())
                            mCacheBean?.cardViewPageModel?.selectCreditCard?.isConfirmCharge = true
                            autoPayOrGoBack()
                        }
                    },
                    object : CtripDialogHandleEvent {
                        override fun callBack() {
                            mCacheBean?.cardViewPageModel?.selectCreditCard?.isConfirmCharge = false
                            removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                        }
                    })
                return true
            }
            // On confirm the referenceID is cleared first so the next submission does not reuse
            // it. Non-wallet cards then return to the card half screen in ADD mode with argument
            // 2. When no card half screen exists, all half screens are closed and the interceptor
            // is flagged with true.
            52 -> {
                hideHalfHomeFragment(mActivity?.getSupportFragmentManager())
                AlertUtils.showSingleButtonExcute(
                        dialogActivity,
                        result?.message,
                        PayResourcesUtil.getString(R.string.pay_yes_i_know),
                        object : CtripDialogHandleEvent {
                            override fun callBack() {
                                mCacheBean?.cardViewPageModel?.bankCardPageModel?.referenceID = ""
                                if (isWalletBindCard()) {
                                    removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                                    walletBindCardPaySubmitPresenter?.cancelPay()
                                } else {
                                    showHalfHomeFragment(mActivity?.getSupportFragmentManager())
                                    val cardFragment = mActivity?.getSupportFragmentManager()?.findFragmentByTag(HalfFragmentTag.payCardHalfFragment_TAG)
                                    if (cardFragment is PayCardHalfFragment) {
                                        mActivity?.getSupportFragmentManager()?.popBackStack(HalfFragmentTag.payCardHalfFragment_TAG, 0)
                                        cardFragment.updateCardEnumAndView(PayCardOperateEnum.ADD, 2)
                                    } else {
                                        removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                                        if (data?.ordinaryPayCardInterceptor != null) {
                                            data?.ordinaryPayCardInterceptor?.setCardInfo2Update(true)
                                        }
                                    }
                                }
                            }
                        })
                return true
            }
            48 -> {
                removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                return false
            }
            // Mirrors 52, but an existing card half screen only clears its expiry date field when
            // that field holder is present, otherwise it switches to UPDATE mode with argument 1.
            // Without a card half screen the interceptor is flagged with false.
            47 -> {
                hideHalfHomeFragment(mActivity?.getSupportFragmentManager())
                RichVerificationHelper.commonLoading(mActivity?.getSupportFragmentManager(), false)
                AlertUtils.showSingleButtonExcute(
                    mActivity,
                    result?.message,
                    PayResourcesUtil.getString(R.string.pay_yes_i_know),
                    object : CtripDialogHandleEvent {
                        override fun callBack() {
                            mCacheBean?.cardViewPageModel?.bankCardPageModel?.referenceID = ""
                            if (isWalletBindCard()) {
                                removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                                walletBindCardPaySubmitPresenter?.cancelPay()
                            } else {
                                showHalfHomeFragment(mActivity?.getSupportFragmentManager())
                                val cardFragment = mActivity?.getSupportFragmentManager()?.findFragmentByTag(HalfFragmentTag.payCardHalfFragment_TAG)
                                if (cardFragment is PayCardHalfFragment) {
                                    mActivity?.getSupportFragmentManager()?.popBackStack(HalfFragmentTag.payCardHalfFragment_TAG, 0)
                                    if (cardFragment.getPayCreditCardView()?.mExpireDateViewHolder != null) {
                                        cardFragment.getPayCreditCardView()?.mExpireDateViewHolder?.clearContent()
                                    } else {
                                        cardFragment.updateCardEnumAndView(PayCardOperateEnum.UPDATE, 1)
                                    }
                                } else {
                                    removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                                    if(data?.ordinaryPayCardInterceptor != null) {
                                        data?.ordinaryPayCardInterceptor?.setCardInfo2Update(false)
                                    }
                                }
                            }
                        }
                    })
                return true
            }
            // Drops the stored password auth so a later submission cannot reuse it, cancels any
            // wallet submission and lets the caller handle the rest.
            22 -> {
                mCacheBean?.passwordAuthInfo = null
                walletBindCardPaySubmitPresenter?.cancelPay()
                return false
            }
            23 -> {
                mCacheBean?.passwordAuthInfo = null
                walletBindCardPaySubmitPresenter?.cancelPay()
                return false
            }
            // Same clearing as 22 and 23; there is no return here, so control reaches the final
            // return false.
            61 -> {
                mCacheBean?.passwordAuthInfo = null
                walletBindCardPaySubmitPresenter?.cancelPay()
            }
            // Confirming reopens the home half screen before PayCardUtil.cancelPay runs on the
            // cache bean.
            60 -> {
                hideHalfHomeFragment(mActivity?.getSupportFragmentManager())
                AlertUtils.showSingleButtonExcute(
                        dialogActivity, result?.message,
                        PayResourcesUtil.getString(R.string.pay_determine),
                        object : CtripDialogHandleEvent {
                            override fun callBack() {
                                showHalfHomeFragment(mActivity?.getSupportFragmentManager())
                                PayCardUtil.cancelPay(mCacheBean, mActivity)
                            }
                        })
                return true
            }
            // Shows the toast at once; the delayed task hides the loading state again 2000 ms
            // later, after it was already hidden at the top of this method.
            38 -> {
                ThreadUtils.postDelayed(
                    {
                        RichVerificationHelper.commonLoading(mActivity?.getSupportFragmentManager(), false)
                    }, 2000L)
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_sms_code_error))
                return true
            }
            39 -> {
                CommonUtil.showToast(result?.message)
                return true
            }
            // The installment flags come from insNum. For example insNum 3 gives
            // showChangeInstallments true and shouldChoose0Installment false, insNum 0 gives false
            // and true, and a null insNum gives false for both.
            31, 32 -> {
                PayDiscountUnavailablePresenter(mCacheBean, mActivity).updataDiscountItem(false)
                onDiscountUnavailable(code, object : CtripDialogHandleEvent {
                    override fun callBack() {
                        removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                    }
                }, showChangeInstallments = (mCacheBean?.cardViewPageModel?.selectCreditCard?.cardInstallmentDetailModel?.insNum ?: 0) > 0, shouldChoose0Installment = mCacheBean?.cardViewPageModel?.selectCreditCard?.cardInstallmentDetailModel?.insNum == 0)
                return true
            }
            // Handled exactly like 31 and 32; the alert receives the actual code so it can tell
            // them apart.
            33, 34 -> {
                PayDiscountUnavailablePresenter(mCacheBean, mActivity).updataDiscountItem(false)
                onDiscountUnavailable(code, object : CtripDialogHandleEvent {
                    override fun callBack() {
                        removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                    }
                }, showChangeInstallments = (mCacheBean?.cardViewPageModel?.selectCreditCard?.cardInstallmentDetailModel?.insNum ?: 0) > 0, shouldChoose0Installment = mCacheBean?.cardViewPageModel?.selectCreditCard?.cardInstallmentDetailModel?.insNum == 0)
                return true
            }
            // Shows a dialog only when the message is non-null. Confirming resubmits the
            // wallet-bound card with status 16, which sends false to sendPayServer. Cancelling
            // reopens the home half screen of data's activity and sends doWalletOperation type 1.
            // Either way the method returns false.
            63 -> {
                val msg = result?.message
                msg?.let {
                    AlertUtils.showCustomDialog(
                            CtripPayInit.getCurrentFragmentActivity(),
                            CharsHelper.resetDiscountText(it,
                                    R.style.payV2_currency_fee_txt,
                                    R.style.payV2_text_14_666666).toString(),
                            PayResourcesUtil.getString(R.string.pay_normal_submit),
                            PayResourcesUtil.getString(R.string.pay_cancel),
                            object : CtripDialogHandleEvent {
                                override fun callBack() {
                                    walletBindCardAndPay(16)
                                }
                            }
                            , object : CtripDialogHandleEvent {
                        override fun callBack() {
                            showHalfHomeFragment(data?.fragmentActivity?.supportFragmentManager)
                            CtripEventCenter.getInstance().sendMessage("doWalletOperation", walletOperation(1))
                        }
                    }
                            , PayResourcesUtil.getString(R.string.pay_type_warm_tip))
                }
            }
            // Opens the currency selection half screen on the current activity. Choosing currency
            // 2 resubmits with status 8 and any other choice with status 4; both send false to
            // sendPayServer. Afterwards the top half screen shows loading only if it is still the
            // currency fragment. Cancelling sends doWalletOperation type 1. The method returns
            // false.
            62 -> {
                val fragment = PayCurrencySelectFragment.newInstance(
                        mCacheBean!!,
                        0,
                        mCacheBean!!.cardViewPageModel.selectCreditCard,
                        object : IPayDccEdcSubmitCallback {
                            override fun subimt(selectCurrncy: Int) {
                                PayLogTraceUtil.logTrace("o_pay_card_foreign_fee_add",
                                        *arrayOf(Pair.create<String?, String?>("foreignCardFee", "" + mCacheBean!!.foreignCardFee.priceValue)))
                                if (selectCurrncy == 2) {
                                    walletBindCardAndPay(8)
                                } else {
                                    walletBindCardAndPay(4)
                                }
                                CtripPayInit.getCurrentFragmentActivity()?.supportFragmentManager?.apply {
                                    val topFragment = getTopHalfScreenFragment(this)
                                    if (topFragment is PayCurrencySelectFragment) {

                                        topFragment.showPayLoading()
                                    }
                                }
                            }

                            override fun cancel() {
                                CtripEventCenter.getInstance().sendMessage("doWalletOperation", walletOperation(1))
                                PayLogUtil.logAction("c_pay_foreign_dcccancel", mapOf("foreignCardFee" to "${mCacheBean!!.foreignCardFee.priceValue}"))
                            }
                        }, true
                )
                CtripPayInit.getCurrentFragmentActivity()?.supportFragmentManager?.apply {
                    go2HalfFragment(this, fragment, mCacheBean!!)
                }
            }
            // Closes all half screens of the current activity, which may differ from mActivity,
            // then sends doWalletOperation type 2.
            64 -> {
                removeHalfScreenAllFragment(CtripPayInit.getCurrentFragmentActivity()?.supportFragmentManager)
                CtripEventCenter.getInstance().sendMessage("doWalletOperation", walletOperation(2))
            }
            // A null message becomes an empty string; the method returns true even when
            // supportPoint does nothing because the card is not wallet-bound.
            58, 59 -> {
                supportPoint(code, result?.message ?: "", dialogActivity)
                return true
            }
        }
        return false
    }

    /**
     * Acts only for wallet-bound cards. Code 58 selects one point name and any other code the
     * other; that name fills both button texts. The first callback reopens the home half screen
     * and cancels the wallet submission. The second reopens it and resubmits with status 2, which
     * sends true to sendPayServer.
     */
    private fun supportPoint(errorCode: Int, message: String, dialogActivity: FragmentActivity?) {
        if (isWalletBindCard()) {
            hideHalfHomeFragment(mActivity?.getSupportFragmentManager())
            val pointType = if (errorCode == 58) R.string.payV2_name_point else R.string.payV2_name_ctrip_point
            val pointTypeStr = PayResourcesUtil.getString(pointType)
            val goontxt = String.format(PayResourcesUtil.getString(R.string.payV2_use_point), pointTypeStr)
            val modifytxt = String.format(PayResourcesUtil.getString(R.string.payV2_is_use_point), pointTypeStr)
            AlertUtils.showCustomDialog(dialogActivity,
                    message,
                    goontxt, PayResourcesUtil.getString(R.string.payV2_continue_pay),
                    object : CtripDialogHandleEvent {
                        override fun callBack() {
                            showHalfHomeFragment(mActivity?.getSupportFragmentManager())
                            walletBindCardPaySubmitPresenter?.cancelPay()
                        }
                    }, object : CtripDialogHandleEvent {
                override fun callBack() {
                    showHalfHomeFragment(mActivity?.getSupportFragmentManager())
                    walletBindCardAndPay(2)
                }
            }, modifytxt)
        }
    }

    /**
     * Creates the failure presenter on first use with the self pay-type view holder from data; if
     * that holder is missing or has another type, null is passed.
     */
    private fun changePayType() {
        if (mCardPaymentFailedPresenter == null) {
            mCardPaymentFailedPresenter = CardPaymentFailedPresenter(mActivity, mCacheBean,
                    data?.ordinaryPayViewHolders?.selfPayTypeViewHolder() as? SelfPayTypeViewHolder)
        }
        mCardPaymentFailedPresenter!!.chagePayType()
    }

    /**
     * Requests an alternative route for the selected card. Code 0 rebinds the card through
     * showPaymentCardViewSecondRoute; -2 shows the server message and closes all half screens when
     * dismissed; -1 closes them and shows a network toast; any other code, including a null
     * result, only closes them.
     */
    private fun getSecondRoute() {
        val resultCallback: ResultCallback<BankCardItemModel, Void> = object : ResultCallback<BankCardItemModel, Void> {
            override fun onResult(result: Result<BankCardItemModel?>?): Void? {
                when (result?.code) {
                    0 -> showPaymentCardViewSecondRoute(result)
                    -2 -> {
                        AlertUtils.showErrorInfo(mActivity, result?.message,
                                PayResourcesUtil.getString(R.string.pay_yes_i_know),
                                "PAY_SECOND_ROUTE_FAILED",
                                object : CtripDialogHandleEvent {
                                    override fun callBack() {
                                        removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                                    }
                                })
                    }
                    -1 -> {
                        removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                        CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_foundation_network_unavailable))
                    }
                    else -> {
                        removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                    }
                }
                return null
            }
        }
        val cardSecondRoutePresenter = UsedCardSecondRoutePresenter(resultCallback)
        // The presenter reads its activity from this view, so it always uses mActivity at the time
        // of the request.
        cardSecondRoutePresenter.attachView(object : IUsedCardView {
            override fun getFragmentActivity(): FragmentActivity? {
                return mActivity
            }
        })
        val builder = UsedCardSecondRoutePresenter.ParamsBuilder().setCardSecondRouteModel(UsedCardSecondRoutePresenter.getCardSecondRouteModel(mCacheBean)).setCardInfo(
                mCacheBean?.cardViewPageModel?.selectCreditCard
        )
        cardSecondRoutePresenter.requestSecondRoute(builder)
    }

    /**
     * Replaces the selected card with the route result, keeping the old card's non-empty phone
     * number and taking needPassword from the old card and its operate enum. Both selectCardModel
     * and selectCreditCard are set to the same result object, which may be null.
     */
    private fun showPaymentCardViewSecondRoute(result: Result<BankCardItemModel?>?) {
        if (result == null) return
        val phone = mCacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.phoneNum
        if (!StringUtil.emptyOrNull(phone)) {
            result.data?.bankCardInfo?.phoneNum = mCacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.phoneNum
        }
        result.data?.inputCtrl_RebindCard?.needPassword = PayUtil.needPassword(mCacheBean?.cardViewPageModel?.selectCreditCard, mCacheBean?.cardViewPageModel?.selectCreditCard?.operateEnum)
        mCacheBean?.selectPayInfo?.selectCardModel = result.data
        if (mCacheBean != null && mCacheBean!!.cardViewPageModel != null) {
            mCacheBean!!.cardViewPageModel!!.selectCreditCard = result.data
        }

        // With a card half screen present, the back stack is popped to it and the card is shown in
        // REBIND_CARD mode. Without one, and with interceptor data, all half screens are closed
        // and the card flow starts again.
        val cardFragment = mActivity?.getSupportFragmentManager()?.findFragmentByTag(HalfFragmentTag.payCardHalfFragment_TAG)
        if (cardFragment is PayCardHalfFragment) {
            mActivity?.getSupportFragmentManager()?.fragments?.let { fragments ->
                // 卡片半屏及其之前的每个页面各回退一次
                for (it in fragments) {
                    // Each pass asks to pop back to the card fragment's tag without including it,
                    // so the card fragment itself stays.
                    mActivity?.getSupportFragmentManager()?.popBackStack(cardFragment.getTagName(), 0)
                    if (it == cardFragment) {
                        break
                    }
                }
            }
            cardFragment.updateCardEnumAndView(PayCardOperateEnum.REBIND_CARD)
        } else if (data != null) {
            removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
            // After the operate enum is updated, the page-level enum is copied onto the selected
            // card and selectCardModel is synced, so both references agree before the flow
            // restarts.
            PayOnBankSelectedListener(data).updateOperateEnum(data?.paymentCacheBean, PayCardOperateEnum.REBIND_CARD)
            mCacheBean?.selectPayInfo?.selectCardModel = mCacheBean?.cardViewPageModel?.selectCreditCard
            if(mCacheBean?.cardViewPageModel?.selectCreditCard != null){
                mCacheBean?.cardViewPageModel?.selectCreditCard?.operateEnum = mCacheBean?.cardViewPageModel?.operateEnum
            }
            val currentData = data
            if (currentData != null) {
                // A PayInvocation re-runs its own chain; any other data opens the card half screen
                // through its interceptor, and does nothing when that interceptor is null.
                if(currentData is PayInvocation){
                    currentData.invoke()
                }else{
                    currentData.ordinaryPayCardInterceptor?.go2CardHalfFragment(data)
                }
            }
        }
    }

    /**
     * 需要短信验证码时清除已输入的验证码
     */
    private fun resetSmsCodeOperation() {
        // Kotlin's infix and binds tighter than !=, so this tests bit 0 of vCodeStatus. For
        // example status 3 gives 1 and continues, status 2 gives 0 and returns, and a null status
        // counts as 0.
        if ((mCacheBean?.vCodeStatus ?: 0) and 1 != 1) {
            return
        }
        // Resets the resend button but keeps the referenceID, so the existing verification session
        // stays in use.
        CardUtil.clearVerifyCode(mActivity?.getSupportFragmentManager(),
                resetResendButton = true,
                clearReferenceID = false)
        RichVerificationHelper.clearSmsCode(mActivity?.getSupportFragmentManager())
    }


    /**
     * Hides the home half screen and shows the discount alert. The callbacks decide whether to
     * close, reopen or resubmit, and errorCode 46 changes the cancel path and the logging.
     */
    private fun onDiscountUnavailable(errorCode: Int? = -1, changeInstallmentCallback: CtripDialogHandleEvent? = null, showChangeInstallments: Boolean = false, shouldChoose0Installment: Boolean = false) {
        hideHalfHomeFragment(mActivity?.getSupportFragmentManager())
        showDiscountAlert(object : PayDiscountPresenter.DiscountCallback {
            override fun onCancel() {
                // Recomputes the discounts for the amount still to pay (0 when missing) and the
                // current pay info, or an empty PayInfoModel, so the coupon views show only
                // discounts that still apply.
                val discountList = DiscountUtils.getPayTypeListDiscount(
                        mCacheBean?.discountCacheModel?.discountModelList,
                        mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L,
                        mCacheBean?.selectPayInfo ?: PayInfoModel())
                PayDiscountUnavailablePresenter(mCacheBean, mActivity).updateCouponViews(discountList)
                if(errorCode == 46){
                    showHalfHomeFragment(mActivity?.getSupportFragmentManager())
                    PayLogUtil.logAction("c_pay_shoubangli_error_alert_cancel", mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId?:0L, mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId, "${mCacheBean?.busType}")
                } else {
                    removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                }
                // Cancels any wallet submission on every cancel; a card that goes back to the
                // wallet also sends doWalletOperation type 0.
                walletBindCardPaySubmitPresenter?.cancelPay()
                if (mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.backToWallet == true){
                    CtripEventCenter.getInstance().sendMessage("doWalletOperation", JSONObject().apply {
                        put("type", 0)
                    })
                }
            }

            override fun onContinue() {
                if(errorCode == 46){
                    PayLogUtil.logAction("c_pay_shoubangli_error_alert_continue", mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId?:0L, mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId, "${mCacheBean?.busType}")
                }
                val presenter = PayDiscountUnavailablePresenter(mCacheBean, mActivity)
                // Drops the discount, then resubmits with isDiscountUnavailable true, which gives
                // wallet-bound cards status 1.
                presenter.gaveUpDiscount()
                showHalfHomeFragment(mActivity?.getSupportFragmentManager())
                RichVerificationHelper.commonLoading(mActivity?.getSupportFragmentManager(), false)
                autoPayOrGoBack(true)
            }

            override fun onChooseDiscount(discount: PayDiscountInfo?) {
                val presenter = PayDiscountUnavailablePresenter(mCacheBean, mActivity)
                presenter.updateCouponViews(discount)
                val isBank = mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true
                if (isBank){
                    walletBindCardPaySubmitPresenter?.cancelPay()
                }
                // && binds tighter than ||, so this resubmits when all three flags are false or
                // when no discount was chosen. For example a wallet-bound card with a discount
                // closes all half screens, while a null discount always resubmits.
                if (!showChangeInstallments && !shouldChoose0Installment && !isBank || discount == null) {
                    showHalfHomeFragment(mActivity?.getSupportFragmentManager())
                    RichVerificationHelper.commonLoading(mActivity?.getSupportFragmentManager(), false)
                    autoPayOrGoBack(true, discount)
                } else {
                    removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                }
            }
        }, errorCode, changeInstallmentCallback, showChangeInstallments)
    }

    /**
     * 优惠券不可用弹窗时如果点击继续，则调用此方法再次支付，检查是否需要接口验证码并输入验证码
     */
    private fun autoPayOrGoBack(isDiscountUnavailable: Boolean = false, discount: PayDiscountInfo? = null) {
        if (walletBindCardAndPay(if (isDiscountUnavailable) 1 else 0)) return
        if (newSmsCodeRequestNeeded()) {
            return
        } else {

            // It can only be non-null here when bit 0 of vCodeStatus is clear, because with the
            // bit set a present presenter makes newSmsCodeRequestNeeded return true.
            val presenter = RichVerificationHelper.findSmsVerificationPresenter(mActivity?.getSupportFragmentManager())
            if (presenter != null) {
                presenter.submitPaymentWithoutVerifyCode()
            } else {
                val payType = mCacheBean?.selectPayInfo?.selectPayType ?: 0
                if (OrdinaryPayThirdUtils.isDigitalCurrency(payType)) {
                    PayUtil.submitDigitalCurrencyPay(mActivity?.getSupportFragmentManager())
                } else {
                    if (isDiscountUnavailable) {
                        mOrdianryPayCardHalfPresenter?.getCurrentPayCardHalfPresenter()?.updateHalfScreenDiscount(PayDiscountTransUtils.discountTrans(discount))
                        // The submit is posted to the half-screen view so it runs after the
                        // discount update; no submit is posted when the current presenter or its
                        // view is null.
                        mOrdianryPayCardHalfPresenter?.getCurrentPayCardHalfPresenter()?.getPayHalfScreenView()?.post {
                            CardUtil.submitCardPay(mActivity?.getSupportFragmentManager())
                        }
                    } else {
                        CardUtil.submitCardPay(mActivity?.getSupportFragmentManager())
                    }
                }
            }
        }
    }

    /**
     * Returns true when the card is wallet-bound and status has been written to its token payment
     * info. Status 4, 8 and 16 send false to sendPayServer and the others send true, for example
     * 0, 1 and 2.
     */
    private fun walletBindCardAndPay(status: Int): Boolean {
        if (isWalletBindCard()) {
            mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.tokenPaymentInfoModel?.status = status
            walletBindCardPaySubmitPresenter?.sendPayServer(status != 4 && status != 8 && status != 16)
            return true
        }
        return false
    }

    /**
     * Builds the {"type": n} payload sent with doWalletOperation; if put throws, the exception is
     * printed and the object is returned without the key.
     */
    fun walletOperation(type: Int): JSONObject {
        val obj = JSONObject()
        try {
            obj.put("type", type)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return obj
    }

    /**
     * True only when the selected card's wallet model exists and reports isWalletBindCard;
     * backToWallet is not checked here.
     */
    private fun isWalletBindCard(): Boolean {
        return mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true
    }

    /**
     * Passes the cache bean's errorMessage and availableDiscount with a fixed argument of 1;
     * errorCode is unwrapped with !!, so it must be non-null.
     */
    private fun showDiscountAlert(callback: PayDiscountPresenter.DiscountCallback, errorCode: Int? = -1, changeInstallmentCallback: CtripDialogHandleEvent? = null, showChangeInstallments: Boolean = false) {
        val errorInfo = mCacheBean?.errorMessage
        val presenter = PayDiscountUnavailablePresenter(mCacheBean, mActivity)
        presenter.showDiscountAlert(errorInfo, mCacheBean?.availableDiscount, callback,
                1, errorCode!!, changeInstallmentCallback,
                showChangeInstallments)
    }

    /**
     * Offers a reset-password jump or a cancel that closes all half screens.
     */
    private fun passwordLockedReminder(errorInfo: String?) {
        AlertUtils.showExcute(mActivity, errorInfo,
                PayResourcesUtil.getString(R.string.pay_str_reset_password),
                PayResourcesUtil.getString(R.string.cancel),
                "PAY_PASSWORD_LOCKED",
                object : CtripDialogHandleEvent {
                    override fun callBack() {
                        PayJumpUtil.jumpToSetTradingPasswordPage(mActivity)
                    }
                },
                object : CtripDialogHandleEvent {
                    override fun callBack() {
                        removeHalfScreenAllFragment(mActivity?.getSupportFragmentManager())
                    }
                })
    }

    /**
     * True when bit 0 of vCodeStatus is set and either the card view needs an SMS code or an SMS
     * verification presenter is present; with the bit clear it is always false.
     */
    private fun newSmsCodeRequestNeeded(): Boolean {
        if ((mCacheBean?.vCodeStatus ?: 0) and 1 != 1) {
            return false
        }
        return if (CardUtil.isSmsCodeOfCardNeeded(mActivity?.getSupportFragmentManager())) {
            true
        } else {
            val presenter = RichVerificationHelper.findSmsVerificationPresenter(mActivity?.getSupportFragmentManager())
            presenter != null
        }
    }

    fun onResume() {}
    /**
     * Only the failure presenter is released; the other presenters are owned elsewhere.
     */
    fun onDestroy() {
        mCardPaymentFailedPresenter?.onDestroy()
    }

    /**
     * Success requires resultCode 1; a missing key defaults to 2, so a null or incomplete response
     * cancels the payment and clears the stored auth.
     */
    private val verifyPasswordCallback: ICtripPayVerifyResultCallback = object : ICtripPayVerifyResultCallback {
        override fun onVerifyResult(jsonObject: JSONObject?) {
            if (jsonObject == null || jsonObject.optInt("resultCode", 2) != 1) {
                PayCardUtil.cancelPay(mCacheBean, mActivity)
                mCacheBean?.passwordAuthInfo = null
                return
            }
            // Missing requestID or token become empty strings; the stored auth is then used by the
            // submission that follows.
            mCacheBean?.passwordAuthInfo = PasswordAuthDataModel().apply {
                requestId = jsonObject.optString("requestID", "")
                token = jsonObject.optString("token", "")
            }
            // Wallet-bound submissions resend with false; otherwise the interceptor's submit
            // presenter, if any, submits again.
            if (walletBindCardPaySubmitPresenter != null) {
                walletBindCardPaySubmitPresenter?.sendPayServer(false)
            } else {
                data?.paySubmitPresenter?.submit()
            }
        }
    }
}
