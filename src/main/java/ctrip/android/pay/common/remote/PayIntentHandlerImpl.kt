/*
 * Reports whether a URL is handled by a jump, returning IntentHandlerUtil.isJumpByUrl's answer
 * unchanged.
 */
package ctrip.android.pay.common.remote

import ctrip.android.pay.paybase.utils.interfaces.IPayIntentHandler
import ctrip.common.schema.IntentHandlerUtil

class PayIntentHandlerImpl : IPayIntentHandler {

    override fun isJumpByUrl(url: String?): Boolean {
        if (IntentHandlerUtil.isJumpByUrl(url)) {
            return true
        }
        return false
    }
}
