/*
 * Declares the callbacks a view implements so the SMS presenter can drive code entry, countdown,
 * resets and the verification outcomes.
 */
package ctrip.android.pay.front.sms

import ctrip.android.pay.http.model.RiskAndPwdInfo

/**
 * 短信发送回调接口
 */
interface ISmsSend {
    fun sendSmsSuccess()
    fun clearSmsCode(isVerify: Boolean = false)
    fun resetSmsCode(isVerify: Boolean = false)
    fun startCountDown()
    fun verifyCodeSuccess(info: RiskAndPwdInfo?)
    fun degradeToBankVerify(info: RiskAndPwdInfo?)
    fun changeVerify(verifyType: Int, oldVerifyType: String)
}
