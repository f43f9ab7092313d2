/*
 * Performs a one-click mobile login from a SIM token as a suspend call that returns
 * Result<LoginData>. request reports a simLoginSDK log model and sends a SendMobileOneClickLogin
 * request carrying the token, risk info, context and app id extension. It then suspends until the
 * callback hands the continuation, the request, the response and the model to handleLoginResult.
 */
package ctrip.android.loginbase.model

import ctrip.android.loginbase.model.service.ResultCallback
import ctrip.android.loginbase.model.service.SendMobileOneClickLogin
import ctrip.android.loginbase.model.service.data.AccountSDKLogModel
import ctrip.android.loginbase.model.service.data.AuthenticateInfo
import ctrip.android.loginbase.model.service.data.SimLoginReq
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.android.loginbase.util.AccountLogUtil
import kotlinx.coroutines.suspendCancellableCoroutine

object SimLogin : BaseAccountService() {

    suspend fun request(req: SimLoginReq): Result<LoginData> {
        return suspendCancellableCoroutine { continuation ->
            val model = AccountSDKLogModel(scene = "simLoginSDK")
            AccountLogUtil.reportTotal(model)
            SendMobileOneClickLogin().apply {
                cancel()
                accessCode = req.accessCode
                // Only the second AuthenticateInfo slot is filled, with the SIM token, and the
                // other seven are null.
                authenticateInfo = AuthenticateInfo(null, req.token, null, null, null, null, null, null)
                frontRiskInfo = req.frontRiskInfo
                context = req.context
                setAppIdSOAExtension(req.appId)

                sendRequestV2(object : ResultCallback<LoginData> {
                    override fun onResult(data: LoginData?) {
                        handleLoginResult(continuation, req, data, model)
                    }
                })

            }
        }
    }

}
