/*
 * Contract for sending the follow-up request after a phone-number change and receiving the typed
 * success result.
 */
package ctrip.android.pay.business.bankcard.presenter

import ctrip.android.pay.business.bankcard.ivew.ModifyPhoneNumberView
import ctrip.business.ViewModel

/**
 * 信用卡获取验证码
 */
interface IModifyPhoneNumPresenter<T : ViewModel> {
    /**
     * Mutable bit-flag field that implementations must provide and keep as state.
     */
    var mCardPolicySubBitMap: Int
    fun sendUsedCardSecondRequest(
        fragment: ModifyPhoneNumberView<T>?
    )

    fun onSuccess(payVerifyCardRequest: T?)
}
