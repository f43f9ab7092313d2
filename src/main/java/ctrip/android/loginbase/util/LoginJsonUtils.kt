/*
 * Generic JSON parse helper. Because T is reified, callers write parse<Foo>(json) without passing
 * a class. Any exception returns null after logging the same parse-failure metric as LoginData,
 * with the raw string included.
 */
package ctrip.android.loginbase.util

import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.UBTLogUtil

object LoginJsonUtils {

    /**
     * 解析Json为对象，解析失败返回null
     *
     * @param jsonStr Json字符串
     * @return 解析后对象，可能为null
     */
    inline fun <reified T> parse(jsonStr: String): T? {
        var result: T? = null
        try {
            result = JsonUtils.parse(jsonStr, T::class.java)
        }catch (e:Exception){
            e.printStackTrace()
            result = null
            UBTLogUtil.logMetric(
                "m_login_json_parse_exception", 0,
                mapOf("jsonStr" to jsonStr, "exception" to (e.message ?: ""))
            )
        }
        return result
    }

}
