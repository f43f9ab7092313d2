/*
 * Holds the completion logic shared by the account services. Each subclass starts a request inside
 * suspendCancellableCoroutine and hands its continuation, the reply and an AccountSDKLogModel to
 * these handlers. A null reply becomes a failure carrying a ServiceException with the provider's
 * common failure message. A non-null reply resumes as Result.success even when its returnCode is
 * non-zero; that code is recorded in the log model and a fallback message is filled in. Login
 * replies also get the request's access code copied in and, when they carry a ticket, are saved to
 * LoginUser, and every path that resumes reports the log model first.
 */
package ctrip.android.loginbase.model

import ctrip.android.loginbase.init.AccountSDKInit
import ctrip.android.loginbase.model.cache.LoginUser
import ctrip.android.loginbase.model.service.data.AccountSDKLogModel
import ctrip.android.loginbase.model.service.data.BindAccountAndLoginReq
import ctrip.android.loginbase.model.service.data.BindPhoneAndLoginReq
import ctrip.android.loginbase.model.service.data.MergeAccountsLoginReq
import ctrip.android.loginbase.model.service.data.ModifyPwdReq
import ctrip.android.loginbase.model.service.data.PwdLoginReq
import ctrip.android.loginbase.model.service.data.SimLoginReq
import ctrip.android.loginbase.model.service.data.ThirdPartyLoginReq
import ctrip.android.loginbase.model.service.data.UnionLoginReq
import ctrip.android.loginbase.model.service.data.ValidateTicketReq
import ctrip.android.loginbase.model.service.data.VerifyCodeLoginReq
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.android.loginbase.model.service.data.proguard.base.LoginResultData
import ctrip.android.loginbase.util.AccountLogUtil
import ctrip.android.loginbase.util.ServiceErrorUtil
import ctrip.android.loginbase.util.ServiceException
import kotlin.Result
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

abstract class BaseAccountService {

    fun handleResult(
        it: CancellableContinuation<Result<LoginResultData>>,
        result: LoginResultData?,
        logModel: AccountSDKLogModel
    ) {
        // When the caller is no longer active, the reply is dropped without logging or resuming.
        if (!it.isActive) return
        result?.let { data ->
            handleSuccess(it, data, logModel)
        } ?: handleFailure(it, logModel)
    }

    private fun handleSuccess(
        it: CancellableContinuation<Result<LoginResultData>>,
        resultData: LoginResultData,
        logModel: AccountSDKLogModel
    ) {
        logModel.returnCode = resultData.returnCode
        // Result-level success only means a reply arrived, so callers must check returnCode: for
        // example, 0 is logged as "success", while any other code is logged as "failed" but still
        // resumes with Result.success.
        logModel.result = if (resultData.returnCode == 0) "success" else "failed"
        AccountLogUtil.reportResult(logModel)

        // Here the fallback message is built by ServiceErrorUtil.formatError from the returnCode
        // and the common message, whereas the login path uses the common message unformatted.
        if (resultData.message.isNullOrEmpty()) {
            resultData.message = ServiceErrorUtil.formatError(
                resultData.returnCode,
                AccountSDKInit.accountInitProvider.getFailureCommonMessage()
            )
        }
        it.resume(Result.success(resultData))
    }

    fun handleLoginResult(
        it: CancellableContinuation<Result<LoginData>>,
        requestData: Any,
        resultData: LoginData?,
        logModel: AccountSDKLogModel
    ) {
        if (!it.isActive) return
        // The two-argument call binds to the private overload, the one needing no default
        // arguments, which skips the activity check already done above.
        resultData ?: return handleFailure(it, logModel)

        handleExtraRequestParametersFullFill(requestData, resultData)

        handleLoginSuccess(it, resultData, logModel)
    }

    /**
     * Copies the access code from whichever listed request type was sent; the reply's own value is
     * overwritten in every branch.
     */
    private fun handleExtraRequestParametersFullFill(requestData: Any, resultData: LoginData) {
        when (requestData) {
            is PwdLoginReq -> {
                resultData.accessCode = requestData.accessCode
            }

            is VerifyCodeLoginReq -> {
                resultData.accessCode = requestData.accessCode
            }

            is ModifyPwdReq -> {
                resultData.accessCode = requestData.accessCode
            }

            is ValidateTicketReq -> {
                resultData.accessCode = requestData.accessCode
            }

            is BindAccountAndLoginReq -> {
                resultData.accessCode = requestData.accessCode
            }

            is BindPhoneAndLoginReq -> {
                resultData.accessCode = requestData.accessCode
            }


            is MergeAccountsLoginReq -> {
                resultData.accessCode = requestData.accessCode
            }

            is SimLoginReq -> {
                resultData.accessCode = requestData.accessCode
            }

            is ThirdPartyLoginReq -> {
                resultData.accessCode = requestData.accessCode
            }

            is UnionLoginReq -> {
                resultData.accessCode = requestData.accessCode
            }

            else -> {
                // Any request type not listed above leaves the reply with a blank access code.
                resultData.accessCode = ""
            }
        }
    }

    private fun handleLoginSuccess(
        it: CancellableContinuation<Result<LoginData>>,
        resultData: LoginData,
        logModel: AccountSDKLogModel
    ) {
        // The save depends only on a ticket being present, not on returnCode, so a reply with a
        // non-zero code and a ticket is still stored.
        if (!resultData.ticket.isNullOrEmpty()) {
            LoginUser.getInstance().save(resultData)
        }

        logModel.returnCode = resultData.returnCode
        logModel.result = if (resultData.returnCode == 0) "success" else "failed"
        AccountLogUtil.reportResult(logModel)

        if (resultData.message.isNullOrEmpty()) {
            resultData.message =
                AccountSDKInit.accountInitProvider.getFailureCommonMessage()
        }
        it.resume(Result.success(resultData))
    }

    /**
     * Has no activity check of its own, so callers must check isActive before calling it; it
     * always uses the common network error code.
     */
    private fun handleFailure(
        it: CancellableContinuation<Result<LoginData>>,
        logModel: AccountSDKLogModel
    ) {
        val errorCode = ServiceErrorUtil.getCommonNetworkErrorCode()
        val message = AccountSDKInit.accountInitProvider.getFailureCommonMessage()
        logModel.returnCode = errorCode
        logModel.result = "failed"
        AccountLogUtil.reportResult(logModel)
        it.resume(
            Result.failure(ServiceException(message, errorCode))
        )
    }

    /**
     * Public overload that lets subclasses fail with a specific code.
     */
    fun handleFailure(
        continuation: CancellableContinuation<Result<LoginData>>,
        logModel: AccountSDKLogModel,
        errorCode: Int = -1
    ) {
        if (!continuation.isActive) return
        // -1 means that no specific code was given: the default -1 becomes the common network
        // error code, while -1209 from ticket validation passes through unchanged.
        val code = if (errorCode == -1) {
            ServiceErrorUtil.getCommonNetworkErrorCode()
        } else {
            errorCode
        } // 基础错误
        val message = AccountSDKInit.accountInitProvider.getFailureCommonMessage()
        logModel.returnCode = code
        logModel.result = "failed"
        AccountLogUtil.reportResult(logModel)
        continuation.resume(
            Result.failure(ServiceException(message, code))
        )
    }

}
