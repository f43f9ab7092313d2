package ctrip.android.pay.foundation.mock

import com.alibaba.fastjson.JSON
import org.json.JSONObject

/**
 * Maps a baffle server answer onto the pay bean the request expects.
 */
object JsonUtil {
    @JvmStatic
    fun jsonObject2Object(json: JSONObject?, clazz: Class<*>?): Any? {
        if (json == null || clazz == null) return null
        return JSON.parseObject(json.toString(), clazz)
    }
}
