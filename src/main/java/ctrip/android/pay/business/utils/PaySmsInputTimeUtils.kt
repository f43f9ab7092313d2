/*
 * Measures how long a user takes to fill an SMS code field, keyed by input type, and logs the
 * result as a dev trace. Callers record a first and a last input time for a type, then call
 * recordInputTime, which takes the difference of the two. clearInputTime drops both entries so the
 * next measurement starts fresh.
 */
package ctrip.android.pay.business.utils

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.util.LogUtil

import java.util.HashMap

object PaySmsInputTimeUtils {

    const val PAY = "pay"
    const val PASSWORD_COMPONENT = "password_component"

    /**
     * The maps are created lazily on the first record. A null type is stored under the empty key,
     * so every null-typed caller shares one slot.
     */
    private var mFirstInputTimes: HashMap<String, Long>? = null
    private var mLastInputTimes: HashMap<String, Long>? = null

    fun clearInputTime(type: String?) {
        mFirstInputTimes?.remove(type ?: "")
        mLastInputTimes?.remove(type ?: "")
    }

    fun recordFirstInputTime(type: String?, inputTime: Long?) {
        if (mFirstInputTimes == null) {
            mFirstInputTimes = HashMap()
        }
        mFirstInputTimes?.put(type ?: "", inputTime ?: 0)
    }

    fun recordLastInputTime(type: String?, inputTime: Long?) {
        if (mLastInputTimes == null) {
            mLastInputTimes = HashMap()
        }
        mLastInputTimes?.put(type ?: "", inputTime ?: 0)
    }

    /**
     * A missing map or entry counts as 0. For example, a first time of 1000 and a last time of
     * 1350 give 350.
     */
    private fun getInputTime(type: String?): Long {
        val maxValue: Long = 0
        var mFirstInputTime = if (mFirstInputTimes == null) maxValue else mFirstInputTimes?.get(type ?: "")
        mFirstInputTime = mFirstInputTime ?: maxValue
        var mLastInputTime = if (mLastInputTimes == null) maxValue else mLastInputTimes?.get(type ?: "")
        mLastInputTime = mLastInputTime ?: maxValue
        // 只有最后输入时间而没有首次输入时间时返回 -1
        if (mFirstInputTime == maxValue && mLastInputTime != maxValue) {
            return -1
        }
        return mLastInputTime - mFirstInputTime
    }

    fun recordInputTime(type: String?) {
        var inputTime = getInputTime(type)
        val logTraceMap = HashMap<String, String>()
        logTraceMap["type"] = type ?: ""
        logTraceMap["inputTime"] = "" + inputTime + "ms"
        // Any result up to 100 ms, including the -1 case, is logged as auto-paste.
        logTraceMap["isAutoPaste"] = "" + (inputTime <= 100)
        PayLogUtil.logDevTrace("o_pay_sms_input_time", logTraceMap)
        LogUtil.d("PaySmsInputTimeUtils", "inputTime:" + inputTime + "ms--------type:" + type)
    }
}
