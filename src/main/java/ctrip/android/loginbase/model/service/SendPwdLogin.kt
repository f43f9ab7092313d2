/*
 * Sends a login by name and password: buildRequest puts the access code, front risk info and
 * context into the common request map and nests loginName and password in a fastjson object under
 * authenticateInfo, and parseResponse turns the reply into LoginData, or null after logging a
 * metric.
 */
package ctrip.android.loginbase.model.service

import com.alibaba.fastjson.JSONObject
import ctrip.android.loginbase.model.service.data.FrontRiskInfo
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.UBTLogUtil

/**
提交密码登录服务类
 */
class SendPwdLogin : LoginServiceManager() {
    override fun getUrl(): String {
        return "22160/pwdLogin"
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

    var loginName: String? = null
    var password: String? = null
    var frontRiskInfo: FrontRiskInfo? = null
    var context: Map<String, String> = HashMap()
    var accessCode: String? = null

    override fun buildRequest(): Map<String, Any?> {
        val map = buildCommonRequest();
        // A fresh JSONObject is built on each call, so the credentials are read from the fields at
        // the moment buildRequest runs.
        val authenticateInfo = JSONObject()
        map!!["accessCode"] = accessCode.toString()
        authenticateInfo["loginName"] = loginName
        authenticateInfo["password"] = password
        map["frontRiskInfo"] = buildFrontRiskInfo(frontRiskInfo)
        map["authenticateInfo"] = authenticateInfo
        map["context"] = context
        return map;
    }
}
