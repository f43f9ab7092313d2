/*
 * View-side contract for an SMS verification screen. It supplies a Context, binds a bank card,
 * drives the resend countdown, clears the entered code, handles focus, closing and navigation, and
 * shows discount alerts.
 */
package ctrip.android.pay.business.bankcard.callback

import android.content.Context
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import java.util.ArrayList

interface ISmsViewRole {
    fun getContext(): Context?

    fun associateWithBank(bankCode: String?, phone: String?)

    /**
     * 短信验证码的状态
     * @param isClearReferenceCode 是否清空渠道方 referenceCode 单号缓存，为 true 时，再次进入本页面重新发送验证码 referenceCode 一定会更新
     */
    fun clearSmsCode (isClearReferenceCode: Boolean)

    /**
     * 获取短信验证码失败 -- 重置星期限制条件
     */
    fun resetCountdownImmediately ()

    /**
     * 获取短信验证码成功 -- 开始重新计时
     */
    fun startCountdown()

    /**
     * 点击获取短信验证码时，获取不到征信信息时先征信
     */
    fun setCardInfo2Update(reverifyCardInfo: Boolean)

    fun notifyWillClose()

    fun requestCardInputFocusIfNeeded()

    fun goToCardsFragment()

    /**
     * As in ISmsCodeCallback, result defaults to 34, but this discount list holds non-null models.
     */
    fun showDiscountAlert(msg: CharSequence?, discounts: ArrayList<PDiscountInformationModel>?, result: Int? = 34)

    fun hideProgressCircle()
}
