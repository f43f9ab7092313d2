/*
 * Turns the callback-based union login request into a suspending call. Each call reports a log
 * entry and calls cancel on the sender kept from the previous call. It then starts a new sender
 * with the request's access code and token, and passes the callback result and the continuation to
 * handleLoginResult; the coroutine stays suspended until that continuation is resumed.
 */
package ctrip.android.loginbase.model

import ctrip.android.loginbase.model.service.ResultCallback
import ctrip.android.loginbase.model.service.SendUnionLogin
import ctrip.android.loginbase.model.service.data.AccountSDKLogModel
import ctrip.android.loginbase.model.service.data.UnionLoginReq
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.android.loginbase.util.AccountLogUtil

import kotlin.Result

import kotlinx.coroutines.suspendCancellableCoroutine

object UnionLogin : BaseAccountService() {

    private var lastUnionLogin: SendUnionLogin? = null

    suspend fun request(req: UnionLoginReq): Result<LoginData> = suspendCancellableCoroutine { cont ->

        val log = AccountSDKLogModel(scene = "unionLoginSDK")
        AccountLogUtil.reportTotal(log)

        // Only the latest sender is kept, so a new call cancels the one stored by the call before
        // it.
        lastUnionLogin?.cancel()
        lastUnionLogin = SendUnionLogin(req.accessCode, req.token)
        lastUnionLogin?.sendRequestV2(object : ResultCallback<LoginData> {
            override fun onResult(result: LoginData?) {
                handleLoginResult(cont, req, result, log)
            }
        })

    }

}
