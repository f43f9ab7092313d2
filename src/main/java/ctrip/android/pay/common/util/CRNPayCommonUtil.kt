/*
 * Converts React Native bridge maps into org.json objects and sends results back to a React Native
 * callback. A JSON result is turned into a native map before the callback is invoked.
 */
package ctrip.android.pay.common.util

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap

import ctrip.crn.utils.ReactNativeJson

import org.json.JSONObject

object CRNPayCommonUtil {

    fun parseMapToJson(map: ReadableMap?): JSONObject? {
        if (map == null) return null
        return ReactNativeJson.convertMapToJson(map)
    }

    fun invokeCallback(callback: Callback?, initMap: WritableMap?, resultObj: JSONObject?) {
        if (callback == null) return
        if (resultObj != null) {
            // The converted result goes as the second argument. If conversion fails it becomes
            // null, and the callback still receives two arguments.
            callback.invoke(initMap, getResultInfo(resultObj))
        } else {
            callback.invoke(initMap)
        }
    }

    fun getResultInfo(resultObj: JSONObject): WritableNativeMap? {
        return try {
            ReactNativeJson.convertJsonToMap(resultObj)
        } catch (e: Exception) {
            null
        }
    }
}
