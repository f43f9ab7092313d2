/*
 * Intercepts JSON callbacks and claims only those whose businessCode is 13001, passing them on as
 * bind-card results. Every other input returns false, so this interceptor does not handle it.
 */
package ctrip.android.pay.fastpay.init

import android.content.Context
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener
import ctrip.android.pay.paybase.utils.uri.PayUriInterceptor
import org.json.JSONObject

class FastPayUriInterceptor : PayUriInterceptor {

    override fun proccessCallback(context: Context?, json: String?,
                                  callback: PayBusinessResultListener?): Boolean {
        // A blank string is only traced here. Parsing still runs, and its failure is caught below
        // and returns false.
        if (json.isNullOrBlank()) {
            PayLogUtil.payLogDevTrace("pay_h5_json_null")
        }
        try {
            val jsonObject = JSONObject(json)
            val businessCode = jsonObject.optString("businessCode")
            //13001时处理webview返回的绑卡数据
            if ("13001" == businessCode) {
                InformBindCardResultHandle().handleResult(context, jsonObject)
                return true
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }
}
