/*
 * Wraps the logout call in a suspending request that yields a Result of LoginResultData. Each call
 * reports a log model and builds a fresh SendLogout carrying the access code, reason, auth and
 * context, with the custom header enabled. The callback resumes the coroutine through handleResult
 * with that same model.
 */
package ctrip.android.loginbase.model

import ctrip.android.loginbase.model.service.ResultCallback
import ctrip.android.loginbase.model.service.SendLogout
import ctrip.android.loginbase.model.service.data.AccountSDKLogModel
import ctrip.android.loginbase.model.service.data.proguard.base.LoginResultData
import ctrip.android.loginbase.util.AccountLogUtil
import kotlinx.coroutines.suspendCancellableCoroutine

object AccountLogout : BaseAccountService() {

    suspend fun request(
        accessCode: String,
        reason: String,
        auth: String,
        context: Map<String, String> = mapOf(),
    ): Result<LoginResultData> {
        return suspendCancellableCoroutine { continuation ->
            val model = AccountSDKLogModel(
                scene = "logoutSDK",
            )
            AccountLogUtil.reportTotal(model)
            val send = SendLogout().apply {
                cancel()
                this.auth = auth
                this.accessCode = accessCode
                this.reason = reason
                // toMutableMap makes a copy, so the sender gets a mutable map and the caller's map
                // is not the one it holds.
                this.context = context.toMutableMap()
                setUseCustomHead(true)
            }
            send.sendRequestV2(object : ResultCallback<LoginResultData?> {
                override fun onResult(resultData: LoginResultData?) {
                    handleResult(continuation, resultData, model)
                }
            })
        }
    }

}
