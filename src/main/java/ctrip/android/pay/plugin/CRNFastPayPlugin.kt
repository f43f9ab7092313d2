/*
 * Bridges React Native calls to the native fast-pay flows and sends each outcome back through the
 * RN Callback. The three rapidPay entry points store a mode in fastPayStatus and call
 * executeFastPay. That method turns the RN map into JSON on an IO thread and posts a
 * PayFastRunnable to the UI thread. The runnable checks the parameters over the Bus, starts a
 * CtripPayProxy transaction with an operate code picked by mode, and createPayFastCallback maps
 * the result code to a success or failure map. fastPay is a separate path that passes the JSON to
 * CtripPayTask and maps its resultStatus through payCallback.
 */
package ctrip.android.pay.plugin

import android.app.Activity
import android.text.TextUtils

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap

import ctrip.android.bus.Bus
import ctrip.android.pay.business.initpay.IOnPayCallBack
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.viewmodel.PayErrorMonitorUtil
import ctrip.android.pay.foundation.exception.CtripPayException
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.openapi.CtripPayTask
import ctrip.android.pay.view.utils.CRNPayUtil
import ctrip.android.service.clientinfo.ClientID
import ctrip.business.pay.bus.CtripPayProxy
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.threadUtils.ThreadUtils
import ctrip.foundation.util.threadUtils.UiHandler

import ctrip.android.reactnative.manager.CRNPluginManager

import org.json.JSONException
import org.json.JSONObject

/**
 * Pay related RN bridging
 */
class CRNFastPayPlugin {
    // 0: pay, 1: bind card, 2: check bind status
    private var fastPayStatus: Int = 0

    /**
     * Mode 0 sends PayFastRunnable to INPUT_PASSWORD_AND_COMMIT_PAY, and its result is handled by
     * the CARD_BINDED branch of createPayFastCallback.
     */
    fun rapidPay(activity: Activity, function: String, param: ReadableMap, callback: Callback) {
        fastPayStatus = 0
        executeFastPay(function, param, callback)
    }

    /**
     * Mode 1 selects GO_WALLET_AND_BIND_CARD, and its result is handled by the CARD_NOT_BINDED
     * branch, which reports "bindcard success" or "bindcard failed".
     */
    fun rapidPayBindCard(activity: Activity, function: String, param: ReadableMap, callback: Callback) {
        fastPayStatus = 1
        executeFastPay(function, param, callback)
    }

    /**
     * Mode 2 selects GET_BIND_CARD_STATUS; result code 0 is reported as "have bind" and 1 as "have
     * not bind", both through buildFailedMap with that code.
     */
    fun rapidPayCheckBindStatus(activity: Activity, function: String, param: ReadableMap, callback: Callback) {
        fastPayStatus = 2
        executeFastPay(function, param, callback)
    }

    /**
     * param: payment parameters from the RN side
     * callback: RN bridge callback
     */
    fun fastPay(activity: Activity?, function: String?, param: ReadableMap?, callback: Callback?) {
        // A missing activity, param or callback ends the call here and the RN callback is never
        // called. Instead a PAY_JSON_EMPTY monitor error is sent to the monitor service, with
        // empty business, order and merchant fields and the ClientID value.
        if (activity == null || param == null || callback == null) {
            PayLogUtil.payLogDevTrace("133488", "param is null")
            val payMonitorError = PayMonitorError.PAY_JSON_EMPTY
            val busTypeString: String = ""
            val orderIDString: String = ""
            val merchantIDString: String = ""
            val clientIDString = ClientID.getClientID()
            val payModelTypeString = ""
            val payMonitorErrorModel = PayErrorMonitorUtil.buildPayMonitorErrorModel(0, busTypeString, orderIDString, merchantIDString, payMonitorError, "", payModelTypeString, clientIDString, "", 2)
            PayFoundationSOTPClient.sendMonitorErrorLogService(payMonitorErrorModel)
            return
        }
        // Unlike the rapidPay paths, this conversion and the CtripPayTask call run on the calling
        // thread, and no Bus verification is done first.
        val initPayParamsJson = CRNPayUtil.parseMapToJson(param).toString()
        CtripPayTask(activity).fastPay(initPayParamsJson, payCallback(function, callback))
    }

