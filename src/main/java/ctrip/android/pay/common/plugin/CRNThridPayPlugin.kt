/*
 * Bridges a third-party payment request from React Native to the native payment bus and reports
 * the outcome back through the JS callback. thirdPay serializes the ReadableMap to JSON text and
 * passes it to PaymentBusProxy.buildThirdPay with a ThirdPayCRNCallBack. That callback later turns
 * the numeric status into a success or failed map and invokes the JS callback with the map and any
 * parsed result JSON.
 */
package ctrip.android.pay.common.plugin

import android.app.Activity
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import ctrip.android.pay.common.util.CRNPayCommonUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.view.bus.PaymentBusProxy
import ctrip.android.reactnative.manager.CRNPluginManager
import ctrip.business.pay.ThirdPayResultCallback
import ctrip.crn.utils.ReactNativeJson
import org.json.JSONException
import org.json.JSONObject

class CRNThridPayPlugin {

    fun thirdPay(activity: Activity, function: String, param: ReadableMap?, callback: Callback) {
        // A null param reports a failed result to callback after the trace.
        if (param == null) {
            PayLogUtil.payLogDevTrace("o_pay_call_third_pay_via_crn_param_null")
            CRNPayCommonUtil.invokeCallback(callback, CRNPluginManager.buildFailedMap(1, function, "third pay param null"), null)
            return
        }
        PayLogUtil.payLogDevTrace("o_pay_call_third_pay_via_crn")
        // The bus receives the JSON as a string, not as an object.
        val thirdPayViewModel = ReactNativeJson.convertMapToJson(param)
        PaymentBusProxy.buildThirdPay(activity, thirdPayViewModel.toString(), ThirdPayCRNCallBack(callback, function))
    }

    /**
     * Keeps the JS callback and the calling function name so the asynchronous result is tagged
     * with the call that started it.
     */
    class ThirdPayCRNCallBack(val callback: Callback, val functionName: String) : ThirdPayResultCallback {
        override fun onResult(status: Int, realStartResult: String?) {
            var jsonObject: JSONObject? = null
            // A null realStartResult or text that is not valid JSON leaves jsonObject null, and
            // the callback is still invoked.
            try {
                jsonObject = realStartResult?.let { JSONObject(it) }
            } catch (e: JSONException) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_call_third_pay_via_crn_param_json_error")
                e.printStackTrace()
            }
            var resultMap: WritableNativeMap
            // 0: success, 1: failed, 2: canceled
            when(status) {
                0 -> resultMap = CRNPluginManager.buildSuccessMap(functionName)
                // Failed and canceled pass status as the error code, so canceled gives code 2; any
                // other status, such as 5, gives code 5 with the status error message.
                1 -> resultMap = CRNPluginManager.buildFailedMap(status, functionName, "third pay failed")
                2 -> resultMap = CRNPluginManager.buildFailedMap(status, functionName, "third pay canceled")
                else -> resultMap = CRNPluginManager.buildFailedMap(status, functionName, "third pay status error")
            }
            CRNPayCommonUtil.invokeCallback(callback, resultMap, jsonObject)
        }
    }
}
