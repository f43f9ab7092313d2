/*
 * Runs a 3DS challenge through TripPayTask.handleThreeDS using the jws and ext fields of a JSON
 * payload. The SDK's result string goes raw to ThreeDSCallback.onResult or, when needDefaultHandle
 * is set, through handleResult, which maps result codes to onSuccess, onFailed, a wallet-close
 * event or a toast. Each step logs a dev trace; parse and SDK errors are logged and swallowed.
 */
package ctrip.android.pay.verify

import android.app.Activity

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil

import org.json.JSONObject

import trip.pay.sdk.app.ITripPayCallback
import trip.pay.sdk.app.TripPayTask

class ThreeDSVerify(
    val activity: Activity?,
    val data: String?,
    val needDefaultHandle: Boolean = false,
    val verifyCallback: ThreeDSCallback? = null
) : IPayVerify {

    override fun verify(callback: () -> Unit) {
        try {
            PayLogUtil.payLogDevTrace("o_pay_3ds_verify", data)
            // A null payload is only logged; no callback fires.
            if (data == null) {
                PayLogUtil.payLogDevTrace("o_pay_3ds_verify_error", "params is null")
                return
            }
            // Invalid JSON throws into the outer catch; missing jws or ext are passed as empty
            // strings.
            val jsonData = JSONObject(data)
            TripPayTask.handleThreeDS(activity, jsonData.optString("jws", ""), jsonData.optString("ext", ""), object : ITripPayCallback {
                override fun onResult(result: String) {
                    try {
                        PayLogUtil.payLogDevTrace("o_pay_3ds_verify_result", result)
                        if (needDefaultHandle) {
                            handleResult(result)
                        } else {
                            verifyCallback?.onResult(result)
                        }
                    } catch (e: Exception) {
                        // Any exception while handling the result is reported as an empty onResult
                        // string, even on the needDefaultHandle path.
                        PayLogUtil.payLogDevTrace("o_pay_3ds_verify_result_error", e.toString())
                        verifyCallback?.onResult("")
                    }
                }
            })
        } catch (e: Exception) {
            PayLogUtil.payLogDevTrace("o_pay_3ds_verify_error", e.toString())
        }
    }

    /**
     * Maps the 3DS result code to the callback; unhandled codes show the result message as a toast.
     */
    private fun handleResult(result: String) {
        try {
            val jsonData = JSONObject(result)
            val resultCode = jsonData.optString("resultCode")
            val resultMessage = jsonData.optString("resultMessage")
            when (resultCode) {
                "Captured", "Authorised" -> {
                    // Captured and Authorised count as a real payment; Processing reports
                    // onSuccess(false).
                    verifyCallback?.onSuccess(true)
                }

                "Processing" -> {
                    verifyCallback?.onSuccess(false)
                }

                "Refused" -> {
                    // Missing fields default: rc, rcErrorType and notifyOptType to 0, backToWallet
                    // to true.
                    val ext = jsonData.optString("ext", "")
                    val rc = jsonData.optInt("rc", 0)
                    var content: String? = null
                    var extend: String? = null
                    val rcErrorType = jsonData.optInt("rcErrorType", 0)
                    val notifyOptType = jsonData.optInt("notifyOptType", 0)
                    val frameErrorMessage: String? = jsonData.optString("jsonExtend", "")
                    val backToWallet = jsonData.optBoolean("backToWallet", true)
                    if (ext.isNotEmpty()) {
                        // A non-empty but invalid ext throws into the catch below, so onFailed is
                        // skipped.
                        val extJson = JSONObject(ext)
                        content = extJson.optString("content", "")
                        extend = extJson.optString("extend", "")
                    }
                    // Fallback order is ext content, then resultMessage, then the network string;
                    // e.g. blank content with resultMessage "Card declined" gives "Card declined".
                    if (content == null || content.isBlank()) {
                        content = if (resultMessage.isNullOrBlank()) {
                            PayResourcesUtil.getString(R.string.pay_network_not_available)
                        } else {
                            resultMessage
                        }
                    }
                    // The event is sent before onFailed, and only when backToWallet is explicitly
                    // false.
                    if (!backToWallet) {
                        CtripEventCenter.getInstance()
                            .sendMessage("closedWalletBindCard", null)
                    }
                    verifyCallback?.onFailed(rc, content, rcErrorType, notifyOptType, extend, frameErrorMessage)
                }

                "UserCancelled" -> {

                }

                else -> {
                    // Unknown or missing codes only toast, without calling verifyCallback;
                    // UserCancelled does nothing.
                    CommonUtil.showToast(
                        if (resultMessage.isNullOrEmpty()) PayResourcesUtil.getString(R.string.pay_network_not_available) else resultMessage
                    )
                }

            }
        } catch (e: Exception) {
            // Parse failures here are only logged; no callback runs.
            e.printStackTrace()
            PayLogUtil.payLogDevTrace("o_pay_3ds_verify_result_handle_error", e.toString())
        }

    }

    /**
     * Each method has an empty default body, so implementers override only the outcomes they need.
     */
    public interface ThreeDSCallback {
        fun onSuccess(isRealPay: Boolean) {}
        fun onFailed(
            rc: Int,
            errorMessage: String?,
            rcErrorType: Int?,
            notifyOptType: Int?,
            extend: String?,
            jsonExtend: String?
        ) {}

        fun onResult(result: String?) {}

    }
}
