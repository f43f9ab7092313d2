/*
 * Forwards an RN third-party payment request to PaymentBusProxy.buildThirdPay and turns the
 * numeric status it reports into an RN success or failure map. thirdPay converts the RN map to a
 * JSON string and passes it along with a ThirdPayCRNCallBack. That callback keeps the RN callback
 * and function name until onResult runs.
 */
package ctrip.android.pay.plugin

import android.app.Activity

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.view.bus.PaymentBusProxy
import ctrip.android.pay.view.utils.CRNPayUtil
import ctrip.android.reactnative.manager.CRNPluginManager
import ctrip.business.pay.ThirdPayResultCallback
import ctrip.crn.utils.ReactNativeJson

import org.json.JSONException
import org.json.JSONObject

class CRNThridPayPlugin {
    /**
     * Pay related RN bridging
     */
    fun thirdPay(activity: Activity, function: String, param: ReadableMap?, callback: Callback) {
        // A null param writes a trace and reports a failed result to the RN callback.
        if(param == null){
            PayLogUtil.payLogDevTrace("o_pay_call_third_pay_via_crn_param_null")
            CRNPayUtil.invokeCallback(callback, CRNPluginManager.buildFailedMap(1, function, "third pay param null"), null)
            return
        }

        PayLogUtil.payLogDevTrace("o_pay_call_third_pay_via_crn")
        val paramJson = ReactNativeJson.convertMapToJson(param).toString()
        PaymentBusProxy.buildThirdPay(activity, paramJson, ThirdPayCRNCallBack(callback, function))
    }

    /**
     * Holds the RN callback and function name so the result is routed back to the RN function that
     * started the payment.
     */
    class ThirdPayCRNCallBack(val callback: Callback,val functionName : String): ThirdPayResultCallback {
        override fun onResult(status: Int, content: String?) {
            // Content that is null or not valid JSON becomes null, so the map is still sent
            // without extra data; parse errors are also logged.
            val jsonObject: JSONObject? = if (content == null) null else try {
                JSONObject(content)
            } catch (e: JSONException) {
                PayLogUtil.logExceptionWithDevTrace(e,"o_pay_call_third_pay_via_crn_param_json_error")
                e.printStackTrace()
                null
            }
            val writableNativeMap: WritableNativeMap
            // 0 is success, 1 failed and 2 canceled; any other status keeps its own value as the
            // failure code. For example, 7 gives buildFailedMap(7, functionName, "third pay status
            // error").
            if (status == 0) {
                writableNativeMap = CRNPluginManager.buildSuccessMap(functionName)
            } else if(status == 1) {
                writableNativeMap = CRNPluginManager.buildFailedMap(status,functionName,"third pay failed")
            } else if(status == 2) {
                writableNativeMap = CRNPluginManager.buildFailedMap(status,functionName,"third pay canceled")
            } else {
                writableNativeMap = CRNPluginManager.buildFailedMap(status,functionName,"third pay status error")
            }
            CRNPayUtil.invokeCallback(callback, writableNativeMap, jsonObject)
        }
    }
}
