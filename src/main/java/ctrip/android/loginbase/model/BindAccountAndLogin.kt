/*
 * Binds a third-party account and logs in as one suspending call. A non-empty SIM token selects
 * the one-click mobile login service, which carries the token and third-party token as
 * AuthenticateInfo. Otherwise the verify-code login service is used with the certificate code and
 * phone number. Either way the reply goes through handleLoginResult, which copies the request's
 * access code, saves any ticket and resumes the caller.
 */
package ctrip.android.loginbase.model

import ctrip.android.loginbase.model.service.LoginServiceManager
import ctrip.android.loginbase.model.service.ResultCallback
import ctrip.android.loginbase.model.service.SendMobileOneClickLogin
import ctrip.android.loginbase.model.service.SendVerifyCodeLogin
import ctrip.android.loginbase.model.service.data.AccountSDKLogModel
import ctrip.android.loginbase.model.service.data.AuthenticateInfo
import ctrip.android.loginbase.model.service.data.BindAccountAndLoginReq
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.android.loginbase.util.AccountLogUtil
import kotlin.Result
import kotlinx.coroutines.suspendCancellableCoroutine

object BindAccountAndLogin : BaseAccountService() {

    private fun getVerifyCodeLoginService(req: BindAccountAndLoginReq): LoginServiceManager {
        val request = SendVerifyCodeLogin()
        request.accessCode = req.accessCode
        request.thirdToken = req.thirdToken
        request.code = req.certificateCode
        // Joins the country code and number with a hyphen; for example, countryCode "1" and
        // mobilePhone "5550100" give "1-5550100".
        request.mobilePhone = "${req.countryCode}-${req.mobilePhone}"
        request.verifyCodeConfigId = req.verifyCodeConfigId
        request.context = req.context
        request.scene = req.scene
        return request
    }

    private fun getMobileOneClickLoginService(req: BindAccountAndLoginReq): LoginServiceManager {
        val request = SendMobileOneClickLogin()
        request.accessCode = req.accessCode
        request.frontRiskInfo = req.frontRiskInfo
        request.authenticateInfo =
            AuthenticateInfo(data = req.token, thirdToken = req.thirdToken)
        request.context = req.context
        request.setAppIdSOAExtension(req.thirdPartyAppId)
        return request
    }

    /**
     * Any non-empty token, whatever its content, selects one-click login; an empty token falls
     * back to a verification code.
     */
    private fun isBindBySim(req: BindAccountAndLoginReq): Boolean {
        return req.token.isNotEmpty()
    }

    suspend fun request(req: BindAccountAndLoginReq): Result<LoginData> = suspendCancellableCoroutine {
        val logModel = AccountSDKLogModel(scene = "bindAccountAndLoginSDK")
        AccountLogUtil.reportTotal(logModel)
        // Both builders return LoginServiceManager, so sending and callback handling below are
        // shared.
        val request = if (isBindBySim(req)) {
            getMobileOneClickLoginService(req)
        } else {
            getVerifyCodeLoginService(req)
        }
        request.cancel()
        request.sendRequestV2(object :
            ResultCallback<LoginData> {
            override fun onResult(data: LoginData?) {
                // The bind request itself is passed, so its access code is copied into the reply.
                handleLoginResult(it, req, data, logModel)
            }
        })
    }

}
