package ctrip.android.pay.business.bankcard.ivew

import ctrip.business.ViewModel

/**
 * The phone-number item of a card form: told whether asking to change the card's phone worked.
 */
interface ModifyPhoneNumberView<T : ViewModel> {
    fun loadModifyNumberSuccess(model: T?, resultCode: Int, resultMessage: String)

    fun loadModifyNumberFail()
}
