/*
 * Checks the card input fields into a BankCardPageModel, with isHasInputItems defaulting to true,
 * and exposes the SMS code view holder.
 */
package ctrip.android.pay.business.bankcard.callback

import ctrip.android.pay.business.bankcard.viewholder.SmsCodeViewHolder
import ctrip.android.pay.business.viewmodel.BankCardPageModel

interface IVerifyCardInfoCallback {
    /**
     * 校验文本框内容
     */
    fun verifyCardInfos(
        isFromSms: Boolean,
        isHasInputItems: Boolean = true
    ): BankCardPageModel?

    fun getSmsCodeViewHolder(): SmsCodeViewHolder?
}
