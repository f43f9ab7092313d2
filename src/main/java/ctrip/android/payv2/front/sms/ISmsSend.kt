/*
 * Callbacks for resetting or clearing the SMS code, send success, verify success with a nullable
 * RiskAndPwdInfo, and starting the countdown.
 */
package ctrip.android.payv2.front.sms

import ctrip.android.payv2.http.model.RiskAndPwdInfo

interface ISmsSend {

    fun resetSmsCode(isVerify:Boolean=false)

    fun clearSmsCode(isVerify: Boolean = false)

    fun verifyCodeSuccess(info: RiskAndPwdInfo?)

    fun sendSmsSuccess()

    fun startCountDown()

}
