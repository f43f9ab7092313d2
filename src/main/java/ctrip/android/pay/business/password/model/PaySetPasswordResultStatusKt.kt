/*
 * Logs a set-password outcome and turns it into a JSON string; Java callers reach the function
 * through the PaySetPasswordResultStatusKt class.
 */
@file:JvmName("PaySetPasswordResultStatusKt")

package ctrip.android.pay.business.password.model

import ctrip.android.pay.foundation.util.PayLogUtil

import org.json.JSONObject

fun getPasswordResult(passwordToken: String?, status: PaySetPasswordResultStatus) :String{
    PayLogUtil.payLogDevTrace("o_pay_setpassword_result_status","${status.status}=${status.rmsg}")
    return JSONObject().apply {
        this.put("resultCode", status.status)
        this.put("resultMessage", status.rmsg)
        // A null token becomes an empty string, so the key is always present.
        this.put("passwordToken", passwordToken ?: "")
    }.toString()
}
