/*
 * Opens a payment middle page from a URL through three middlePay overloads. Each overload first
 * applies a 500 ms repeat-call throttle, then checks context, url and any callback. Invalid input
 * is logged as a warning and returns false. Valid input schedules the open with runOnUiThread and
 * returns true right away, before the page actually opens.
 */
package ctrip.android.pay.business.openapi

import android.content.Context
import android.text.TextUtils
import ctrip.android.pay.business.core.PayProcess
import ctrip.android.pay.business.core.middlepay.MiddlePayHelp
import ctrip.android.pay.business.core.middlepay.runOnUiThread
import ctrip.android.pay.foundation.util.PayLogUtil

/**
 * 支付路由TripPayTask类
 */
class TripPayTask {
    fun middlePay(context: Context?,
                  url: String?,
                  callback: IPayCallback?): Boolean {
        if (!isNormalClick()) return false
        if (context == null || TextUtils.isEmpty(url) || callback == null) {
            PayLogUtil.logDevTraceWithWarn("o_pay_dopay_param_null", "middlePay必传参数为空",
                    "P1", hashMapOf(
                    "contextIsNull" to (context == null),
                    "url" to (url ?: ""),
                    "callbackIsNull" to (callback == null)
            ))
            // callback may be the null argument, so the fail result reaches a caller only when one
            // was given.
            callback?.onCallback(PayProcess.openMiddlePayFailResult())

            return false
        }
        runOnUiThread {
            PayProcess.doOpen(context, url, callback)

        }
        return true
    }

    /**
     * 中间页跳转
     * @param context
     * @param url 中间页链接
     * **/
    fun middlePay(context: Context?,
                  url: String?,
                  block: (String?, Context?) -> Unit,
                  preLoad: (String?, String?, Context?) -> Unit,
                  onFail: () -> Unit = {}): Boolean {
        // On invalid input this overload only logs and returns false. onFail is not invoked.
        if (!isNormalClick()) return false
        if (context == null || TextUtils.isEmpty(url)) {
            PayLogUtil.logDevTraceWithWarn("o_pay_dopay_param_null", "middlePay必传参数为空",
                    "P1", hashMapOf(
                    "contextIsNull" to (context == null),
                    "url" to (url ?: "")
            ))
            return false
        }
        runOnUiThread {
            MiddlePayHelp().startMiddlePay(context, url, true, block, preLoad, onFail)
        }
        return true
    }

    fun middlePay(context: Context?,
                  url: String?,
                  appSource: Int?,
                  callback: IPayCallback?
    ): Boolean {
        if (!isNormalClick()) return false
        if (context == null || TextUtils.isEmpty(url) || callback == null) {
            PayLogUtil.logDevTraceWithWarn("o_pay_dopay_param_null", "middlePay必传参数为空",
                    "P1", hashMapOf(
                    "contextIsNull" to (context == null),
                    "url" to (url ?: ""),
                    "callbackIsNull" to (callback == null)
            ))
            callback?.onCallback(PayProcess.openMiddlePayFailResult())

            return false
        }
        runOnUiThread {
            PayProcess.doOpen(context, url, callback)
        }

        return true
    }

    // Rejects calls that follow the previous one within 500 ms
    private fun isNormalClick(): Boolean {
        var isNormal = true
        val currentClickTime = System.currentTimeMillis()
        val elapsedTime = currentClickTime - mLastTime
        // Example: calls at 1000 and 1400 ms differ by 400, so the second is rejected. The stored
        // time becomes 1400, so a call at 1700 is rejected as well. The first call compares
        // against 0 and passes.
        if (elapsedTime > 0 && elapsedTime <= 500) {
            isNormal = false
            PayLogUtil.payLogDevTrace("o_pay_middlePay_call_repeat")
        }
        // This is stored even for rejected calls, so calls kept under 500 ms apart keep being
        // rejected.
        mLastTime = currentClickTime
        return isNormal
    }

    companion object {
        /**
         * Because this is a companion field, all TripPayTask instances share one throttle.
         */
        private var mLastTime: Long = 0
    }
}
