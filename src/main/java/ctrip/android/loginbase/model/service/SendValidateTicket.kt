/*
 * Sends an access code to the fixed ticket-validation endpoint and parses the JSON reply into
 * LoginData. When parsing throws, it logs a metric and returns null.
 */
package ctrip.android.loginbase.model.service

import ctrip.android.loginbase.model.service.data.proguard.base.LoginData
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.UBTLogUtil

class SendValidateTicket : LoginServiceManager() {
    var accessCode: String? = null

    override fun getPath(): String? = null

    override fun getUrl(): String {
        return "24862/validateTicket"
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
        // The value is always sent as a string; toString() on a null accessCode gives the text
        // null rather than leaving the key out.
        maps!!["accessCode"] = accessCode.toString()


        return maps
    }
}
