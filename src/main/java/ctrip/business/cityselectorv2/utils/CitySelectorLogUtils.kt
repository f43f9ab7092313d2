package ctrip.business.cityselectorv2.utils

import android.util.Log
import ctrip.foundation.util.UBTLogUtil

/**
 * Error traces of the city selector, under the same dev-trace key as the first selector.
 */
object CitySelectorLogUtils {
    private const val ERROR_KEY = "ct_city_selector_error"

    @JvmStatic
    @JvmOverloads
    fun logError(t: Throwable, tag: String, extra: Map<String, Any?>? = null) {
        logError(Log.getStackTraceString(t), tag, extra)
    }

    @JvmStatic
    @JvmOverloads
    fun logError(message: String?, tag: String, extra: Map<String, Any?>? = null) {
        val map = HashMap<String, Any?>()
        extra?.let { map.putAll(it) }
        map["tag"] = tag
        map["error"] = message
        UBTLogUtil.logDevTrace(ERROR_KEY, map)
    }
}
