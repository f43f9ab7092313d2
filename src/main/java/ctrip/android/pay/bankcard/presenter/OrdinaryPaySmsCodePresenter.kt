/*
 * Sends the SMS verification code request for an ordinary card payment. Each send builds a new
 * SmsSendPresenter from the current discount, payment cache bean and selected card operation, and
 * attaches the SMS view role and the expiry-update callback before it sends.
 */
package ctrip.android.pay.bankcard.presenter

import ctrip.android.pay.bankcard.callback.IOrdinayPaySmsCodeCallback
import ctrip.android.pay.business.bankcard.callback.IPaySmsCodePresenter
import ctrip.android.pay.business.bankcard.callback.ISmsViewRole
import ctrip.android.pay.business.bankcard.callback.IUpdateCardEnumAndView
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.presenter.SmsSendPresenter
import ctrip.android.pay.view.viewmodel.CardViewPageModel

class OrdinaryPaySmsCodePresenter(
        private val smsCodeISmsViewRole: ISmsViewRole?,
        private val viewPageModel: CardViewPageModel?,
        private val smsCodeCallback: IOrdinayPaySmsCodeCallback?,
        private val cardOutExpireDateToUpdateCard: IUpdateCardEnumAndView?
) : IPaySmsCodePresenter {
    /**
     * The passed page model is ignored; the request always uses viewPageModel.
     */
    override fun sendVerifyCodeCallback(bankCardPageModel: BankCardPageModel?) {
        sendGetVerifyCodeService()
    }

    override fun clearReferenceIDCallback() {
        viewPageModel?.bankCardPageModel?.let {
            // Clears the stored reference ID by setting it to an empty string.
            it.referenceID = ""
        }
    }

    /**
     * 发送验证码请求
     */
    private fun sendGetVerifyCodeService() {
        // The discount is read before the used point amount is updated, so the request carries the
        // discount as it was before that update.
        val discountModel = smsCodeCallback?.getCurrentDiscountInformationModel()
        smsCodeCallback?.updateUsedPointAmount()
        // A null viewPageModel throws here, before anything is sent.
        val operateEnum = viewPageModel!!.selectCreditCard.operateEnum
        val presenter = SmsSendPresenter(discountModel, smsCodeCallback?.getPaymentCacheBean(), viewPageModel, operateEnum)
        presenter.setCardOutExpireDateCallbck(cardOutExpireDateToUpdateCard)
        presenter.attachView(smsCodeISmsViewRole)
        presenter.sendSmsCode()
    }
}
