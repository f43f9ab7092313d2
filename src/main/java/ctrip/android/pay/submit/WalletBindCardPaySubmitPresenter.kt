/*
 * Submits a payment with a card bound from a wallet and reacts to the server's answer.
 * sendBindCardPay builds a PayInfoModel from the wallet bind-card model and stores it in the
 * shared paymentCacheBean. sendPayServer and sendVerifyPaymentInfo then hand that bean to
 * PaySubmitHttp.sendSubmit, with paycallback receiving the result. On failure the callback reads
 * flags from the bean's tokenData JSON and picks a path: a retry alert, or deferred failure
 * handling that may request a second route or restore the previously selected card. Every parser
 * method reads errorCode and tokenData from ordinaryPayData.paymentCacheBean, so they only make
 * sense after a submit has answered.
 */
package ctrip.android.pay.submit

import android.text.TextUtils

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.presenter.WalletBindCardPayFaildPresenter
import ctrip.android.pay.bankcard.util.PayCardUtil
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.WalletBindCardModel
import ctrip.android.pay.http.model.SubmitPaymentResponse
import ctrip.android.pay.http.model.UsedCardSecondResponseType
import ctrip.android.pay.http.service.PaySubmitHttp
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.fragment.PayBindCardFragment
import ctrip.android.pay.view.sdk.ordinarypay.CtripOrdinaryPayActivity
import ctrip.android.pay.view.utils.PayDiscountTransUtils
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.PayResultMarkModel
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import org.json.JSONObject

/**
 * payConfirmA decides which of parserClosePayConfirm and parserBackToWallet acts, and both
 * dereference it with !!, so an explicit null throws. fragment is only used to close the page.
 */
