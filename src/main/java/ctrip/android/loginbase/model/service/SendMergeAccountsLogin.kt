/*
 * Sends a merge-accounts login: the caller sets the tokens, merge type, skip scene and context on
 * the instance, buildRequest adds them to the common request map, and the JSON reply becomes
 * LoginData, or null with a logged metric when it cannot be parsed.
 */
package ctrip.android.loginbase.model.service

import ctrip.android.loginbase.model.service.data.MergeAccountsLoginReq
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.UBTLogUtil

class SendMergeAccountsLogin : LoginServiceManager() {
    var accessCode = ""
    var mobileToken = ""
    var thirdToken = ""
    /**
     * Defaults to SKIP, so a request built without setting it asks for the SKIP merge type.
     */
    var mergeType = MergeAccountsLoginReq.MergeType.SKIP
    var context: Map<String, String> = LinkedHashMap()
    var mergeSkipScene: MergeAccountsLoginReq.MergeSkipScene? = null

    override fun buildRequest(): Map<String, Any?> {
        val map = buildCommonRequest()!!

        map.apply {
            put("accessCode", accessCode)
            put("mobileToken", mobileToken)
            put("thirdToken", thirdToken)
            put("mergeType", mergeType)
            // Sent under the key scene; it stays null unless a MergeSkipScene is assigned, while
            // the string fields default to empty text.
            put("scene", mergeSkipScene)
            put("context", context)
        }
        return map
    }

    override fun getPath(): String? {
        return null
    }

    override fun getUrl(): String {
        return "22160/mergeAccountsLogin"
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
