/*
 * Contract for handling SMS-code verification against a reference id and for hiding the soft
 * keyboard.
 */
package ctrip.android.pay.business.bankcard.presenter

import ctrip.android.pay.business.bankcard.viewholder.SmsCodeViewHolder

interface ICardSmsVerifyPresenter {
    // 短信验证处理，referenceId 参考值
    fun smsHandle(smsCodeViewHolder: SmsCodeViewHolder?, referenceId: String?): Boolean
    fun hideSoftInputFromWindow()
}
