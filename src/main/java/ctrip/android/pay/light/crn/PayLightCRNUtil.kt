/*
 * Invokes a React Native callback with a status map, adding a second argument converted from JSON
 * when one is given.
 */
package ctrip.android.pay.light.crn

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableNativeMap

import ctrip.crn.utils.ReactNativeJson

import org.json.JSONObject

object PayLightCRNUtil {

    fun invokeCallback(callback: Callback?, map: WritableNativeMap?, resultObj: JSONObject?) {
        if (callback == null) {
            return
        }
        if (resultObj != null) {
            var resultMap: WritableNativeMap? = null
            // A failed conversion is swallowed, so the callback still receives the map, with null
            // as its second argument.
            try {
                resultMap = ReactNativeJson.convertJsonToMap(resultObj)
            } catch (e: Exception) {
            }
            callback.invoke(map, resultMap)
        } else {
            callback.invoke(map)
        }
    }
}
