/*
 * Detects fingerprint attempts that never finished by keeping one persistent marker in CTStorage.
 * startFingerVerify writes the marker and fingerVerifyResult removes it, so each start needs a
 * matching result call. A marker still present at the next start means the last attempt never
 * reported a result. In that case startFingerVerify sends a warning and returns true so the caller
 * downgrades.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.db.CTStorage
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.android.pay.verifycomponent.util.PayPwdLogError
import ctrip.foundation.util.CtripTime
import ctrip.foundation.util.DateUtil

/**
 * 指纹验证监控，防ANR
 */
object FingerVerifyMonitor {
    /**
     * KEY and DOMAIN together address the single stored marker.
     */
    private const val KEY = "pay_save_finger_log"
    private const val DOMAIN = "ctrip_payment_password"

    /**
     * 开始指纹验证
     */
    fun startFingerVerify(pageModel: PayVerifyPageViewModel?) :Boolean {
         // While the marker exists, no new trace is logged and no new marker is written.
         if (isFingerMonitor()) {
            return true
        } else {
            PayLogUtil.logDevTrace("o_pay_start_finger_verify", pageModel?.getLogExtData("开始发起指纹验证"))
             saveLog(pageModel)
             return false
        }
    }
    fun fingerVerifyResult(resultCode:Int, extendKey:String) {
        PayLogUtil.logDevTrace("o_pay_finger_verify_result", hashMapOf(
            "type" to 3,
            "serviceCode" to "finger_verify",
            "apiMode" to "receive",
            "rc" to resultCode,
            "extendKey" to extendKey,
            "desc" to "指纹验证结果"
        ))
        // Clears the marker for every result code, including failures and the downgrade report.
        CTStorage.getInstance().remove(DOMAIN,KEY)
    }

    private fun saveLog(pageModel: PayVerifyPageViewModel?) {
        // Errors while building the JSON are swallowed, so nothing is stored and the next start is
        // not blocked.
        kotlin.runCatching {
            val jsonMap = pageModel?.getLogExtData("指纹验证打点") ?:HashMap()
            jsonMap["verifyTime"] = DateUtil.getCalendarStrBySimpleDateFormat(
                CtripTime.getCurrentCalendar(),
                2
            )
            JSON.toJSONString(jsonMap)
        }.onSuccess {
            CTStorage.getInstance().set(DOMAIN,KEY,it,-1)
        }
    }

    private fun isFingerMonitor(): Boolean {
        // Falls back to "" when no marker is stored, so an absent key counts as no pending
        // attempt.
        val fingerLog = CTStorage.getInstance().get(DOMAIN,KEY,"")
        if (fingerLog?.isNotEmpty() == true){
            PayPasswordUtil.sendWarnLog(PayPwdLogError.PAY_VERIFY_FINGER_ANR_ERROR,fingerLog)
            return true
        }
        return false
    }
}
