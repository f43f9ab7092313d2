/*
 * Entry point for fingerprint-ID work. It reads enrolled IDs through a resolver built on the app
 * context, and it asks the payment password implementation whether system fingerprints changed, or
 * has it reset them. It can also seed the stored IDs on a background thread. getEnrolledIds
 * returns null on Android 9 and above and on any exception. FingerprintStorage saves nothing in
 * those cases.
 */
package ctrip.android.pay.business.verify.fingeridentify

import android.os.Build
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayFileLogUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * 指纹识别的门面类
 */
object FingerprintFacade {

    /**
     * Built once, when the object is first used, from FoundationContextHolder.context.
     */
    private val IMPL: FingerprintResolver = AndroidFingerprintResolver(FoundationContextHolder.context)

    interface CallResult {
        fun onResult(modified: Boolean)
    }

    /**
     * 获取录制的指纹ID
     */
    fun getEnrolledIds(): List<String>? {
        // On API 28 and above the resolver is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PayLogUtil.payLogDevTrace("o_pay_finger_get_enrolled_failed",
                    "version is ${Build.VERSION.SDK_INT},api is hide")//android 9.0以后拿不到这个api了
            return null
        }

        return try {
            IMPL.getEnrolledIds()
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_get_enrollFingerids_exception")
            null
        }
    }

    /**
     * 判断指纹id是否有更新或者变化
     */
    fun fingerprintModified(callResult: CallResult?) {
        callResult?.apply {
            // A missing password implementation counts as unchanged (false); a null callResult
            // skips the check entirely.
            val isModified = CtripPayInit.getPasswordImpl()?.isSystemFingerprintChanged() ?: false
            onResult(isModified)
        }
    }

    /**
     * 更新指纹id
     */
    fun updateFingerprintIds() {
        // Does nothing when no password implementation is registered.
        CtripPayInit.getPasswordImpl()?.reopenSystemFingerprint()
    }

    fun updateFingerprintIdsIfNotExist() {
        ThreadUtils.runOnBackgroundThread {
            // Saves only when readIds gives null or an empty list; the log line reads the file
            // again to record what was stored.
            if (CommonUtil.isListEmpty(FingerprintStorage.readIds())) {
                FingerprintStorage.saveIds()
                PayFileLogUtil.payFileWritePaymentLog("updateFingerprintIdsIfNotExist-saveIds: ${FingerprintStorage.readIds()}")
            }

        }
    }

    /**
     * Stub resolver that always reports no IDs; IMPL uses AndroidFingerprintResolver instead.
     */
    class LessThanApi23Resolver : FingerprintResolver {
        override fun getEnrolledIds(): List<String>? {
            return null
        }
    }

}
