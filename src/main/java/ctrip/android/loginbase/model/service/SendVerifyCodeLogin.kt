/*
 * Sends a verification-code login. The code, phone number, code config id and third-party token
 * are nested in an authenticateInfo JSON object. The access code, scene and context go at the top
 * level of the common request map. The reply is parsed into LoginData, or null after a
 * parse-failure metric.
 */
package ctrip.android.loginbase.model.service

import com.alibaba.fastjson.JSONObject
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.UBTLogUtil

class SendVerifyCodeLogin : LoginServiceManager() {
    var accessCode = ""
    // 验证码
    var code = ""
    var mobilePhone = ""
    // 验证码配置 id
    var verifyCodeConfigId = ""
    var scene = ""
    var thirdToken = ""
    /**
     * Defaults to an empty map, so context is present in every request even when never set.
     */
    var context: Map<String, String> = mutableMapOf()

    override fun getPath(): String? = null

    override fun getUrl(): String {
        return "22160/verifyCodeLogin"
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

    override fun buildRequest(): Map<String, Any?> {
        val maps = buildCommonRequest()
        val authenticateInfo = JSONObject()
        maps!!["accessCode"] = accessCode
        authenticateInfo["code"] = code
        // The phone number is sent under the key data, not under a phone-named key.
        authenticateInfo["data"] = mobilePhone
        authenticateInfo["verifyCodeConfigId"] = verifyCodeConfigId
        authenticateInfo["thirdToken"] = thirdToken
        maps["authenticateInfo"] = authenticateInfo
        maps["context"] = context
        maps["scene"] = scene
        return maps
    }
}
