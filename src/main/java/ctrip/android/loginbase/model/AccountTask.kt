/*
 * Wraps the callback-based password change request as a suspend function returning
 * Result<LoginData>. It reports a "modifyPasswordSDK" log model, then cancels the singleton's one
 * SendModifyPwd instance. It refills that instance with the access code, new password and token,
 * and sends it. The callback hands the continuation, the original request, the response and the
 * log model to handleLoginResult from BaseAccountService.
 */
package ctrip.android.loginbase.model

import ctrip.android.loginbase.model.service.ResultCallback
import ctrip.android.loginbase.model.service.SendModifyPwd
import ctrip.android.loginbase.model.service.data.AccountSDKLogModel
import ctrip.android.loginbase.model.service.data.ModifyPwdReq
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.android.loginbase.util.AccountLogUtil
import kotlinx.coroutines.suspendCancellableCoroutine

object AccountTask : BaseAccountService() {

    private val sendModifyPwd: SendModifyPwd = SendModifyPwd()

    /**
     * 修改密码
     *
     * @param modifyPwdReq 参数
     * @return LoginData
     */
    suspend fun requestModifyUserPassword(
        modifyPwdReq: ModifyPwdReq
    ): Result<LoginData> {
        return suspendCancellableCoroutine { continuation ->
            val log = AccountSDKLogModel(scene = "modifyPasswordSDK")
            AccountLogUtil.reportTotal(log)
            // cancel() runs on the shared instance before apply overwrites its three fields for
            // this call.
            sendModifyPwd.cancel()
            sendModifyPwd.apply {
                accessCode = modifyPwdReq.accessCode
                newPassword = modifyPwdReq.newPassword
                token = modifyPwdReq.token
            }
            sendModifyPwd.sendRequestV2(object : ResultCallback<LoginData> {
                override fun onResult(data: LoginData?) {
                    handleLoginResult(continuation, modifyPwdReq, data, log)
                }
            })
        }
    }
}
