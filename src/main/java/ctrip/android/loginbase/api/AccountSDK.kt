/*
 * A singleton facade through which callers start account operations: logins, password change, SMS
 * codes, logout, ticket renewal and login checks. Each of these hands a suspend request to
 * executeAsync, which runs it on the IO dispatcher. executeAsync turns a success, a returned
 * failure or a thrown exception into a result object, passes it through formatMessage and delivers
 * it to the callback on the Main dispatcher. Logout is the exception to this path. It starts the
 * server request with a no-op callback, clears local login state at once and reports success
 * synchronously. Three small synchronous helpers delegate cookie syncing, AB lookup and
 * login-state queries.
 */
package ctrip.android.loginbase.api

import ctrip.android.loginbase.abtest.LoginABTest
import ctrip.android.loginbase.model.AccountCheckLogin
import ctrip.android.loginbase.model.AccountLogout
import ctrip.android.loginbase.model.AccountPwd
import ctrip.android.loginbase.model.AccountSMS
import ctrip.android.loginbase.model.AccountTask
import ctrip.android.loginbase.model.AccountValidateTicket
import ctrip.android.loginbase.model.BindAccountAndLogin
import ctrip.android.loginbase.model.BindPhoneAndLogin
import ctrip.android.loginbase.model.MergeAccountsLogin
import ctrip.android.loginbase.model.SimLogin
import ctrip.android.loginbase.model.ThirdPartyLogin
import ctrip.android.loginbase.model.UnionLogin
import ctrip.android.loginbase.model.cache.LoginUser
import ctrip.android.loginbase.model.cookie.LoginCookieManager
import ctrip.android.loginbase.model.service.ResultCallback
import ctrip.android.loginbase.model.service.data.BindAccountAndLoginReq
import ctrip.android.loginbase.model.service.data.BindPhoneAndLoginReq
import ctrip.android.loginbase.model.service.data.CheckLoginReq
import ctrip.android.loginbase.model.service.data.LogoutReq
import ctrip.android.loginbase.model.service.data.MergeAccountsLoginReq
import ctrip.android.loginbase.model.service.data.ModifyPwdReq
import ctrip.android.loginbase.model.service.data.PwdLoginReq
import ctrip.android.loginbase.model.service.data.SendSMSReq
import ctrip.android.loginbase.model.service.data.SimLoginReq
import ctrip.android.loginbase.model.service.data.ThirdPartyLoginReq
import ctrip.android.loginbase.model.service.data.UnionLoginReq
import ctrip.android.loginbase.model.service.data.ValidateTicketReq
import ctrip.android.loginbase.model.service.data.VerifyCodeLoginReq
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.android.loginbase.model.service.data.proguard.base.LoginResultData
import ctrip.android.loginbase.util.ServiceErrorUtil
import ctrip.android.loginbase.util.ServiceException
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AccountSDK - 账号服务SDK入口类
 */
object AccountSDK {

    // === Cookie/ABTest/登录态 ===

    @JvmStatic
    fun syncLoginCookies() {
        // Runs synchronously on the caller's thread, unlike the callback-based operations below.
        LoginCookieManager.getInstance().setLoginCookie()
    }

    @JvmStatic
    fun getAbTestVersion(expCode: String): String {
        return LoginABTest.getAbTestVersion(expCode)
    }

    @JvmStatic
    fun isLogin(): Boolean {
        // Reads the cached local state only; no server request is made.
        return LoginUser.getInstance().isLogin()
    }

    // === 认证业务 ===

    /**
     * SIM卡登录
     */
    fun simLogin(req: SimLoginReq, callback: ResultCallback<LoginData>) {
        // Returns at once, and the result arrives later on the Main dispatcher through callback.
        executeAsync({ SimLogin.request(req) }, callback)
    }

    /**
     * 密码登录
     */
    fun pwdLogin(pwdLoginReq: PwdLoginReq, callback: ResultCallback<LoginData>) {
        executeAsync({ AccountPwd.requestPwdLogin(pwdLoginReq) }, callback)
    }

    /**
     * 修改密码
     */
    fun pwdModify(modifyPwdReq: ModifyPwdReq, callback: ResultCallback<LoginData>) {
        executeAsync({ AccountTask.requestModifyUserPassword(modifyPwdReq) }, callback)
    }

    /**
     * 发送验证码
     */
    fun sendVerifyCodeByPhone(
        sendSMSReq: SendSMSReq,
        callback: ResultCallback<LoginResultData>
    ) {
        // Here T is LoginResultData rather than LoginData, so the callback's type determines which
        // result type executeAsync delivers.
        executeAsync({ AccountSMS.requestSendVerifyCodeByPhone(sendSMSReq) }, callback)
    }

    /**
     * 验证码登录
     */
    fun verifyCodeLogin(
        verifyCodeLoginReq: VerifyCodeLoginReq,
        callback: ResultCallback<LoginData>
    ) {
        executeAsync({ AccountSMS.requestVerifyCodeLogin(verifyCodeLoginReq) }, callback)
    }

    /**
     * 第三方登录
     */
    fun thirdPartyLogin(
        thirdPartyLoginReq: ThirdPartyLoginReq,
        callback: ResultCallback<LoginData>
    ) {
        executeAsync({ ThirdPartyLogin.request(thirdPartyLoginReq) }, callback)
    }

