/*
 * Bridges payment data between React Native and Android: it converts bridge maps to org.json
 * objects and back, and shows a toast for a payment error code. invokeCallback returns a bridge
 * map to JavaScript, and adds the JSON result as a second argument after converting it through
 * getResultInfo.
 */
package ctrip.android.pay.view.utils

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.crn.utils.ReactNativeJson

import org.json.JSONObject

object CRNPayUtil {
    fun parseMapToJson(map: ReadableMap?): JSONObject? {
        return if (map == null) null else ReactNativeJson.convertMapToJson(map)
    }

    fun showErrorInfo(errorCode: String?) {
        // A null or blank code shows nothing; a code such as "102" shows the busy message ending
        // in "(P102)".
        if (errorCode != null && !errorCode.isBlank()) {
            val errInfo = "系统繁忙，请稍后重试(P" + errorCode + ")"
            CommonUtil.showToast(errInfo)
        }
    }

    fun showErrorInfo(errorCode: Int?) {
        // A null Int stays null, so no toast is shown.
        showErrorInfo(if (null == errorCode) null else errorCode.toString())
    }

    /**
     * 执行回调
     * @param callback
     */
    fun invokeCallback(callback: Callback?, map: WritableNativeMap?, resultObj: JSONObject?) {
        if (callback != null) {
            if (resultObj != null) {
                // The callback takes two arguments only when a result object is present.
                callback.invoke(map, getResultInfo(resultObj))
            } else {
                callback.invoke(map)
            }
        }
    }

    fun getResultInfo(resultObj: JSONObject): WritableNativeMap? {
        var resultInfo: WritableNativeMap? = null
        // Conversion failures are swallowed, so the callback then receives null as its second
        // argument.
        try {
            resultInfo = ReactNativeJson.convertJsonToMap(resultObj)
        } catch (e: Exception) {
        }

        return resultInfo
    }
}