class WalletBindCardPaySubmitPresenter(
    internal val ordinaryPayData: IPayInterceptor.Data?, private val walletBindCardModel: WalletBindCardModel?, private val payConfirmA: Boolean? = true, private val fragment: PayBindCardFragment? = null) : PayCommonPresenter<IPayInterceptor.Data?>(ordinaryPayData), IPaySubmitPresenter {

    /**
     * The lambda given to the base callback resubmits through sendPayServer with isPayActivity
     * false.
     */
    private val paycallback: PaySubmitCallback = object : PaySubmitCallback(ordinaryPayData, { sendPayServer() }) {
        public override fun onSucceed(paymentResponse: SubmitPaymentResponse?) {
            // Discount info is copied into the card model before the base success handling runs,
            // so that handling already sees showSuccessAlertDiscountModel.
            parserDiscountInfo()
            super.onSucceed(paymentResponse)
        }

        public override fun onFailed(aError: CTHTTPError<out CTHTTPRequest<*>>?) {
            val walletBindCardModel: WalletBindCardModel?
            parserClosePayConfirm()
            parserBackToWallet()
            // If a second route would be needed but the server gave no valid card info id, there
            // is nothing to retry against, so only the network-failure alert is shown.
            if (!hasCardInfoId() && isRequestUsedCardSecond()) {
                networkFailed()
                return
            }
            // Only statusCode -1 takes the deferred server-error path; any other error, or a null
            // error, falls through to networkFailed.
            if (aError != null && aError.statusCode == -1) {
                walletBindCardModel = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel
                // The wallet bind-card page is closed only when the selected wallet model exists
                // and is not returning to the wallet.
                if (walletBindCardModel != null && !walletBindCardModel.backToWallet) {
                    CtripEventCenter.getInstance().sendMessage("closedWalletBindCard", null)
                    ordinaryPayData?.paymentCacheBean?.isJumpCRNBindCardPage = false
                    PayLogUtil.logDevTrace("o_pay_bindCard_walletClose", PayLogUtil.getTraceExt(ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
                }
                // The work is posted 500 ms later, and isRequestUsedCardSecond and hasCardInfoId
                // are evaluated again inside it rather than reusing earlier results.
                ThreadUtils.postDelayed({
                    var isHandled = false
                    initPayWorker()
                    val isRequestUsedCardSecond = isRequestUsedCardSecond()
                    // With a card info id and a second route needed,
                    // WalletBindCardPayFaildPresenter takes over. isHandled stops the restore at
                    // the end, so the earlier selection is then restored only from its onFailed.
                    if (hasCardInfoId() && isRequestUsedCardSecond) {
                        isHandled = true
                        WalletBindCardPayFaildPresenter(ordinaryPayData).handle(ordinaryPayData?.paymentCacheBean?.errorCode ?: -1, object : PayHttpCallback<UsedCardSecondResponseType?> {
                            override fun onSucceed(response: UsedCardSecondResponseType?) {
                            }

                            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                                // restore the card that was selected before the wallet bind card attempt
                                ordinaryPayData?.paymentCacheBean?.selectPayInfo = ordinaryPayData?.paymentCacheBean?.preSelectPayInfoModel
                                ordinaryPayData?.paymentCacheBean?.cardViewPageModel?.selectCreditCard = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.clone()
                            }
                        })
                    }
                    parserBankCode()
                    parserInstallment()
                    // Links the pay worker back to this presenter after initPayWorker has created
                    // or reset it.
                    mPayWorker?.mWalletBindCardPaySubmitPresenter = this@WalletBindCardPaySubmitPresenter
                    val selectedWalletBindCardModel = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel
                    if (selectedWalletBindCardModel != null && !selectedWalletBindCardModel.backToWallet) {
                        // Clears the wallet bind-card data unless the error code is one of those
                        // NonContinuePayWithClearData keeps.
                        NonContinuePayWithClearData(ordinaryPayData?.paymentCacheBean?.errorCode ?: -1)
                    }
                    super.onFailed(aError)
                    // A second route was needed but not handed to the presenter, so the selection
                    // saved in preSelectPayInfoModel is put back. A fresh clone goes into
                    // cardViewPageModel so the two models do not share one card object.
                    if (!isHandled && isRequestUsedCardSecond) {
                        ordinaryPayData?.paymentCacheBean?.selectPayInfo = ordinaryPayData?.paymentCacheBean?.preSelectPayInfoModel
                        ordinaryPayData?.paymentCacheBean?.cardViewPageModel?.selectCreditCard = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.clone()
                    }
                }, 500)
                return
            }
            networkFailed()
        }
    }

    override fun submit() {
        sendBindCardPay()
    }

    fun sendBindCardPay() {
        var walletBindCardModel: WalletBindCardModel?
        PayLogUtil.logDevTrace("o_pay_wallet_bindCard_sendPay", PayLogUtil.getTraceExt(ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
        LogUtil.d("pay", "WalletBindCardPaySubmitPresenter--sendBindCardPay")
        // Nothing is sent when the data or cache bean is null or the presenter is detached. The
        // call then returns silently.
        if (ordinaryPayData != null && isAttached && ordinaryPayData?.paymentCacheBean != null) {
            ordinaryPayData?.paymentCacheBean?.selectPayInfo = getPayInfoModel()
            val cardViewPageModel = ordinaryPayData?.paymentCacheBean?.cardViewPageModel
            // The page model gets a clone, so later edits on the page do not change the card in
            // selectPayInfo.
            cardViewPageModel?.selectCreditCard = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.clone()
            walletBindCardModel = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel
            walletBindCardModel?.isWalletBindCard = true
            PayCardUtil.selectGiftCard(ordinaryPayData?.paymentCacheBean)
            // Goes straight to sendPayServer with isPayActivity false; this path never passes
            // true.
            sendPayServer(false)
        }
    }

    /**
     * Builds a fresh selection with fixed selectPayType 2 and clickPayType 1. Only whether the
     * token is empty is logged, not the token itself. A null constructor model is replaced by an
     * empty WalletBindCardModel, so the selected card never carries a null wallet model.
     */
    private fun getPayInfoModel(): PayInfoModel {
        val payInfoModel = PayInfoModel()
        payInfoModel.selectPayType = 2
        payInfoModel.clickPayType = 1
        val jsonString = walletBindCardModel?.tokenPaymentInfoModel?.toString() ?: ""
        PayLogUtil.payLogDevTrace("o_pay_wallet_bind_card_model", jsonString)
        val token = walletBindCardModel?.tokenPaymentInfoModel?.token
        PayLogUtil.payLogDevTrace("o_pay_wallet_bind_card_model_token", "isEmpty:" + TextUtils.isEmpty(token))
        val selectCardModel = payInfoModel.selectCardModel
        selectCardModel.walletBindCardModel = walletBindCardModel ?: WalletBindCardModel()
        return payInfoModel
    }

    /**
     * Shared by the first submit, the callback retry and the network-failure retry. The !!
     * operators throw if ordinaryPayData or its paymentCacheBean is null. payResultMark is reset
     * on every send so no earlier result marks carry over.
     */
    fun sendPayServer(isPayActivity: Boolean = false) {
        PayLogUtil.logDevTrace("o_pay_wallet_bindCard_sendPayServer", ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0L, ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId, ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.merchantId, ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.payToken, "isPayActivity=" + isPayActivity)
        LogUtil.d("pay", "WalletBindCardPaySubmitPresenter--sendPayServer")
        ordinaryPayData!!.paymentCacheBean!!.orderSubmitPaymentModel = PayUtil.getOrderSubmitPaymentModel(ordinaryPayData!!.paymentCacheBean!!)
        ordinaryPayData!!.paymentCacheBean!!.payResultMark = PayResultMarkModel()
        sendVerifyPaymentInfo(isPayActivity)
    }

    /**
     * The activity passed to sendSubmit is chosen once, before the runnable runs, from the
     * CRN-page flag, the current activity and ordinaryPayData's activity. The progress dialog
     * instead uses whatever activity is current when the runnable runs.
     */
    private fun sendVerifyPaymentInfo(isPayActivity: Boolean) {
        LogUtil.d("pay", "WalletBindCardPaySubmitPresenter--sendVerifyPaymentInfo")
        val isDiscount = hasCurrencyWalletShow()
        val fragmentActivity = CtripPayInit.getCurrentFragmentActivity()
        val currentFragmentActivity = AlertUtils.getCurrentFragmentActivity(isDiscount, fragmentActivity, ordinaryPayData?.fragmentActivity)
        val runnable = Runnable {
            paycallback.showPayProgressDialog(CtripPayInit.getCurrentFragmentActivity())
            PaySubmitHttp.sendSubmit(ordinaryPayData?.paymentCacheBean, ordinaryPayData?.paymentCacheBean?.orderSubmitPaymentModel, paycallback, currentFragmentActivity)
        }
        var topActivity = CtripPayInit.getCurrentFragmentActivity()
        // wait for a finishing activity to go away before showing the progress dialog
        if (topActivity != null && topActivity.isFinishing) {
            // With a finishing top activity the request starts 200 ms later; otherwise it starts
            // synchronously on this thread.
            ThreadUtils.postDelayed(runnable, 200)
        } else {
            runnable.run()
        }
    }

    private fun hasCurrencyWalletShow(): Boolean {
        return ordinaryPayData?.paymentCacheBean?.isJumpCRNBindCardPage ?: false
    }

    /**
     * Returns false only for error codes 62, 63, 64, 18 and 19. A missing code becomes -1 and
     * gives true.
     */
    private fun hasNeedSecond(): Boolean {
        val errorCode = ordinaryPayData?.paymentCacheBean?.errorCode ?: -1
        if (errorCode == 62 || errorCode == 63 || errorCode == 64 || errorCode == 18 || errorCode == 19) {
            return false
        }
        return true
    }

    /**
     * Acts only when payConfirmA is false. The page closes only when tokenData holds
     * closePayConfirm as the text "true" in any letter case, because String.toBoolean gives false
     * for anything else, including "".
     */
    internal fun parserClosePayConfirm() {
        val tokenData: String?
        if (!payConfirmA!!) {
            tokenData = ordinaryPayData?.paymentCacheBean?.tokenData
            if (!tokenData.isNullOrBlank() && getTokenDataByKey("closePayConfirm").toBoolean()) {
                fragment?.closePage()
            }
        }
    }

    /**
     * With payConfirmA true, backToWallet follows the tokenData value, and blank tokenData leaves
     * it unchanged. With payConfirmA false it is always forced to false.
     */
    internal fun parserBackToWallet() {
        val walletBindCardModel: WalletBindCardModel?
        if (payConfirmA!!) {
            val tokenData: String? = ordinaryPayData?.paymentCacheBean?.tokenData
            if (!tokenData.isNullOrBlank()) {
                walletBindCardModel = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel
                walletBindCardModel?.backToWallet = getTokenDataByKey("backToWallet").toBoolean()
            }
        } else {
            walletBindCardModel = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel
            walletBindCardModel?.backToWallet = false
        }
    }

    /**
     * Only error code 65 updates installment data. For example, tokenData
     * {"SupportInstallment":"true","SelectedInstallmentNumber":"6"} gives supportInstallment true
     * and number 6. Blank tokenData turns installments off with -1.
     */
    internal fun parserInstallment() {
        if (ordinaryPayData?.paymentCacheBean?.errorCode != 65) {
            return
        }
        val tokenData = ordinaryPayData?.paymentCacheBean?.tokenData
        val walletBindCardModel = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel
        if (tokenData.isNullOrBlank()) {
            walletBindCardModel?.supportInstallment = false
            walletBindCardModel?.selectedInstallmentNumber = -1
            return
        }
        walletBindCardModel?.supportInstallment = getTokenDataByKey("SupportInstallment").toBoolean()
        // A missing or non-numeric SelectedInstallmentNumber gives -1, meaning no installment
        // number is selected.
        walletBindCardModel?.selectedInstallmentNumber = getTokenDataByKey("SelectedInstallmentNumber").toIntOrNull() ?: -1
    }

    /**
     * Only error code 12 reads discountInfo. A parse failure is swallowed and leaves the card
     * model unchanged, and a missing server card model is simply skipped.
     */
    internal fun parserDiscountInfo() {
        if ((ordinaryPayData?.paymentCacheBean?.errorCode ?: -1) == 12) {
            val discountJson = getTokenDataByKey("discountInfo")
            if (!discountJson.isBlank()) {
                try {
                    val discountInfo = JSON.parseObject(discountJson, PayDiscountInfo::class.java)
                    val serverResponsedBindCardDataModel = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.serverResponsedBindCardDataModel
                    if (serverResponsedBindCardDataModel != null) {
                        serverResponsedBindCardDataModel.showSuccessAlertDiscountModel = PayDiscountTransUtils.discountTrans(discountInfo)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Only error code 48 copies bankCode into the selected card, and a blank value leaves the
     * existing code in place.
     */
    internal fun parserBankCode() {
        if ((ordinaryPayData?.paymentCacheBean?.errorCode ?: -1) == 48) {
            val bankCode = getTokenDataByKey("bankCode")
            if (!bankCode.isBlank()) {
                var bankCardInfo = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo
                bankCardInfo?.bankCode = bankCode
            }
        }
    }

    /**
     * Returns "" for blank tokenData or a missing key. Non-blank tokenData must be a JSON object,
     * since otherwise the JSONObject constructor throws JSONException to the caller.
     */
    private fun getTokenDataByKey(key: String): String {
        val tokenData = ordinaryPayData?.paymentCacheBean?.tokenData
        return if (tokenData.isNullOrBlank()) {
            ""
        } else JSONObject(tokenData).optString(key, "")
    }

    /**
     * Once isSecondRouteSuccess is true this is always false. Otherwise, with a wallet model whose
     * backToWallet is false: errorCode 30 gives true and a missing code (-1) gives true. Codes 4,
     * 5 and 8 give false, 62 gives false through hasNeedSecond, and 120 gives false because codes
     * of 100 or more are excluded. A null wallet model also gives false.
     */
    internal fun isRequestUsedCardSecond(): Boolean {
        val errorCode = ordinaryPayData?.paymentCacheBean?.errorCode ?: -1
        val walletBindCardModel = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel
        if (!(walletBindCardModel?.isSecondRouteSuccess ?: false)) {
            if (errorCode == 4 || errorCode == 8 || errorCode == 5) {
                return false
            }
            if (walletBindCardModel != null && !walletBindCardModel.backToWallet && hasNeedSecond() && !(errorCode >= 100)) {
                return true
            }
        }
        return false
    }

    internal fun hasCardInfoId(): Boolean {
        // A null at any step of the chain counts as no card info id; the result is logged on every
        // call.
        val hasCardInfoId = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.serverResponsedBindCardDataModel?.isValid() ?: false
        PayLogUtil.logDevTrace("o_pay_hasCardInfoId", ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0L, ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId, ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.merchantId, ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.payToken, "cardInfoId=" + hasCardInfoId)
        return hasCardInfoId
    }

    /**
     * The button texts come from the constructor's walletBindCardModel, not from the one in the
     * cache bean: a cardOpration of 1 gives the wallet-specific texts.
     */
    internal fun networkFailed() {
        var buttonBText: String
        var buttonAText: String
        if (walletBindCardModel == null || walletBindCardModel.cardOpration != 1) {
            buttonAText = PayResourcesUtil.getString(R.string.pay_foundation_net_error_to_retry)
            buttonBText = PayResourcesUtil.getString(R.string.pay_retry)
        } else {
            buttonAText = PayResourcesUtil.getString(R.string.payV2_wallet_bindcard_pay)
            buttonBText = PayResourcesUtil.getString(R.string.payV2_continue_pay)
        }
        PayLogUtil.logDevTrace("o_pay_walletBindCard_networkFailed", PayLogUtil.getTraceExt(ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
        LogUtil.d("pay", "WalletBindCardPaySubmitPresenter--networkFailed")
        // The first callback resubmits the same order. The second closes the wallet bind-card page
        // and, 500 ms later, restores the earlier selection and reloads the pay activity.
        AlertUtils.showExcute(CtripPayInit.getCurrentFragmentActivity(), buttonAText, buttonBText, PayResourcesUtil.getString(R.string.cancel), "PAY_NETWORK_FAILED", { sendPayServer(false) }, {
            CtripEventCenter.getInstance().sendMessage("closedWalletBindCard", null)
            ordinaryPayData?.paymentCacheBean?.isJumpCRNBindCardPage = false
            PayLogUtil.logDevTrace("o_pay_bindCard_walletClose", PayLogUtil.getTraceExt(ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
            ThreadUtils.postDelayed({
                ordinaryPayData?.paymentCacheBean?.selectPayInfo = ordinaryPayData?.paymentCacheBean?.preSelectPayInfoModel
                ordinaryPayData?.paymentCacheBean?.cardViewPageModel?.selectCreditCard = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.clone()
                reloadOrdinaryPayActivity()
            }, 500)
        })
    }

    /**
     * Clears the wallet data for every code except 58, 59, 16, 55, 23, 22, 62, 63, 41, 46, 66 and
     * codes PayCardUtil.discountUnavailable accepts. For example, 30 clears it while 62 keeps it.
     */
    internal fun NonContinuePayWithClearData(aErrorCode: Int) {
        if (aErrorCode != 58 && aErrorCode != 59 && aErrorCode != 16 && !PayCardUtil.discountUnavailable(aErrorCode) && aErrorCode != 55 && aErrorCode != 23 && aErrorCode != 22 && aErrorCode != 62 && aErrorCode != 63 && aErrorCode != 41 && aErrorCode != 46 && aErrorCode != 66) {
            PayCardUtil.clearWalletBindCardModel(ordinaryPayData?.paymentCacheBean)
        }
    }

    /**
     * The reload happens only when the hosting activity is a CtripOrdinaryPayActivity; otherwise
     * nothing is done.
     */
    private fun reloadOrdinaryPayActivity() {
        var fragmentActivity = ordinaryPayData?.fragmentActivity
        if (fragmentActivity is CtripOrdinaryPayActivity) {
            fragmentActivity.reloadOrdinaryPayActivity()
        }
    }

    /**
     * Delegates cancellation with the shared cache bean and the hosting activity.
     */
    public fun cancelPay() {
        PayCardUtil.cancelPay(ordinaryPayData?.paymentCacheBean, ordinaryPayData?.fragmentActivity)
    }
}
