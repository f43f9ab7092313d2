/*
 * Keeps two process-wide third-party-pay flags, which Java can read through the JvmName accessors
 * or the explicit get/set methods, and turns a pay result into a JSON string.
 */
package ctrip.android.pay.third

import org.json.JSONException
import org.json.JSONObject

object PayThirdUtil {
    @JvmStatic
    @get:JvmName("fromThirdPay")
    @set:JvmName("fromThirdPay")
    var IS_FROM_THIRD_PAY = false

    @JvmStatic
    fun getIS_FROM_THIRD_PAY(): Boolean = IS_FROM_THIRD_PAY

    @JvmStatic
    fun setIS_FROM_THIRD_PAY(value: Boolean) {
        IS_FROM_THIRD_PAY = value
    }

    @JvmStatic
    @get:JvmName("hasThirdPayResp")
    @set:JvmName("hasThirdPayResp")
    var HAS_THIRD_PAY_RESP = false

    @JvmStatic
    fun getHAS_THIRD_PAY_RESP(): Boolean = HAS_THIRD_PAY_RESP

    @JvmStatic
    fun setHAS_THIRD_PAY_RESP(value: Boolean) {
        HAS_THIRD_PAY_RESP = value
    }

    @Throws(JSONException::class)
    fun buildThirdPayResult(
        state: String?,
        result: Int?,
        thirdResponseCode: Int?,
        thirdResponseMsg: String?
    ): String {
        // Nulls become "" for text and -1 for numbers, so all four keys are always present; for
        // example (null, 0, null, null) gives state "", result 0, third_response_code -1 and
        // third_response_msg "".
        val jsonObject = JSONObject().apply {
            put("state", state ?: "")
            put("result", result ?: -1)
            put("third_response_code", thirdResponseCode ?: -1)
            put("third_response_msg", thirdResponseMsg ?: "")
        }
        return jsonObject.toString()
    }
}
