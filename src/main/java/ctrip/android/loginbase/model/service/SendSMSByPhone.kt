/*
 * Asks the server to send a verification code to a mobile phone: the caller fills in the phone,
 * country code, scene and send code, buildRequest adds them with fixed site and platform values to
 * the common request map, and the reply is parsed into LoginData, or null when parsing fails.
 */
package ctrip.android.loginbase.model.service

import ctrip.android.loginbase.model.service.data.FrontRiskInfo
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.UBTLogUtil

class SendSMSByPhone : LoginServiceManager() {
    var accessCode = ""
    var mobilePhone = ""
    var countryCode = ""
    var messageSendCode = ""
    var scene = ""
    var frontRiskInfo: FrontRiskInfo? = null

    override fun buildRequest(): Map<String, Any?> {
        val map = buildCommonRequest()!!
        map.apply {
            put("accessCode", accessCode)
            put("mobilePhone", mobilePhone)
            put("countryCode", countryCode)
            put("scene", scene)
            put("frontRiskInfo", buildFrontRiskInfo(frontRiskInfo))
            // site and platform are constants, so each request built here carries DOMESTIC and M
            // whatever the fields hold.
            put("site", "DOMESTIC")
            put("platform", "M")
            put("messageSendCode", messageSendCode)
        }
        return map
    }

    override fun getPath(): String? {
        return null
    }

    override fun getUrl(): String {
        return "24863/sendVerifyCodeByMobilePhone"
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
