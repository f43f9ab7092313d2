/*
 * Helper checks used around fingerprint payment: brand detection from Build.BRAND, a
 * fingerprint-support test, a background initialization that stores support in the DeviceInfos
 * singleton, and pass-throughs to FingerPrintChangeManger that detect or reset a change in
 * enrolled fingerprints. isDeviceSupportFinger trusts the stored support flag before it asks
 * FingerPass. initDeviceSupportFinger flips isInitDeviceSupportFinger when its IO task runs, so
 * later calls only log and fire the callback.
 */
package ctrip.android.pay.business.verify.fingeridentify

import android.content.Context
import android.os.Build
import android.text.TextUtils
import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.utils.PayMobileConfig
import ctrip.android.pay.business.verify.change.FingerPrintChangeManger
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * 和[FingerPass]类中不同，该类为当前外围使用的方法工具类
 */
object FingerPassUtil {

    /**
     * Set to true by the IO task in initDeviceSupportFinger; nothing in this object sets it back
     * to false.
     */
    var isInitDeviceSupportFinger = false

    fun isXiaoMiDevice(): Boolean {
        if (Build.BRAND.toLowerCase() == "xiaomi" || Build.BRAND.lowercase() == "redmi")
            return true
        return false
    }

    fun isHuaWeiDevice(): Boolean {
        // Honor devices, and the engineering model matched below, are treated as Huawei too.
        if (Build.BRAND.toLowerCase() == "huawei" || Build.BRAND.lowercase() == "honor" || isHuaWeiEngineeringDevice())
            return true
        return false
    }

    fun isHuaWeiEngineeringDevice(): Boolean {
        // True only when the model name contains "M200-CL00" and the app runs in the test or
        // Baolei environment.
        return Build.MODEL?.contains("M200-CL00") == true && !TextUtils.isEmpty(Build.MODEL) && (Env.isTestEnv() || Env.isBaolei())
    }

    fun isSamSungDevice(): Boolean {
        if (Build.BRAND.toLowerCase() == "samsung")
            return true
        return false
    }

    /**
     * 判断设备是否支持指纹：已标记为原生支持，或指纹已开启且已录入
     */
    fun isDeviceSupportFinger(context: Context?): Boolean {
        // Once initDeviceSupportFinger has stored true, FingerPass is no longer asked.
        if (DeviceInfos.getInstance().isNativeSupportFinger) {
            return true
        } else {
            if (context != null) {
                val fingerPass = FingerPass.getInstance(context)
                // Both must hold: fingerprint enabled on the device and at least one finger
                // registered.
                if (fingerPass.isFingerPassEnabled(context) && fingerPass.isFingerRegistered(context)) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * deviceSupportFinger 是否支持指纹埋点初始设备是否支持指纹
     */
    fun initDeviceSupportFinger(context: Context?, callback: CtripDialogHandleEvent? = null) {
        // With a null context nothing happens, and the callback is not invoked either.
        context?.let {
            //已初始化过则不再重复检测
            if (isInitDeviceSupportFinger) {
                // On a repeat call the callback runs at once on the caller's thread, not on the UI
                // thread.
                PayLogUtil.payLogDevTrace("pay_device_support_finger", "isInitDeviceSupportFinger is ture,isNativeSupportFinger:${DeviceInfos.getInstance().isNativeSupportFinger}")
                callback?.callBack()
                return
            }
            ThreadUtils.runOnIOThread {
                // The flag is set when the IO task starts, not when it is scheduled.
                isInitDeviceSupportFinger = true
                if (isDeviceSupportFinger(context)) {
                    DeviceInfos.getInstance().isNativeSupportFinger = true
                    PayLogUtil.payLogDevTrace("pay_device_support_finger", "deviceSupportFinger")
                }
                // The callback is posted to the UI thread after the check, whether support was
                // found or not.
                callback?.let { event ->
                    ThreadUtils.runOnUiThread(Runnable {
                        event.callBack()
                    })
                }
            }
        }
    }

    /**
     * 检查指纹是否有变化
     */
    fun isSystemFingerprintChanged(): Boolean {
        return FingerPrintChangeManger.getInstance().checkFingerPrintChange()
    }

    /**
     * 重置指纹的ID
     */
    fun reopenSystemFingerprint() {
        FingerPrintChangeManger.getInstance().reopenFingerPrintVerify()
    }

    /**
     * Read from PayMobileConfig once, on first access; later config changes are not picked up.
     */
    val isUseNewApi: Boolean by lazy { PayMobileConfig.isUseFingerNewApi }

}
