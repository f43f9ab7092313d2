/*
 * React Native plugin registered as "Liveness" with two JS-callable methods. startLiveNess
 * converts the JS map on an IO thread, then posts PayLiveNessRunnable to the UI thread. The
 * runnable logs the request, starts liveness over the bus, and passes the JSON result back to JS
 * as a map. getSdkSupportChannels replies with the supported vendor list as a JSON string.
 */
package ctrip.android.pay.facekitwrap

import android.app.Activity
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import ctrip.android.bus.BusObject
import ctrip.android.pay.common.util.PayLogUtil
import ctrip.android.reactnative.manager.CRNPluginManager
import ctrip.android.reactnative.plugins.CRNPlugin
import ctrip.android.reactnative.plugins.CRNPluginMethod
import ctrip.crn.utils.ReactNativeJson
import ctrip.foundation.util.threadUtils.ThreadUtils
import ctrip.foundation.util.threadUtils.UiHandler
import kotlin.text.Charsets
import org.json.JSONObject

class CRNLivenessPlugin : CRNPlugin {
    override fun getPluginName(): String = "Liveness"

    @CRNPluginMethod(value = "startLiveNess")
    fun startLiveNess(activity: Activity, function: String, livenessMap: ReadableMap?, callback: Callback) {
        ThreadUtils.runOnIOThread(Runnable {
            // A null map yields null, so nothing is posted and the JS callback is never called.
            val livenessJson = livenessMap?.let { ReactNativeJson.convertMapToJson(it) }
            livenessJson?.let {
                //主线程进行活体
                val ac: FragmentActivity = activity as FragmentActivity
                UiHandler.post(PayLiveNessRunnable(ac, function, it, callback))
            }
        })
    }


    @CRNPluginMethod(value = "getSdkSupportChannels")
    fun getSdkSupportChannels(activity: Activity, function: String, livenessMap: ReadableMap?, callback: Callback) {
        ThreadUtils.runOnUiThread(Runnable {
            val sdkSupportChannels = Utils.getSdkSupportChannels()
            // Sent as a single JSON-string argument, unlike startLiveNess, which passes a success
            // map plus a result map.
            val result = JSON.toJSONString(hashMapOf("sdkSupportChannels" to sdkSupportChannels))
            callback(result)
        })
    }

    inner class PayLiveNessRunnable(val activity: FragmentActivity, internal val function: String, internal val livenessJson: JSONObject, internal val callback: Callback) : Runnable {
        override fun run() {
            try {
                // The request is Base64-encoded from its UTF-8 bytes so it logs as one token. Any
                // failure is swallowed so that logging cannot stop liveness from starting.
                PayLogUtil.payLogDevTrace("o_pay_crn_start_face", Base64.encodeToString(livenessJson.toString().toByteArray(Charsets.UTF_8), Base64.DEFAULT))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val listener = object : BusObject.AsyncCallResultListener {
                override fun asyncCallResult(callKey: String?, params: Array<out Any>?) {
                    // With null or empty params the callback is never called. params[0] must be a
                    // JSON object string, since it is cast and parsed.
                    if (params != null && params.isNotEmpty()) {
                        val result = params[0] as String
                        val jsonResult = JSONObject(result)
                        // The first argument is the success map built from the JS function name;
                        // the second is the result converted to a React Native map.
                        callback(CRNPluginManager.buildSuccessMap(function), ReactNativeJson.convertJsonToMap(jsonResult))
                    }
                }
            }
            startLivenessFromWrap(activity, listener, livenessJson.toString())
        }
    }
}
