/*
 * Converts payment data between React Native and JSON. Maps from JavaScript become JSONObject
 * through ReactNativeJson, and results go back to JavaScript as native maps through a Callback.
 * Error codes are shown to the user as a toast.
 */
package ctrip.android.pay.foundation.util

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.crn.utils.ReactNativeJson

import org.json.JSONObject

fun parseMapToJson(map: ReadableMap?): JSONObject? {
    if (map == null) return null
    return ReactNativeJson.convertMapToJson(map)
}

fun showErrorInfo(errorCode: String?) {
    if (errorCode.isNullOrBlank()) return
    // The code is appended after a P inside parentheses, so "123" and 123 both give the same text.
    CommonUtil.showToast("系统繁忙，请稍后重试(P${errorCode})")
}

fun showErrorInfo(errorCode: Int?) {
    showErrorInfo(errorCode?.toString())
}

/**
 * When a result is given, the callback gets two arguments: map, then the converted result, which
 * is null if conversion failed. Otherwise it gets only map.
 */
fun invokeCallback(callback: Callback?, map: WritableNativeMap?, resultObj: JSONObject?) {
    if (callback == null) return
    if (resultObj != null) {
        callback.invoke(map, getResultInfo(resultObj))
    } else {
        callback.invoke(map)
    }
}

fun getResultInfo(resultObj: JSONObject): WritableNativeMap? {
    var result: WritableNativeMap? = null
    try {
        // Any conversion exception is swallowed here, so callers get null instead of an error.
        result = ReactNativeJson.convertJsonToMap(resultObj)
    } catch (e: Exception) {
    }
    return result
}
