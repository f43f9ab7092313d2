/*
 * Runs a callback straight away when no user token is given, or otherwise after passing the token
 * to a ticket request.
 */
package ctrip.android.pay.verifycomponent.util

import ctrip.android.pay.business.http.service.PayTicketHttp
import ctrip.common.view.dialog.CtripDialogHandleEvent

class LoginStatusTools {
    companion object {
        @JvmStatic
        fun convertToken(uidToken: String?, callback: () -> Unit) {
            if (uidToken == null || uidToken.isEmpty()) {
                callback.invoke()
            } else {
                // The callback is wrapped in the dialog handle event handed to the ticket request.
                PayTicketHttp.sendMiddleTicket(uidToken, CtripDialogHandleEvent {
                    callback()
                })
            }

        }
    }
}
