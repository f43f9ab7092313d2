package ctrip.android.pay.third

import org.json.JSONException
import org.json.JSONObject

object PayThirdUtil {
    @JvmStatic
    var IS_FROM_THIRD_PAY = false

    @JvmStatic
    var HAS_THIRD_PAY_RESP = false

    @Throws(JSONException::class)
    fun buildThirdPayResult(
        state: String?,
        result: Int?,
        thirdResponseCode: Int?,
        thirdResponseMsg: String?
    ): String {
        // Null inputs become "" for strings and -1 for numbers, so all four keys are always
        // present in the JSON.
        val jsonObject = JSONObject().apply {
            put("state", state ?: "")
            put("result", result ?: -1)
            put("third_response_code", thirdResponseCode ?: -1)
            put("third_response_msg", thirdResponseMsg ?: "")
        }
        return jsonObject.toString()
    }
}