    /**
     * 绑定账号并登录
     */
    fun bindAccountAndLogin(
        bindAccountAndLoginReq: BindAccountAndLoginReq,
        callback: ResultCallback<LoginData>
    ) {
        executeAsync({ BindAccountAndLogin.request(bindAccountAndLoginReq) }, callback)
    }

    /**
     * 绑定手机号并登录
     */
    fun bindPhoneAndLogin(
        bindPhoneAndLoginReq: BindPhoneAndLoginReq,
        callback: ResultCallback<LoginData>
    ) {
        executeAsync({ BindPhoneAndLogin.request(bindPhoneAndLoginReq) }, callback)
    }

    /**
     * 合并账号并登录
     */
    fun mergeAccountsLogin(
        mergeAccountsLoginReq: MergeAccountsLoginReq,
        callback: ResultCallback<LoginData>
    ) {
        executeAsync({ MergeAccountsLogin.request(mergeAccountsLoginReq) }, callback)
    }

    /**
     * Union登录
     */
    fun unionLogin(unionLoginReq: UnionLoginReq, callback: ResultCallback<LoginData>) {
        executeAsync({ UnionLogin.request(unionLoginReq) }, callback)
    }

    // === 登出/续期/Check ===

    /**
     * 登出
     */
    fun logout(logoutReq: LogoutReq, callback: ResultCallback<LoginResultData>) {
        // The ticket is read before clearLocal below, because the request lambda runs later on IO
        // and would otherwise run after local state is cleared.
        val ticket = LoginUser.getInstance().getTicket()
        executeAsync({
            AccountLogout.request(logoutReq.accessCode, logoutReq.reason, ticket, logoutReq.context)
        }, {})
        LoginUser.getInstance().clearLocal()
        // The callback fires on the calling thread before the server request completes, with code
        // 0, and this result does not pass through formatMessage.
        callback.onResult(createLoginResultData(0, "Logout successful"))
    }

    /**
     * 续期
     */
    fun renewTicket(validateTicketReq: ValidateTicketReq, callback: ResultCallback<LoginData>) {
        // Uses the same asynchronous path as the login methods, so a failure arrives as a
        // LoginData with a non-positive code.
        executeAsync({ AccountValidateTicket.request(validateTicketReq) }, callback)
    }

    /**
     * 检查登录态
     */
    fun checkLogin(checkLoginReq: CheckLoginReq, callback: ResultCallback<LoginResultData>) {
        LoginUser.getInstance().getTicket()
        executeAsync({ AccountCheckLogin.request(checkLoginReq) }, callback)
    }

    // === 内部辅助方法 ===

    private fun <T : LoginResultData> executeAsync(
        block: suspend () -> Result<T>,
        callback: ResultCallback<T>
    ) {
        // This handles exceptions thrown out of block, not failures it returns inside Result.
        // Like the fold branches, it switches to Dispatchers.Main before calling back.
        val handler = CoroutineExceptionHandler { _, exception ->
            val (code, msg) = extractErrorInfo(exception)
            // Whatever T is, error results are always built as a LoginData, and the cast to T is
            // unchecked at runtime.
            @Suppress("UNCHECKED_CAST")
            CoroutineScope(Dispatchers.Main).launch {
                callback.onResult(formatMessage(createLoginResultData(code, msg) as T))
            }
        }
        // A fresh scope is created per call and no Job is kept, so nothing here can cancel an
        // in-flight request.
        CoroutineScope(Dispatchers.IO + handler).launch {
            // block runs on the IO dispatcher, so it may do blocking network work without stalling
            // the main thread.
            val result = block()
            result.fold(
                onSuccess = { data ->
                    withContext(Dispatchers.Main) {
                        // Successful data still goes through formatMessage, so a success object
                        // carrying a code of 0 or below also gets its message rewritten.
                        callback.onResult(formatMessage(data))
                    }
                },
                onFailure = { exception ->
                    val (code, msg) = extractErrorInfo(exception)
                    @Suppress("UNCHECKED_CAST")
                    withContext(Dispatchers.Main) {
                        // A Result.failure is reported the same way as a thrown exception: a
                        // LoginData carrying the extracted code and message.
                        callback.onResult(
                            formatMessage(createLoginResultData(code, msg) as T)
                        )
                    }
                }
            )
        }
    }

    private fun <T : LoginResultData> formatMessage(t: T): T {
        // Messages are kept only for positive codes. For example, code 1 keeps its text, while 0
        // or -1003 goes through ServiceErrorUtil.formatError(code, message).
        t.message = if (t.returnCode > 0) t.message else ServiceErrorUtil.formatError(t.returnCode, t.message)
        return t
    }

    /**
     * A ServiceException keeps its own errorCode and uses "" when its message is null. Any other
     * Throwable maps to -1003; for example, an exception with message "timeout" gives (-1003,
     * "timeout"), and one with a null message gives (-1003, "Unknown error").
     */
    private fun extractErrorInfo(exception: Throwable): Pair<Int, String> {
        return if (exception is ServiceException) {
            exception.errorCode to (exception.message ?: "")
        } else {
            -1003 to (exception.message ?: "Unknown error")
        }
    }

    /**
     * Only returnCode and message are set, and every other field keeps LoginData's defaults.
     */
    private fun createLoginResultData(returnCode: Int, message: String): LoginData {
        return LoginData().apply {
            this.returnCode = returnCode
            this.message = message
        }
    }
}
