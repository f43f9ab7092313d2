/*
 * Asks the login service whether the session is logged in: the request is only the common request
 * map, and the JSON reply is parsed into LoginData.
 */
package ctrip.android.loginbase.model.service

import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.UBTLogUtil

class SendCheckLogin : LoginServiceManager() {
    override fun getUrl(): String {
        return "13191/isLogin"
    }

    override fun getPath(): String? {
        return null
    }

    override fun parseResponse(responseString: String): LoginData? {
        return try {
            // A reply that fails to parse is not thrown onward; it is logged with the raw text and
            // the exception message (empty when the message is null), and null is returned.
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

    override fun buildRequest(): Map<String, Any?>? {
        return buildCommonRequest()
    }
}
