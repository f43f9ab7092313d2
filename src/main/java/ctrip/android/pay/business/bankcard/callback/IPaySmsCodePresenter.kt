/*
 * Callbacks for sending an SMS verification code and clearing its reference ID.
 */
package ctrip.android.pay.business.bankcard.callback

import ctrip.android.pay.business.viewmodel.BankCardPageModel

interface IPaySmsCodePresenter {
    fun sendVerifyCodeCallback(bankCardPageModel: BankCardPageModel?)
    fun clearReferenceIDCallback()
}
