/*
 * Runs the check-login call as a suspending request that yields a Result of LoginResultData. Each
 * call reports a log model and cancels any SendCheckLogin still held in the shared field. It then
 * stores and sends a new one tagged with the request's product type and account source. The
 * callback resumes the coroutine through handleResult, and when the return code is 10001 it first
 * clears the locally stored user.
 */
package ctrip.android.loginbase.model

import ctrip.android.loginbase.model.cache.LoginUser
import ctrip.android.loginbase.model.service.ResultCallback
import ctrip.android.loginbase.model.service.SendCheckLogin
import ctrip.android.loginbase.model.service.data.AccountSDKLogModel
import ctrip.android.loginbase.model.service.data.CheckLoginReq
import ctrip.android.loginbase.model.service.data.proguard.base.LoginResultData
import ctrip.android.loginbase.util.AccountLogUtil
import kotlinx.coroutines.suspendCancellableCoroutine

object AccountCheckLogin : BaseAccountService() {

    suspend fun request(checkLoginReq: CheckLoginReq): Result<LoginResultData> {
        return suspendCancellableCoroutine { continuation ->
            val model = AccountSDKLogModel(
                scene = "checkIsLogin",
            )
            AccountLogUtil.reportTotal(model)
            // The field holds only the most recent sender, so a new check replaces whatever the
            // previous call left there.
            sendCheckLogin?.cancel()
            sendCheckLogin = SendCheckLogin().apply {
                setExtension("amp-product-type", checkLoginReq.productType)
                setExtension("amp-account-source", checkLoginReq.accountSource)
                sendRequestV2(object : ResultCallback<LoginResultData?> {
                    override fun onResult(resultData: LoginResultData?) {
                        if (resultData?.returnCode == 10001) {
                            LoginUser.getInstance().clearLocal()
                        }
                        handleResult(continuation, resultData, model)
                    }
                })
            }
        }
    }

    private var sendCheckLogin: SendCheckLogin? = null
}
