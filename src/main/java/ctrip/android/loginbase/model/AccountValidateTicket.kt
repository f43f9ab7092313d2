/*
 * Validates an access ticket as one suspending call by wrapping the SendValidateTicket callback in
 * a cancellable coroutine and turning the reply into a Result<LoginData>. While the request is in
 * flight, login and logout listeners are tied to a per-request AtomicBoolean. If either event
 * fires before the reply arrives, the reply is discarded and the call fails with its own code.
 * Otherwise an expired-ticket reply first clears the stored login. The shared BaseAccountService
 * handlers then copy the access code, save any returned ticket, report the log model and resume
 * the caller.
 */
package ctrip.android.loginbase.model

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.loginbase.model.cache.LoginUser
import ctrip.android.loginbase.model.service.ResultCallback
import ctrip.android.loginbase.model.service.SendValidateTicket
import ctrip.android.loginbase.model.service.data.AccountSDKLogModel
import ctrip.android.loginbase.model.service.data.ValidateTicketReq
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.android.loginbase.util.AccountLogUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Result
import kotlinx.coroutines.suspendCancellableCoroutine

object AccountValidateTicket : BaseAccountService() {

    private fun registerLoginStateEvent(isLoginStateValid: AtomicBoolean) {
        // Both events register on the request's own flag, so overlapping requests keep their own
        // listeners and outcomes.
        CtripEventCenter.getInstance().register(isLoginStateValid,
            "accountSdkLoginEvent", CtripEventCenter.OnInvokeResponseCallback { t, u ->
                if ("accountSdkLoginEvent".equals(t, true)) {
                    // Only the flag changes here; the pending request reads it when its reply
                    // arrives.
                    isLoginStateValid.set(false)
                }
            })
        CtripEventCenter.getInstance().register(isLoginStateValid,
            "accountSdkLogoutEvent", CtripEventCenter.OnInvokeResponseCallback { t, u ->
                if ("accountSdkLogoutEvent".equals(t, true)) {
                    isLoginStateValid.set(false)
                }
            })
    }

    private fun unregisterLoginStateEvent(isLoginStateValid: AtomicBoolean) {
        CtripEventCenter.getInstance().unregister(isLoginStateValid, "accountSdkLoginEvent")
        CtripEventCenter.getInstance().unregister(isLoginStateValid, "accountSdkLogoutEvent")

    }

    suspend fun request(req: ValidateTicketReq): Result<LoginData> = suspendCancellableCoroutine {
        // Set to false by a login or logout event that arrives before this request's response.
        val isLoginStateValid = AtomicBoolean(true)
        registerLoginStateEvent(isLoginStateValid)
        val logModel = AccountSDKLogModel(scene = "renewTicketSDK")
        // Counts the attempt before sending; the base handlers later report the outcome on the
        // same log model.
        AccountLogUtil.reportTotal(logModel)
        val request = SendValidateTicket()
        request.cancel()
        request.accessCode = req.accessCode
        request.sendRequestV2(object :
            ResultCallback<LoginData> {
            override fun onResult(data: LoginData?) {
                // Removed first, so the listeners are dropped whichever branch follows.
                unregisterLoginStateEvent(isLoginStateValid);
                // a login or logout happened while the ticket was being validated
                if (!isLoginStateValid.get()) {
                    // Fails with this specific code instead of the common network code; the
                    // overload does nothing if the caller is no longer active.
                    handleFailure(it,logModel,-1209);
                    return;
                }
                // Runs before handleLoginResult, so the stored login is cleared even when the
                // continuation is no longer active, and a reply that still carries a ticket is
                // saved again right afterwards.
                handleExpiredTicket(data)
                handleLoginResult(it, req, data, logModel)
            }
        })
    }

    private fun handleExpiredTicket(data: LoginData?) {
        // A null reply changes nothing here; handleLoginResult then resumes with a failure.
        data ?: return

        // expired ticket: drop the locally stored login
        if (data.returnCode == 90005) {
            LoginUser.getInstance().clearLocal()
        }
    }

}
