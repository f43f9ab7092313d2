/*
 * Sends dev-trace events when password verification or password setting is entered and when the
 * forgot-password or SMS buttons are clicked. For verify and set entries, a background task reads
 * a JSON list of page trace ids from key-value storage, appends the current id and writes the list
 * back. A closed-loop alarm is logged whenever the list already held an id. Each list keeps
 * growing until its clear method wipes the storage domain, so every entry after the first one
 * since the last clear raises the alarm.
 */
package ctrip.android.pay.verifycomponent.util

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import ctrip.android.pay.foundation.util.PayKVStorageUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.model.PaySetPasswordInitModel
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.foundation.util.threadUtils.ThreadUtils

object RepeatEnterPwdAlarm {

    /**
     * Storage domain for the verify entry list. clearEnterTimes clears the whole domain, not just
     * the PWD_ENTER_TIMES key.
     */
    const val verify_domain = "ctrip_payment_pwd_verify"

    fun repeatEnterVerifyAlarm(pageViewModel: PayVerifyPageViewModel?) {
        PayLogUtil.logDevTrace("o_pay_verify_pwd_enter_times", hashMapOf<String, Any?>().apply {
            put("extendKey", ViewUtil.checkString(pageViewModel?.pageTraceId))
            put("payToken", pageViewModel?.sourceToken)
        })
    }

    /**
     * Runs on a background thread, so it returns before storage is touched. Example: stored ["a"]
     * and a call with "b" gives ["a","b"], size 2, so the alarm logs rc 2 and extend ["a","b"].
     * Repeating the same id also counts, because nothing is deduplicated.
     */
    fun enterVerifyNoCBAlarm(pageTraceId: String?, payToken: String?) {
        ThreadUtils.runOnBackgroundThread {
            try {
                val verifyTimes = PayKVStorageUtil.getString(verify_domain, "PWD_ENTER_TIMES", "")
                // A missing or empty value starts a new list. A value fastjson cannot parse
                // throws, and the catch swallows the error, so the stored value stays unchanged.
                val veritySet: ArrayList<String> = if (TextUtils.isEmpty(verifyTimes)) {
                    arrayListOf()
                } else {
                    JSON.parseObject(verifyTimes, object : TypeReference<ArrayList<String>>() {})
                }
                veritySet.add(ViewUtil.checkString(pageTraceId))
                val strVeritySet = JSON.toJSONString(veritySet)
                // The first entry since the last clear only records its id and logs nothing.
                if (veritySet.size > 1) {
                    PayLogUtil.logDevTrace("o_pay_verify_closed_loop_alarm", hashMapOf<String, Any?>().apply {
                        put("extendKey", ViewUtil.checkString(pageTraceId))
                        put("payToken", payToken)
                        put("rc", veritySet.size)
                        put("extend", strVeritySet)
                    })
                }
                // The write comes after the alarm check, so the next call sees the current id too.
                PayKVStorageUtil.setString(verify_domain, "PWD_ENTER_TIMES", strVeritySet)
            } catch (t: Throwable) {
                // failures of the alarm are ignored
            }
        }
    }

    fun clearEnterTimes() {
        PayKVStorageUtil.clear(verify_domain)
    }

    const val set_domain = "ctrip_payment_pwd_set"

    /**
     * Logs the set-page entry, then updates the set entry list. Null ids and ext values pass
     * through checkString before they reach the helper.
     */
    fun repeatEnterSetAlarm(data: PaySetPasswordInitModel?) {
        PayLogUtil.logDevTrace("o_pay_set_pwd_enter_times", hashMapOf<String, Any?>().apply {
            put("extendKey", ViewUtil.checkString(data?.pageTraceId))
            put("ext", data?.ext)
        })
        enterSetNoCBAlarm(ViewUtil.checkString(data?.pageTraceId), ViewUtil.checkString(data?.ext))
    }

    /**
     * Same logic as enterVerifyNoCBAlarm, but it uses its own domain and key, so set and verify
     * entries never count toward each other's alarm.
     */
    private fun enterSetNoCBAlarm(pageTraceId: String?, ext: String?) {
        ThreadUtils.runOnBackgroundThread {
            try {
                val setTimes = PayKVStorageUtil.getString(set_domain, "SET_PWD_ENTER_TIMES", "")
                val setSet: ArrayList<String> = if (TextUtils.isEmpty(setTimes)) {
                    arrayListOf()
                } else {
                    JSON.parseObject(setTimes, object : TypeReference<ArrayList<String>>() {})
                }
                setSet.add(ViewUtil.checkString(pageTraceId))
                val strSetSet = JSON.toJSONString(setSet)
                if (setSet.size > 1) {
                    PayLogUtil.logDevTrace("o_pay_set_closed_loop_alarm", hashMapOf<String, Any?>().apply {
                        put("extendKey", ViewUtil.checkString(pageTraceId))
                        // For set entries, the ext value travels under the payToken field.
                        put("payToken", ext)
                        put("rc", setSet.size)
                        put("extend", strSetSet)
                    })
                }
                PayKVStorageUtil.setString(set_domain, "SET_PWD_ENTER_TIMES", strSetSet)
            } catch (t: Throwable) {
                // failures of the alarm are ignored
            }
        }
    }

    /**
     * Clears the entire set domain, so the next set entry starts a new list and logs no alarm.
     */
    fun clearSetEnterTimes() {
        PayKVStorageUtil.clear(set_domain)
    }

    fun repeatClickForgetPasswordAlarm(pageViewModel: PayVerifyPageViewModel?) {
        PayLogUtil.logDevTrace("o_pay_forget_pwd_click_times", hashMapOf<String, Any?>().apply {
            put("extendKey", ViewUtil.checkString(pageViewModel?.pageTraceId))
            put("payToken", pageViewModel?.sourceToken)
        })
    }

    fun repeatClickSendSmsAlarm(pageViewModel: PayVerifyPageViewModel?) {
        PayLogUtil.logDevTrace("o_pay_send_sms_click_times", hashMapOf<String, Any?>().apply {
            put("extendKey", ViewUtil.checkString(pageViewModel?.pageTraceId))
            put("payToken", pageViewModel?.sourceToken)
        })
    }

    fun repeatSetSendSmsAlarm(data: PaySetPasswordInitModel?) {
        PayLogUtil.logDevTrace("o_pay_set_send_sms_click_times", hashMapOf<String, Any?>().apply {
            put("extendKey", ViewUtil.checkString(data?.pageTraceId))
            put("ext", data?.ext)
        })
    }
}
