/*
 * Sends a password change authorised by a token: the access code, token and new password go into
 * the common request map with modifyType fixed, and the reply is parsed into LoginData, or null
 * when parsing fails.
 */
package ctrip.android.loginbase.model.service

import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.UBTLogUtil

class SendModifyPwd : LoginServiceManager() {
    override fun getUrl(): String {
        return "24861/modifyPassword"
    }

    override fun getPath(): String? {
        return ""
    }

    override fun parseResponse(responseString: String): LoginData? {
        return try {
            JsonUtils.parse(responseString, LoginData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            UBTLogUtil.logMetric(
                "m_login_json_parse_exception",
                0,
                mapOf("jsonStr" to responseString, "exception" to (e.message ?: ""))
            )
            null
        }
    }

    var accessCode = ""
    var token = ""
    var newPassword = ""

    override fun buildRequest(): Map<String, Any?> {
        val map = buildCommonRequest()!!;
        map["accessCode"] = accessCode
        map["token"] = token
        map["newPassword"] = newPassword
        // modifyType is fixed to TOKEN here, so callers cannot pick another kind of change through
        // this class.
        map["modifyType"] = "TOKEN";
        return map;
    }
}
