/*
 * Keeps the payment user ids. The userId getter prefers a value set by callers, falls back to the
 * shared app config, and returns an empty string when both are empty.
 */
package ctrip.android.pay.foundation.init

import android.text.TextUtils
import ctrip.foundation.config.AppInfoConfig

object PayUser {
    /**
     * The JVM name frees getUserId and setUserId for the static wrappers below.
     */
    @get:JvmName("userIdValue")
    @set:JvmName("userIdValue")
    var userId: String = ""
        get() {
            //外部调用
            if (!TextUtils.isEmpty(field)) {
                return field
            }
            //共享参数取值
            val userId: String? = AppInfoConfig.getUserId()
            if (!TextUtils.isEmpty(userId)) {
                return userId!!
            }
            return ""
        }
    var paymentUid: String = ""

    @JvmStatic
    fun getUserId(): String = userId

    @JvmStatic
    fun setUserId(userId: String) {
        this.userId = userId
    }
}
