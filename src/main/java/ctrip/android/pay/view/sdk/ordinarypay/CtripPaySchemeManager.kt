/*
 * Starts a payment from a scheme call and broadcasts its result. startPay reads a Uri, a page name
 * and a parameter map from the varargs, then chooses ordinary or fast pay by the page name. It
 * launches CtripPayTask with a small JSON request. When the callback arrives, sendResult
 * re-packages the result JSON and posts it on CtripEventCenter. pageName, paramsMap and seqID live
 * on the instance, so a later go2Pay changes the seqID that a pending callback reports.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import android.app.Activity
import android.net.Uri
import android.text.TextUtils

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.business.initpay.PaySchemeResultModel
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.openapi.CtripPayTask

import org.json.JSONException
import org.json.JSONObject

class CtripPaySchemeManager {

    /**
     * This stays null until a call passes a HashMap as the third argument.
     */
    private var paramsMap: HashMap<String, String>? = null
    private var pageName: String? = ""
    /**
     * It is saved at launch so that sendResult can attach it to the result later.
     */
    private var seqID: String = ""

    companion object {
        const val PAY_ORDINARY = "pay_ordinary"
        const val PAY_FAST = "pay_fast"
    }

    fun startPay(activity: Activity?, vararg params: Any?) {
        // checkParams only overwrites the fields it recognizes, so short or wrongly typed
        // arguments leave values from an earlier call in place.
        checkParams(*params)
        if (!TextUtils.isEmpty(pageName) && paramsMap != null) {
            go2Pay(activity)
            return
        }
        // This is reached when the page name is empty or no parameter map was given.
        PayLogUtil.payLogDevTrace("o_pay_scheme_parnms_exception")
    }

    private fun checkParams(vararg params: Any?) {
        // With fewer than three arguments, none of the fields change.
        if (params.size >= 3) {
            if (params[0] != null && params[0] is Uri) {
                PayLogUtil.payLogDevTrace("o_pay_scheme_ordinary", (params[0] as Uri).toString())
            }
            if (params[1] != null && params[1] is String) {
                pageName = params[1] as String
            }
            if (params[2] != null && params[2] is HashMap<*, *>) {
                // This is an unchecked cast, and later get calls assume String keys and values.
                paramsMap = params[2] as HashMap<String, String>
            }
        }
    }

    private fun go2Pay(activity: Activity?) {
        seqID = paramsMap?.get("seqID") ?: ""
        val uidToken = paramsMap?.get("uidToken") ?: ""
        // Any page name other than the two constants launches nothing.
        if (pageName == PAY_ORDINARY) {
            val payOrder = paramsMap?.get("tradeNo") ?: ""
            ordinaryPay(activity, buildParams(payOrder, uidToken))
        } else if (pageName == PAY_FAST) {
            // The fast-pay token is still written under the "tradeNo" key by buildParams.
            val payOrder = paramsMap?.get("payToken") ?: ""
            fastPay(activity, buildParams(payOrder, uidToken))
        }
    }

    private fun buildParams(payOrder: String, uidToken: String): String {
        val jo = JSONObject()
        jo.put("tradeNo", payOrder)
        jo.put("schemeModel", true)
        jo.put("uidToken", uidToken)
        return jo.toString()
    }

    private fun ordinaryPay(activity: Activity?, payOrder: String): Boolean {
        return CtripPayTask(activity).ordinaryPay(payOrder, object : IPayCallback {
            override fun onCallback(data: String?) {
                sendResult(data ?: "")
            }
        })
    }

    private fun fastPay(activity: Activity?, payOrder: String): Boolean {
        return CtripPayTask(activity).fastPay(payOrder, object : IPayCallback {
            override fun onCallback(data: String?) {
                sendResult(data ?: "")
            }
        })
    }

    /**
     * Data that is not valid JSON is dropped silently, and nothing is broadcast.
     */
    fun sendResult(data: String) {
        val resultJO: JSONObject
        try {
            resultJO = JSONObject(data)
        } catch (e: JSONException) {
            return
        }
        // Missing keys default to 0 or an empty string, and seqID comes from the most recent
        // go2Pay.
        val model = PaySchemeResultModel(resultJO.optInt("resultStatus", 0), resultJO.optString("outTradeNo", ""), resultJO.optInt("errorCode", 0),
                resultJO.optString("errorMessage", ""), resultJO.optString("extend", ""), seqID, resultJO.optString("tradeNo", ""), resultJO.optString("authNo", ""))
        CtripEventCenter.getInstance().sendMessage("finace-pay-sendPayResult", model.getJsonObject())
    }
}