    private fun payCallback(serviceCode: String?, iPayCallbackHandle: Callback): IPayCallback {
        return object : IPayCallback {
            override fun onCallback(payResult: String?) {
                PayLogUtil.payLogDevTrace("o_pay_crn_to_fastpay_result_Status", payResult)
                var payResultJson: JSONObject? = null
                // paySucceed starts at -1, so unparseable JSON or a missing resultStatus is
                // reported as "pay fast failed". If the object parsed but the key was absent,
                // payResultJson is still passed along; if the string itself failed to parse, it is
                // null.
                var paySucceed = -1
                try {
                    payResultJson = JSONObject(payResult)
                    paySucceed = payResultJson.getInt("resultStatus")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                try {
                    // Only 0 is success and -3 is cancel with its own code; -1 and every other
                    // status are sent with code -1. For example, resultStatus 5 gives
                    // buildFailedMap(-1, serviceCode, "pay fast failed"). Any exception while
                    // building or invoking the callback is caught below and only printed.
                    when (paySucceed) {
                        0 -> {
                            val map = CRNPluginManager.buildSuccessMap(serviceCode)
                            CRNPayUtil.invokeCallback(iPayCallbackHandle, map, payResultJson)
                        }
                        -1 -> {
                            val map = CRNPluginManager.buildFailedMap(-1, serviceCode, "pay fast failed")
                            CRNPayUtil.invokeCallback(iPayCallbackHandle, map, payResultJson)
                        }
                        -3 -> {
                            val map = CRNPluginManager.buildFailedMap(-3, serviceCode, "pay fast cancel")
                            CRNPayUtil.invokeCallback(iPayCallbackHandle, map, payResultJson)
                        }
                        else -> {
                            val map = CRNPluginManager.buildFailedMap(-1, serviceCode, "pay fast failed")
                            CRNPayUtil.invokeCallback(iPayCallbackHandle, map, payResultJson)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun executeFastPay(serviceCode: String, fastPayMap: ReadableMap?, iPayCallbackHandle: Callback) {
        // The mode is read now, on the caller's thread, because every entry point writes the
        // shared fastPayStatus and a later call could change it before the runnable is built.
        val status = fastPayStatus
        // JSON conversion runs on an IO thread, while verification and the transaction run
        // afterwards on the UI thread through UiHandler.post.
        ThreadUtils.runOnIOThread(Runnable {
            var fastPayJson: JSONObject? = null
            if (fastPayMap != null) {
                fastPayJson = CRNPayUtil.parseMapToJson(fastPayMap)
            }
            // If the map is null or converts to null, nothing is posted and the RN callback is
            // never called.
            if (fastPayJson != null) {
                // also replaces the runnable's default status, which is read from fastPayStatus
                // when it is constructed, with the value captured above.
                UiHandler.post(PayFastRunnable(serviceCode, fastPayJson, iPayCallbackHandle).also { it.status = status })
            }
        })
    }

    /**
     * Returns null for a null object. Otherwise it returns the Bus service's answer: null or empty
     * means the parameters passed, and any other text is an error message that PayFastRunnable
     * shows.
     */
    private fun verifyPayFastParams(fastPayJson: JSONObject?): String? = fastPayJson?.run {
        Bus.callData(CtripPayInit.getApplication(), "payment/verifyFastPayParam", fastPayJson) as String?
    }

    private fun excutePayFastTransaction(fastPayJson: String, operateCode: Int, caller: Int, onPayCallBack: IOnPayCallBack?) {
        try {
            // If initFastPay returns null, the safe call skips commit. The commit uses the
            // activity currently held by FoundationContextHolder, and only CtripPayException is
            // caught here.
            CtripPayProxy.initFastPay(fastPayJson, operateCode, caller, onPayCallBack)?.commit(FoundationContextHolder.getCurrentActivity())
        } catch (e: CtripPayException) {
            e.printStackTrace()
        }
    }

    /**
     * status is the mode captured in executeFastPay, not the live field. Every handled code in
     * mode 0 returns false, while modes 1 and 2 return true whatever the code.
     */
    private fun createPayFastCallback(inJsonObj: JSONObject, serviceCode: String, iPayCallbackHandle: Callback, status: Int): IOnPayCallBack? {
        return object : IOnPayCallBack {

            override fun onResult(activity: Activity?, resultJsonString: String?): Boolean {
                var resultJson: JSONObject? = null
                // If parsing fails, resultCode stays BIND_CARD_FAILED and is handled as a failure.
                var resultCode = BIND_CARD_FAILED
                try {
                    // The string is parsed a second time for the code. If only getInt fails,
                    // resultJson stays set while resultCode keeps its default.
                    resultJson = JSONObject(resultJsonString)
                    resultCode = JSONObject(resultJsonString).getInt("resultcode")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                when (status) {
                    // In mode 0, code 0 sends a success map with a summary JSON, and 1 sends a
                    // failure with {"errorCode": 1}. Codes 2 and 3 send cancel and nonsupport maps
                    // carrying that code. Any other code matches no branch, sends nothing and
                    // falls through to return false.
                    CARD_BINDED -> {
                        when (resultCode) {
                            BIND_CARD_SUCCESS -> {
                                try {
                                    val resultJsonInfo = buildSuccessResultJson(inJsonObj, resultJson)
                                    val map = CRNPluginManager.buildSuccessMap(serviceCode)
                                    CRNPayUtil.invokeCallback(iPayCallbackHandle, map, resultJsonInfo)
                                    return false
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    return false
                                }
                            }
                            BIND_CARD_FAILED -> {
                                try {
                                    val resultJsonInfo = buildFailResultJson(resultCode)
                                    val map = CRNPluginManager.buildFailedMap(1, serviceCode, "pay fast failed")
                                    CRNPayUtil.invokeCallback(iPayCallbackHandle, map, resultJsonInfo)
                                    return false
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    return false
                                }
                            }
                            2 -> {
                                try {
                                    val map = CRNPluginManager.buildFailedMap(2, serviceCode, "pay fast cancel")
                                    CRNPayUtil.invokeCallback(iPayCallbackHandle, map, null)
                                    return false
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    return false
                                }
                            }
                            3 -> {
                                try {
                                    val map = CRNPluginManager.buildFailedMap(3, serviceCode, "pay fast nonsupport")
                                    CRNPayUtil.invokeCallback(iPayCallbackHandle, map, null)
                                    return false
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    return false
                                }
                            }
                        }
                    }
                    // Both outcomes go through buildFailedMap, code 0 for a successful bind and 1
                    // for a failed one, so RN tells them apart only by that code. Other codes send
                    // nothing but still return true.
                    CARD_NOT_BINDED -> {
                        when (resultCode) {
                            BIND_CARD_SUCCESS -> {
                                val map = CRNPluginManager.buildFailedMap(0, serviceCode, "bindcard success")
                                CRNPayUtil.invokeCallback(iPayCallbackHandle, map, null)
                            }
                            BIND_CARD_FAILED -> {
                                val map = CRNPluginManager.buildFailedMap(1, serviceCode, "bindcard failed")
                                CRNPayUtil.invokeCallback(iPayCallbackHandle, map, null)
                            }
                        }
                        return true
                    }
                    // Mode 2 reports the bind state the same way. Unlike mode 0, these invocations
                    // are not wrapped in try/catch.
                    2 -> {
                        when (resultCode) {
                            BIND_CARD_SUCCESS -> {
                                val map = CRNPluginManager.buildFailedMap(0, serviceCode, "have bind")
                                CRNPayUtil.invokeCallback(iPayCallbackHandle, map, null)
                            }
                            BIND_CARD_FAILED -> {
                                val map = CRNPluginManager.buildFailedMap(1, serviceCode, "have not bind")
                                CRNPayUtil.invokeCallback(iPayCallbackHandle, map, null)
                            }
                        }
                        return true
                    }
                }
                return false
            }
        }
    }

    @Throws(JSONException::class)
    internal fun buildSuccessResultJson(inJsonObj: JSONObject, resultJsonInfo: JSONObject?): JSONObject {
        val resultJson = JSONObject()
        resultJson.put("orderID", resultJsonInfo?.optLong("orderid"))
        resultJson.put("externalNo", inJsonObj.optString("extno"))
        resultJson.put("billNo", resultJsonInfo?.optString("billNo"))
        resultJson.put("payType", inJsonObj.optInt("paytype"))
        resultJson.put("busType", inJsonObj.optInt("bustype"))
        resultJson.put("price", inJsonObj.optString("oamount"))
        return resultJson
    }

    /**
     * Produces {"errorCode": resultCode}; any exception from put is ignored, which leaves an empty
     * object.
     */
    internal fun buildFailResultJson(resultCode: Int): JSONObject {
        val resultJson = JSONObject()
        try {
            resultJson.put("errorCode", resultCode)
        } catch (e: Exception) {
        }
        return resultJson
    }

    /**
     * It is an inner class so it can read fastPayStatus and call the outer verification and
     * transaction helpers.
     */
    private inner class PayFastRunnable(internal var function: String, internal var fastPayJson: JSONObject, internal var callback: Callback):Runnable {

        internal var status: Int = fastPayStatus

        override fun run() {
            // status is the value captured when executeFastPay queued this runnable, so a later
            // call does not change it.
            val errorInfo = verifyPayFastParams(fastPayJson)
            // A verification message is shown through CRNPayUtil.showErrorInfo and the RN callback
            // is not invoked. With no message, the mode picks the operate code, and caller 3 is
            // passed in every case.
            if (TextUtils.isEmpty(errorInfo)) {
                val iOnPayCallBack = createPayFastCallback(fastPayJson, function, callback, status)
                // A mode other than 0, 1 or 2 starts no transaction.
                if (status == CARD_BINDED) {
                    excutePayFastTransaction(fastPayJson.toString(), INPUT_PASSWORD_AND_COMMIT_PAY, 3, iOnPayCallBack)
                } else if (status == CARD_NOT_BINDED) {
                    excutePayFastTransaction(fastPayJson.toString(), GO_WALLET_AND_BIND_CARD, 3, iOnPayCallBack)
                } else if (status == 2) {
                    excutePayFastTransaction(fastPayJson.toString(), GET_BIND_CARD_STATUS, 3, iOnPayCallBack)
                }
            } else {
                CRNPayUtil.showErrorInfo(errorInfo)
            }
        }
    }

    companion object {
        /**
         * BIND_CARD_* are values read from "resultcode". CARD_BINDED and CARD_NOT_BINDED are
         * compared against the mode, so they equal modes 0 and 1. The 1100x values are the operate
         * codes passed to initFastPay.
         */
        private val BIND_CARD_FAILED = 1
        private val BIND_CARD_SUCCESS = 0
        private val GO_WALLET_AND_BIND_CARD = 11002
        private val INPUT_PASSWORD_AND_COMMIT_PAY = 11003
        private val GET_BIND_CARD_STATUS = 11001
        private val CARD_BINDED = 0
        private val CARD_NOT_BINDED = 1
        private val nonsupport = 3
    }
}
