/*
 * Keeps one process-wide instance that chooses a fingerprint identification implementation and
 * forwards capability checks, identification and cancellation to it. The implementation is held
 * only through a weak reference. checkBrandFingerIndentify rebuilds it, and that check runs in
 * getInstance and before each identification or registration query. startIdentifyFinger registers
 * the caller's FingerIdentifyListener on the implementation before starting. The enabled check
 * stores its answer in DeviceInfos.
 */
package ctrip.android.pay.business.verify.fingeridentify

import android.content.Context
import android.os.Build
import android.text.TextUtils

import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.LogUtil

import java.lang.ref.WeakReference

class FingerPass private constructor() {
    interface FingerIdentifyListener {
        fun onIdentifySuccess(resultCode: Int)

        fun onIdentifyFail(resultCode: Int)

        fun onCallPasswordFromFingerDialog()

        fun onIdentifyCancel(resultCode: Int)
    }

    /**
     * 单例长期持有，因此用弱引用持有指纹识别实现，避免内存泄露
     */
    private var brandFingerIndentify: WeakReference<IBrandFingerIdentify?>? = null

    private fun getIBrandFingerIdentify(
            context: Context?,
            needNewAPI: Boolean?
    ): IBrandFingerIdentify? {
        if (context == null) {
            LogUtil.d("Context for finger identify is null")
            return null
        }
        // An empty Build.BRAND yields no implementation. Otherwise, API 28+ with needNewAPI
        // exactly true gets the biometric implementation. A null or false flag falls back to the
        // fingerprint one on Android M+, and older devices get none.
        if (!TextUtils.isEmpty(Build.BRAND)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && needNewAPI == true) {
                return AndroidBiometricIdentify(context)
            } else if (PayCommonUtil.isGreaterThanOrEqualToAndroidM()) {
                return AndroidFingerIdentify(context)
            }
        }
        return null
    }

    private fun checkBrandFingerIndentify(
            context: Context?,
            needNewAPI: Boolean? = FingerPassUtil.isUseNewApi
    ): Boolean {
        if (context == null) {
            LogUtil.d("Context for finger identify is null")
            return false
        }
        val isContextDuplicated = brandFingerIndentify?.get()?.isDuplicatedContext(context)
        // A new implementation is built when none is held, when the held one has been cleared,
        // when it reports the context as not duplicated, or when needNewAPI is true. As a result,
        // new-API requests always get a fresh instance.
        if (brandFingerIndentify == null || brandFingerIndentify?.get() == null
                || isContextDuplicated == null || !isContextDuplicated || needNewAPI == true) {
            // When no implementation fits, this stores a reference to null, so the method returns
            // false.
            brandFingerIndentify = WeakReference(getIBrandFingerIdentify(context, needNewAPI))
        }
        return brandFingerIndentify?.get() != null
    }

    @Synchronized
    fun isFingerPassEnabled(context: Context): Boolean {
        val flag = DeviceInfos.getInstance().isFingerPassEnabled
        // A non-null flag is an answer cached by an earlier call. Each branch below stores its
        // result, failures included, so later calls return it without repeating the device checks.
        if (flag != null) {
            return flag
        }
        if (DeviceUtil.isRoot()) {
            DeviceInfos.getInstance().isFingerPassEnabled = false
            return false
        }
        if (!PayCommonUtil.hasPermission(context, "android.permission.USE_FINGERPRINT")) {
            DeviceInfos.getInstance().isFingerPassEnabled = false
            return false
        }
        if (!checkBrandFingerIndentify(context)) {
            DeviceInfos.getInstance().isFingerPassEnabled = false
            return false
        }
        val isPass = brandFingerIndentify?.get()?.isFingerPassEnabled()
        if (isPass == null) {
            DeviceInfos.getInstance().isFingerPassEnabled = false
            return false
        }
        DeviceInfos.getInstance().isFingerPassEnabled = isPass
        return isPass
    }

    @Synchronized
    fun isFingerRegistered(context: Context): Boolean {
        if (!checkBrandFingerIndentify(context)) {
            return false
        }
        // Unlike the enabled check, this result is not cached; the implementation is asked on
        // every call.
        val registered = brandFingerIndentify?.get()?.isFingerRegistered() ?: return false
        return registered
    }

    @Synchronized
    fun identifyFinger(
            context: Context?,
            allowPassword: Boolean,
            fingerIdentifyListener: FingerIdentifyListener
    ): Boolean {
        // Defaults are the old API and no custom hint, with back navigation allowed through the
        // overload below.
        return identifyFinger(
                false,
                context,
                allowPassword,
                null,
                fingerIdentifyListener
        )
    }

    @Synchronized
    fun identifyFinger(
            context: Context?,
            allowPassword: Boolean,
            hint: String,
            fingerIdentifyListener: FingerIdentifyListener,
            isBackable: Boolean
    ): Boolean {
        return startIdentifyFinger(context, allowPassword, hint, fingerIdentifyListener, isBackable, false)
    }

    /**
     * 多了一个传参needNewAPI，用于决策新老指纹api
     */
    @Synchronized
    fun identifyFinger(
            needNewAPI: Boolean?,
            context: Context?,
            allowPassword: Boolean,
            hint: String?,
            fingerIdentifyListener: FingerIdentifyListener
    ): Boolean {
        // isBackable is always true on this path.
        return startIdentifyFinger(context, allowPassword, hint, fingerIdentifyListener, true, needNewAPI)
    }

    @Synchronized
    private fun startIdentifyFinger(
            context: Context?,
            allowPassword: Boolean,
            hint: String?,
            fingerIdentifyListener: FingerIdentifyListener?,
            isBackable: Boolean,
            needNewAPI: Boolean?
    ): Boolean {
        // Passing needNewAPI here may rebuild the implementation, replacing the one that
        // getInstance set up.
        if (!checkBrandFingerIndentify(context, needNewAPI)) {
            return false
        }
        if (fingerIdentifyListener == null) {
            LogUtil.e("fingerIdentifyListener is null")
            return false
        }
        // The listener is set before identifyFinger runs. A cleared reference at either step makes
        // this method return false.
        brandFingerIndentify?.get()?.setOnFinishListener(fingerIdentifyListener)
        val success =
                brandFingerIndentify?.get()?.identifyFinger(allowPassword, hint, isBackable)
                        ?: return false

        return success
    }

    fun cancelIdentify(): Boolean {
        // Not synchronized and does no rebuild: if the implementation is gone, false is returned.
        val success = brandFingerIndentify?.get()?.cancelIdentify() ?: return false
        return success
    }

    fun setCallCancelOnStopDefalutValue() {
        brandFingerIndentify?.get()?.setCallCancelOnStopDefalutValue()
    }

    val isCallCancelOnStop: Boolean
        get() = brandFingerIndentify?.get()?.isCallCancelOnStop() ?: false

    private object Holder {
        val instance = FingerPass()
    }

    companion object {
        fun getInstance(context: Context?): FingerPass {
            if (context == null) {
                PayLogUtil.payLogDevTrace("o_pay_fingerpass_context", "context is null")
                LogUtil.d("Context for finger identify is null")
            }
            // A null context is logged but still gets the instance; the check then returns false
            // without touching the held implementation.
            Holder.instance.checkBrandFingerIndentify(context)
            return Holder.instance
        }
    }
}
