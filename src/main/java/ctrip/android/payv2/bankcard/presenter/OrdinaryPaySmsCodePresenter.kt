/*
 * Sends the SMS verification code request for ordinary quick pay and clears the SMS reference ID.
 * On each send request, it reads the current discount from the callback and has the callback
 * update the used point amount. It then builds a fresh SmsSendPresenter from the cache bean, the
 * page model and the selected card's operate enum. Finally it attaches the view role and the
 * expired-card callback, then sends.
 */
package ctrip.android.payv2.bankcard.presenter

import ctrip.android.pay.business.bankcard.callback.IPaySmsCodePresenter
import ctrip.android.pay.business.bankcard.callback.ISmsViewRole
import ctrip.android.pay.business.bankcard.callback.IUpdateCardEnumAndView
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.payv2.bankcard.callback.IOrdinayPaySmsCodeCallback
import ctrip.android.payv2.presenter.SmsSendPresenter
import ctrip.android.payv2.view.viewmodel.CardViewPageModel

/**
 * 获取验证码的Presesnter
 *
 */
class OrdinaryPaySmsCodePresenter(private val smsCodeISmsViewRole: ISmsViewRole?,
                                         private val viewPageModel: CardViewPageModel?,
                                         private val smsCodeCallback: IOrdinayPaySmsCodeCallback?,
                                         private val cardOutExpireDateToUpdateCard: IUpdateCardEnumAndView?) : IPaySmsCodePresenter {
    override fun sendVerifyCodeCallback(bankCardPageModel: BankCardPageModel?) {
        sendGetVerifyCodeService()
    }

    override fun clearReferenceIDCallback() {
        if (viewPageModel?.bankCardPageModel != null) {
            // Set to an empty string, not null. Skipped when there is no view model or no bank
            // card page model.
            viewPageModel.bankCardPageModel?.referenceID = ""
        }
    }

    /**
     * 发送获取验证码
     */
    private fun sendGetVerifyCodeService() {
        val model = smsCodeCallback?.getCurrentDiscountInformationModel()
        // Runs before the SmsSendPresenter is created, so the point update happens before the
        // request is built.
        smsCodeCallback?.updateUsedPointAmount()
        // Requires a non-null viewPageModel with a selected card; otherwise !! throws. Each send
        // creates its own presenter.
        val mPresenter = SmsSendPresenter(model, smsCodeCallback?.getPaymentCacheBean(), viewPageModel, viewPageModel!!.selectCreditCard!!.operateEnum)
        // The callback and view are attached before sendSmsCode, so its results have somewhere to
        // go.
        mPresenter.setCardOutExpireDateCallbck(cardOutExpireDateToUpdateCard)
        mPresenter.attachView(smsCodeISmsViewRole)
        mPresenter.sendSmsCode()
    }

}
