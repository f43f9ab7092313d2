/*
 * Sends a one-click mobile login built from the common request map, an access code, authenticate
 * info, front risk info and context, and parses the JSON reply into LoginData, returning null and
 * logging a metric when parsing fails.
 */
package ctrip.android.loginbase.model.service

import ctrip.android.loginbase.model.service.data.AuthenticateInfo
import ctrip.android.loginbase.model.service.data.FrontRiskInfo
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.UBTLogUtil

class SendMobileOneClickLogin : LoginServiceManager() {
    var accessCode = ""
    var authenticateInfo: AuthenticateInfo? = null
    var frontRiskInfo: FrontRiskInfo? = null
    var context: Map<String, String>? = LinkedHashMap()

    override fun buildRequest(): Map<String, Any?> {
        return buildCommonRequest()!!.apply {
            put("accessCode", accessCode)
            // An unset authenticateInfo is sent as a null entry rather than an empty object.
            put("authenticateInfo", authenticateInfo?.toJSONObject())
            // buildFrontRiskInfo runs only when frontRiskInfo is set; otherwise the entry is null.
            put("frontRiskInfo", frontRiskInfo?.run { buildFrontRiskInfo(this) })
            put("context", context)
        }
    }

    override fun getPath(): String? {
        return null
    }

    override fun getUrl(): String {
        return "22160/mobileOneClickLogin"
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
}
