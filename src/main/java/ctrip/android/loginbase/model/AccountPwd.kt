/*
 * Performs password login as a suspending request backed by one SendPwdLogin instance that every
 * call shares. Each call reports a log model and cancels whatever that instance is still sending.
 * It overwrites the instance's access code, login name, password, risk info and context from the
 * request, then sends again. The callback passes the original request, the result and the model to
 * handleLoginResult to resume the coroutine.
 */
package ctrip.android.loginbase.model

import ctrip.android.loginbase.model.service.ResultCallback
import ctrip.android.loginbase.model.service.SendPwdLogin
import ctrip.android.loginbase.model.service.data.AccountSDKLogModel
import ctrip.android.loginbase.model.service.data.PwdLoginReq
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.android.loginbase.util.AccountLogUtil
import kotlinx.coroutines.suspendCancellableCoroutine

object AccountPwd : BaseAccountService() {

    suspend fun requestPwdLogin(pwdLoginReq: PwdLoginReq): Result<LoginData> {
        return suspendCancellableCoroutine { continuation ->
            val model = AccountSDKLogModel(
                scene = "pwdLoginSDK",
            )
            AccountLogUtil.reportTotal(model)
            sendPwdLogin.run {
                cancel()
                this.accessCode = pwdLoginReq.accessCode
                this.loginName = pwdLoginReq.loginName
                this.password = pwdLoginReq.password
                this.frontRiskInfo = pwdLoginReq.frontRiskInfo
                this.context = pwdLoginReq.context
                sendRequestV2(object : ResultCallback<LoginData?> {
                    override fun onResult(resultData: LoginData?) {
                        handleLoginResult(continuation, pwdLoginReq, resultData, model)
                    }
                })
            }
        }
    }

    /**
     * Reused across calls, so fields set by one login stay on it until the next call overwrites
     * them.
     */
    private val sendPwdLogin = SendPwdLogin()

}
