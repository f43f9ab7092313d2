/*
 * Wraps two callback-based account requests as suspend functions returning Result: sending a
 * verification code to a phone, and logging in with that code. Each call builds a log model for
 * its scene and reports it through AccountLogUtil. It then cancels and refills one long-lived
 * request object held by this singleton, and sends it with a callback. The callback passes the
 * continuation, the response and the log model to helpers inherited from BaseAccountService. The
 * caller stays suspended until that continuation is resumed.
 */
package ctrip.android.loginbase.model

import ctrip.android.loginbase.model.service.ResultCallback
import ctrip.android.loginbase.model.service.SendSMSByPhone
import ctrip.android.loginbase.model.service.SendVerifyCodeLogin
import ctrip.android.loginbase.model.service.data.AccountSDKLogModel
import ctrip.android.loginbase.model.service.data.SendSMSReq
import ctrip.android.loginbase.model.service.data.VerifyCodeLoginReq
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.android.loginbase.model.service.data.proguard.base.LoginResultData
import ctrip.android.loginbase.util.AccountLogUtil
import kotlinx.coroutines.suspendCancellableCoroutine

object AccountSMS : BaseAccountService() {

    /**
     * One instance serves every call of requestSendVerifyCodeByPhone, so its fields keep the
     * values of the most recent request.
     */
    private val sendSMSByPhone: SendSMSByPhone = SendSMSByPhone()
    private val sendVerifyCodeLogin: SendVerifyCodeLogin = SendVerifyCodeLogin()

    /**
     * 根据手机号发送验证码
     *
     * @param sendSMSReq 参数
     * @return LoginResultData
     */
    suspend fun requestSendVerifyCodeByPhone(
        sendSMSReq: SendSMSReq
    ): Result<LoginResultData> {
        return suspendCancellableCoroutine { continuation ->
            val log = AccountSDKLogModel(scene = "sendVerifyCodeByPhoneSDK")
            AccountLogUtil.reportTotal(log)
            // cancel() runs on the shared instance before any of its fields are overwritten for
            // this call.
            sendSMSByPhone.cancel()
            val param = hashMapOf<String, String>().also {
                it["changePwdTask"] = "true"
            }
            sendSMSByPhone.accessCode = sendSMSReq.accessCode
            sendSMSByPhone.mobilePhone = sendSMSReq.mobilePhone
            sendSMSByPhone.countryCode = sendSMSReq.countryCode
            sendSMSByPhone.scene = sendSMSReq.scene
            sendSMSByPhone.frontRiskInfo = sendSMSReq.frontRiskInfo
            sendSMSByPhone.messageSendCode = sendSMSReq.messageSendCode
            sendSMSByPhone.sendRequestV2(object : ResultCallback<LoginResultData> {
                override fun onResult(data: LoginResultData?) {
                    // The response may be null and goes to handleResult unchanged, together with
                    // the continuation this coroutine waits on.
                    handleResult(continuation, data, log)
                }
            })
        }
    }

    /**
     * 验证码登录
     *
     * @param verifyCodeLoginReq 参数
     * @return LoginData
     */
    suspend fun requestVerifyCodeLogin(
        verifyCodeLoginReq: VerifyCodeLoginReq
    ): Result<LoginData> {
        return suspendCancellableCoroutine { continuation ->
            val log = AccountSDKLogModel(scene = "verifyCodeLoginSDK")
            AccountLogUtil.reportTotal(log)
            sendVerifyCodeLogin.cancel()
            sendVerifyCodeLogin.accessCode = verifyCodeLoginReq.accessCode
            // Country code and number are joined with a hyphen: countryCode "86" and mobilePhone
            // "12345678" give "86-12345678". The send-code request instead gets them as separate
            // fields.
            sendVerifyCodeLogin.mobilePhone =
                verifyCodeLoginReq.countryCode + "-" + verifyCodeLoginReq.mobilePhone
            sendVerifyCodeLogin.code = verifyCodeLoginReq.certificateCode
            sendVerifyCodeLogin.verifyCodeConfigId =
                verifyCodeLoginReq.verifyCodeConfigId
            sendVerifyCodeLogin.context = verifyCodeLoginReq.context
            sendVerifyCodeLogin.scene = verifyCodeLoginReq.scene
            sendVerifyCodeLogin.sendRequestV2(object : ResultCallback<LoginData> {
                override fun onResult(data: LoginData?) {
                    // Unlike the send-code path, the original request object is also handed to the
                    // login helper.
                    handleLoginResult(continuation, verifyCodeLoginReq, data, log)
                }
            })
        }
    }
}
