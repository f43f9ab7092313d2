/*
 * WebView JavaScript bridge for liveness. startLiveNess parses the command string, forwards its
 * arguments as JSON text to the shared bus starter, and sends the result string back to the page
 * under the command's callback tag. getSdkSupportChannels answers immediately with the vendor list
 * as JSON.
 */
package ctrip.android.pay.facekitwrap

import android.util.Base64
import android.webkit.JavascriptInterface
import com.alibaba.fastjson.JSON
import ctrip.android.bus.BusObject
import ctrip.android.pay.common.util.PayLogUtil
import ctrip.android.view.h5v2.plugin.H5Plugin
import ctrip.android.view.h5v2.plugin.H5URLCommand
import kotlin.text.Charsets

class H5LivenessPluginV2 : H5Plugin() {
    val TAG: String = "Liveness_a";
    @JavascriptInterface
    fun startLiveNess(param: String) {
        // urlCommand is shared plugin state. The listener below captures cmd itself, so a later
        // call that overwrites urlCommand cannot redirect an earlier result.
        urlCommand = H5URLCommand(param)
        startLiveNessWithCmd(urlCommand)
    }

    @JavascriptInterface
    fun getSdkSupportChannels(param: String) {
        urlCommand = H5URLCommand(param)
        val sdkSupportChannels = Utils.getSdkSupportChannels()
        backToLiveness(urlCommand.callbackTagName, JSON.toJSONString(hashMapOf("sdkSupportChannels" to sdkSupportChannels)))
    }

    fun startLiveNessWithCmd(cmd: H5URLCommand) {
        val param = cmd.argumentsDict
        try {
            PayLogUtil.payLogDevTrace("o_pay_h5_start_face", Base64.encodeToString(param.toString().toByteArray(Charsets.UTF_8), Base64.DEFAULT))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val listener = object : BusObject.AsyncCallResultListener {
            override fun asyncCallResult(callKey: String?, params: Array<out Any>?) {
                // Null or empty params leave the page without a callback.
                if (params != null && params.isNotEmpty()) {
                    val result = params[0] as String
                    backToLiveness(cmd.callbackTagName, result)
                }
            }
        }
        startLivenessFromWrap(h5Activity, listener, param.toString())
    }

    /**
     * Errors while calling back into the page are printed and swallowed.
     */
    private fun backToLiveness(tag: String, data: String) {
        try {
            callBackToH5(tag, data);
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }
}
