/*
 * Bridges a React Native fast-pay request to CtripPayTask. fastPay checks its inputs, converts the
 * ReadableMap to a JSON string and starts payment. payCallback turns the JSON result back into a
 * CRN success or failure map. The function name travels with the callback, so each response is
 * built for the calling method.
 */
package ctrip.android.pay.common.plugin

import android.app.Activity

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap

import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.viewmodel.PayErrorMonitorUtil
import ctrip.android.pay.common.util.CRNPayCommonUtil
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.openapi.CtripPayTask
import ctrip.android.reactnative.manager.CRNPluginManager
import ctrip.android.service.clientinfo.ClientID

import org.json.JSONException
import org.json.JSONObject

class CRNFastPayPlugin {
    fun fastPay(activity: Activity?, function: String?, param: ReadableMap?, callback: Callback?) {
        // A missing activity, param or callback ends the call after a dev trace and a monitor
        // error report tagged PAY_JSON_EMPTY; a callback that is present is still never invoked,
        // so the JS side gets no reply.
        if (null == activity || null == param || null == callback) {
            PayLogUtil.payLogDevTrace("133488", "param is null")
            PayFoundationSOTPClient.sendMonitorErrorLogService(PayErrorMonitorUtil.buildPayMonitorErrorModel(0, "", "", "", PayMonitorError.PAY_JSON_EMPTY, "", "", ClientID.getClientID(), "", 2))
            return
        }

        val payTask = CtripPayTask(activity)
        payTask.fastPay(CRNPayCommonUtil.parseMapToJson(param).toString(), payCallback(function, callback))
    }

    /**
     * 支付回调
     *
     * @param function 方法名称
     * @param callback 响应
     * @return 支付回调
     */
    private fun payCallback(function: String?, callback: Callback): IPayCallback {
        return object : IPayCallback {
            override fun onCallback(data: String?) {
                PayLogUtil.payLogDevTrace("o_pay_crn_to_fastpay_result_Status", data)
                var json: JSONObject? = null
                // The -1 default sends a malformed result, or one without an integer resultStatus,
                // to the generic failure branch; json stays null if parsing fails, but keeps the
                // parsed object when only resultStatus is missing.
                var payCode = -1
                try {
                    json = JSONObject(data)
                    payCode = json.getInt("resultStatus")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // A second try stops exceptions from building or invoking the callback from
                // escaping onCallback; they are only printed.
                try {
                    // 0 gives success, -3 gives a cancel failure with code -3, and any other
                    // value, e.g. 1 or the default -1, gives failure code -1; each branch passes
                    // json along.
                    when (payCode) {
                        0 -> {
                                val result = CRNPluginManager.buildSuccessMap(function)
                                CRNPayCommonUtil.invokeCallback(callback, result, json)
                        }
                        -3 -> {
                            val result = CRNPluginManager.buildFailedMap(-3, function, "pay fast cancel")
                            CRNPayCommonUtil.invokeCallback(callback, result, json)
                        }
                        else -> {
                            val result = CRNPluginManager.buildFailedMap(-1, function, "pay fast failed")
                            CRNPayCommonUtil.invokeCallback(callback, result, json)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
