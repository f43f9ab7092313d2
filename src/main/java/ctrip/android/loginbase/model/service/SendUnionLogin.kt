/*
 * Sends a union login to a fixed endpoint with the access code and token given at construction.
 * buildRequest adds both to the common request map, and parseResponse turns the reply into
 * LoginData.
 */
package ctrip.android.loginbase.model.service

import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.UBTLogUtil

/**
 * 联合登录
 */
class SendUnionLogin(val accessCode: String, val token: String) : LoginServiceManager() {
    override fun getUrl(): String {
        return "22160/unionlogin"
    }

    override fun getPath(): String? = null

    override fun parseResponse(responseString: String?): LoginData? {
        // A null response yields null without parsing or logging.
        if (responseString == null) return null
        return try {
            JsonUtils.parse(responseString, LoginData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            // A parse failure is logged as a metric with the raw text, and null is returned.
            UBTLogUtil.logMetric(
                "m_login_json_parse_exception",
                0,
                mapOf("jsonStr" to responseString, "exception" to (e.message ?: ""))
            )
            null
        }
    }

    override fun buildRequest(): Map<String, Any?> {
        val maps = buildCommonRequest()
        maps!!["accessCode"] = accessCode
        maps["token"] = token


        return maps
    }
}
