/*
 * Sends a third-party account login. The caller sets the properties first, then buildRequest adds
 * them to the common request map. getUrl picks the endpoint from thirdPartyType. parseResponse
 * turns the reply JSON into LoginData, or returns null after logging a parse metric.
 */
package ctrip.android.loginbase.model.service

import ctrip.android.loginbase.model.service.data.AuthenticateInfo
import ctrip.android.loginbase.model.service.data.FrontRiskInfo
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.android.loginbase.util.ThirdPartyTypeEnum
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.UBTLogUtil

/**
 * 第三方登录
 */
class SendThirdPartyLogin : LoginServiceManager() {
    var thirdPartyType: ThirdPartyTypeEnum? = null
    var accessCode = ""
    var redirectUrl: String? = null
    var authenticateInfo: AuthenticateInfo? = null
    var frontRiskInfo: FrontRiskInfo? = null
    var sourceId: String? = null
    var useAccessToken: Boolean? = null

    override fun getPath(): String? = null

    override fun getUrl(): String {

        // A null type, or any enum value not listed here, falls into else and gets the WeChat
        // endpoint.
        return when (thirdPartyType) {
            ThirdPartyTypeEnum.WECHAT -> "22160/wechatThirdPartLogin"
            ThirdPartyTypeEnum.QQ -> "22160/qqThirdPartLogin"
            ThirdPartyTypeEnum.ALIPAY -> "22160/alipayThirdPartLogin"
            ThirdPartyTypeEnum.SINA -> "22160/weiboThirdPartLogin"
            ThirdPartyTypeEnum.BAIDU -> "22160/baiduThirdPartLogin"
            else -> {
                "22160/wechatThirdPartLogin"
            }
        }
    }


    override fun parseResponse(responseString: String): LoginData? {
        return try {
            JsonUtils.parse(responseString, LoginData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed parse is reported with the raw response and the exception message; a
            // missing message becomes an empty string.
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
        maps["authenticateInfo"] = authenticateInfo?.toJSONObject()
        maps["frontRiskInfo"] = buildFrontRiskInfo(frontRiskInfo)
        // Empty strings are sent as null, so an empty sourceId and a null one look the same in the
        // request.
        maps["sourceId"] = sourceId.takeIf { sourceId != null && sourceId!!.isNotEmpty() }
        maps["redirectUrl"] =
            redirectUrl.takeIf { redirectUrl != null && redirectUrl!!.isNotEmpty() }
        // The key is added only when the flag was set; a null flag leaves it out rather than
        // sending null.
        useAccessToken?.let {
            maps["useAccessToken"] = it
        }
        return maps
    }
}
