/*
 * Logs in by binding a phone to a third-party account, as a suspend call that returns
 * Result<LoginData>. request reports a log model and fills a SendThirdPartyLogin request along one
 * of two paths. It then suspends until its callback passes the continuation, the request, the
 * response and the same model to handleLoginResult.
 */
package ctrip.android.loginbase.model

import ctrip.android.loginbase.model.service.ResultCallback
import ctrip.android.loginbase.model.service.SendThirdPartyLogin
import ctrip.android.loginbase.model.service.data.AccountSDKLogModel
import ctrip.android.loginbase.model.service.data.AuthenticateInfo
import ctrip.android.loginbase.model.service.data.BindPhoneAndLoginReq
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.android.loginbase.util.AccountLogUtil
import kotlinx.coroutines.suspendCancellableCoroutine

object BindPhoneAndLogin : BaseAccountService() {

    /**
     * A non-empty token selects the SIM path, and an empty one uses the phone number fields.
     */
    private fun BindPhoneAndLoginReq.isBindBySim(): Boolean = token.isNotEmpty()

    suspend fun request(req: BindPhoneAndLoginReq): Result<LoginData> {
        return suspendCancellableCoroutine { continuation ->
            val model = AccountSDKLogModel(scene = "bindPhoneAndLoginSDK")
            AccountLogUtil.reportTotal(model)
            SendThirdPartyLogin().apply {
                cancel()
                accessCode = req.accessCode
                thirdPartyType = req.thirdPartyType

                if (req.isBindBySim()) {
                    // Only this path sets frontRiskInfo and the app id extension; the token fills
                    // the AuthenticateInfo slot where the other path puts the joined phone.
                    authenticateInfo = AuthenticateInfo(null, req.token, null, req.thirdToken, null, null, null, null)
                    frontRiskInfo = req.frontRiskInfo
                    setAppIdSOAExtension(req.thirdPartyAppId)
                } else {
                    // Country code and number are joined by a hyphen, so 86 and 12345 give
                    // "86-12345".
                    authenticateInfo = AuthenticateInfo(
                        req.certificateCode,
                        "${req.countryCode}-${req.mobilePhone}",
                        null,
                        req.thirdToken,
                        null,
                        null,
                        null,
                        req.verifyCodeConfigId
                    )
                }

                sendRequestV2(object : ResultCallback<LoginData> {
                    override fun onResult(data: LoginData?) {
                        handleLoginResult(continuation, req, data, model)
                    }
                })

            }
        }
    }

}
