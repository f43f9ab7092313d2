/*
 * Logs in with a code from a third-party provider as a suspend call that returns
 * Result<LoginData>. request reports a log model whose scene is prefixed with the provider type.
 * It fills a SendThirdPartyLogin request with the code, source id, redirect URL, access-token flag
 * and app id extension. It then suspends until the callback passes the continuation, the request,
 * the response and the model to handleLoginResult.
 */
package ctrip.android.loginbase.model

import ctrip.android.loginbase.model.service.ResultCallback
import ctrip.android.loginbase.model.service.SendThirdPartyLogin
import ctrip.android.loginbase.model.service.data.AccountSDKLogModel
import ctrip.android.loginbase.model.service.data.AuthenticateInfo
import ctrip.android.loginbase.model.service.data.ThirdPartyLoginReq
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.android.loginbase.util.AccountLogUtil
import kotlinx.coroutines.suspendCancellableCoroutine

object ThirdPartyLogin : BaseAccountService() {

    suspend fun request(req: ThirdPartyLoginReq): Result<LoginData> {
        return suspendCancellableCoroutine { continuation ->
            val model = AccountSDKLogModel(scene = "${req.thirdPartyType.type}${"thirdPartyLoginSDK".replaceFirstChar { it.uppercaseChar() }}")
            AccountLogUtil.reportTotal(model)
            SendThirdPartyLogin().apply {
                cancel()
                accessCode = req.accessCode
                thirdPartyType = req.thirdPartyType

                authenticateInfo = AuthenticateInfo(req.code, null, null, null, null, null, null, null)
                sourceId = req.sourceId
                redirectUrl = req.redirectUrl
                useAccessToken = req.useAccessToken
                setAppIdSOAExtension(req.thirdPartyAppId)

                sendRequestV2(object : ResultCallback<LoginData> {
                    override fun onResult(data: LoginData?) {
                        handleLoginResult(continuation, req, data, model)
                    }
                })

            }
        }
    }

}
