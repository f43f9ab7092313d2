/*
 * A JavaScript-callable bridge that starts a liveness check from an H5 page and sends its result
 * back to that page. startLiveNess parses the raw argument string into a command, stores it in
 * urlCommand, and runs startLiveNessWithCmd. That method logs the arguments, then hands them to
 * startLivenessFromWrap with a listener. The listener later sends the first response string to the
 * page's callback tag.
 */
package ctrip.android.pay.facekitwrap

import android.util.Base64
import android.webkit.JavascriptInterface

import ctrip.android.bus.BusObject
import ctrip.android.pay.common.util.PayLogUtil
import ctrip.android.view.h5.plugin.H5Plugin
import ctrip.android.view.h5.plugin.H5URLCommand
import ctrip.android.view.h5.view.H5Fragment

import kotlin.text.Charsets

class H5LivenessPlugin(h5Fragment: H5Fragment) : H5Plugin(h5Fragment) {
    val TAG = "Liveness_a"

    @JavascriptInterface
    fun startLiveNess(param: String) {
        val command = H5URLCommand(param)
        // The listener in startLiveNessWithCmd reads the callback tag from this field rather than
        // from its own cmd argument, so the field must be set before that method runs.
        urlCommand = command
        startLiveNessWithCmd(command)
    }

    fun startLiveNessWithCmd(cmd: H5URLCommand) {
        val argumentsDict = cmd.getArgumentsDict()
        try {
            // The arguments are Base64-encoded from UTF-8 bytes before logging, and a failure here
            // is only printed so it cannot stop the liveness start.
            PayLogUtil.payLogDevTrace("o_pay_h5_start_face", Base64.encodeToString(argumentsDict.toString().toByteArray(Charsets.UTF_8), Base64.DEFAULT))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val listener = BusObject.AsyncCallResultListener { _, responses ->
            if (responses != null && responses.isNotEmpty()) {
                //解析responses
                val strResponse = responses[0] as String
                // A null or empty response list is dropped, so the page gets no callback at all in
                // that case.
                backToLiveness(urlCommand.getCallbackTagName(), strResponse)
            }
        }
        startLivenessFromWrap(h5Activity, listener, argumentsDict.toString())
    }

    private fun backToLiveness(strCallback: String, strResponse: String) {
        try {
            // An exception while calling back into the page is printed and swallowed rather than
            // passed to the caller.
            this.callBackToH5(strCallback, strResponse)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
