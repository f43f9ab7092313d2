/*
 * Builds a logout request from the common request map plus the access code, reason, context and an
 * auth value carried in a head object; the reply is parsed into LoginData, or null with a logged
 * metric if parsing fails.
 */
package ctrip.android.loginbase.model.service

import ctrip.android.http.HttpConfig
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.UBTLogUtil

class SendLogout : LoginServiceManager() {
    override fun getUrl(): String {
        return "24862/logout"
    }

    override fun getPath(): String? {
        return null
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

    var accessCode: String? = null
    var reason: String? = null
    var context: Map<String, String> = HashMap()
    var auth: String? = null

    override fun buildRequest(): Map<String, Any?> {
        // The !! throws a NullPointerException if the common request is null; null string fields
        // below are sent as empty strings rather than null.
        val map = buildCommonRequest()!!;

        map["accessCode"] = accessCode ?: ""
        map["reason"] = reason ?: ""
        map["context"] = context

        // The head sent is the soaHead object from the HTTP params policy with auth written into
        // it, so auth must be set before buildRequest is called.
        val authJObj = HttpConfig.getHttpParamsPolicy().soaHead
        authJObj["auth"] = auth ?: ""
        map["head"] = authJObj

        return map;
    }
}
