/*
 * Runs an account-merging login as a suspend call that returns Result<LoginData>. request reports
 * a log model under the mergeAccountsLoginSDK scene and copies the request fields onto a new
 * SendMergeAccountsLogin. It then suspends until the callback passes the continuation, the
 * original request, the possibly null response and the same model to handleLoginResult.
 */
package ctrip.android.loginbase.model

import ctrip.android.loginbase.model.service.ResultCallback
import ctrip.android.loginbase.model.service.SendMergeAccountsLogin
import ctrip.android.loginbase.model.service.data.AccountSDKLogModel
import ctrip.android.loginbase.model.service.data.MergeAccountsLoginReq
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.android.loginbase.util.AccountLogUtil
import kotlinx.coroutines.suspendCancellableCoroutine

object MergeAccountsLogin : BaseAccountService() {

    suspend fun request(req: MergeAccountsLoginReq): Result<LoginData> {
        return suspendCancellableCoroutine { continuation ->
            val model = AccountSDKLogModel(scene = "mergeAccountsLoginSDK")
            AccountLogUtil.reportTotal(model)
            SendMergeAccountsLogin().apply {
                cancel()
                accessCode = req.accessCode
                mobileToken = req.mobileToken
                thirdToken = req.thirdToken
                mergeType = req.mergeType
                mergeSkipScene = req.mergeSkipScene
                context = req.context

                // Apart from cancellation, the coroutine can only resume through the continuation
                // handed to handleLoginResult in this callback.
                sendRequestV2(object : ResultCallback<LoginData> {
                    override fun onResult(data: LoginData?) {
                        handleLoginResult(continuation, req, data, model)
                    }
                })
            }
        }
    }

}
