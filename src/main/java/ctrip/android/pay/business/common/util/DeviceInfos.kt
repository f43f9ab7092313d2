/*
 * Reads fingerprint-payment device data (device GUID, model, Wi-Fi MAC, IMEI and secret key GUID)
 * on an IO thread and caches it in one process-wide instance. handlerGetDeviceInfos answers at
 * once from a cached model whose key GUID is non-empty; otherwise it stores the listener and
 * starts a read. The read posts a Message carrying a success flag to a main-looper handler, which
 * calls the stored listener once and then clears it.
 */
package ctrip.android.pay.business.common.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.lang.ref.WeakReference

/**
 *处理指纹deviceInfo
 */
class DeviceInfos private constructor() {
    /**
     * This is the cached model that callers receive; only this class can replace it, and the
     * update methods patch it in place.
     */
    var deviceInfos: CtripPaymentDeviceInfosModel? = null
        private set
    private var mGetDeviceInfosListener: GetDeviceInfosListener? = null
    private var mDeviceInfoHandler: Handler? = null
    var isFingerPassEnabled: Boolean? = null
    var isNativeSupportFinger = false

    interface GetDeviceInfosListener {
        fun onGetDeviceInfos(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?, isReadSuccess: Boolean)
    }

    private fun startThreadGetDeviceInfos(getDeviceInfosListener: GetDeviceInfosListener?) {
        if (getDeviceInfosListener == null) return
        if (deviceInfos != null && !TextUtils.isEmpty(deviceInfos!!.mKeyGUID)) {
            getDeviceInfosListener.onGetDeviceInfos(deviceInfos, true)
            return
        }
        // Only one listener is stored. A second call before the read finishes replaces it, so only
        // the latest listener is notified.
        mGetDeviceInfosListener = getDeviceInfosListener
        createThread(true)
    }

    /**
     * isNotify decides whether the result is posted to the main thread; without it the read only
     * refreshes the cache.
     */
    private fun createThread(isNotify: Boolean) {
        ThreadUtils.runOnIOThread(object : Runnable {
            override fun run() {
                var isReadSucceed = false
                try {
                    val model = PayDeviceInformationModel()
                    model.deviceGUID = FingerSecurityUtil.getDeviceGUID()
                    model.deviceModel = FingerSecurityUtil.getDeviceInfo()
                    model.wiFiMac = FingerSecurityUtil.getWifiMac(CtripPayInit.getApplication()?.applicationContext)
                    model.iMEI = FingerSecurityUtil.getImei(CtripPayInit.getApplication()?.applicationContext)
                    val secretGUID = FingerSecurityUtil.getSecretKeyGUID()
                    model.keyGUID = secretGUID
                    // The model is assigned only after every getter above has returned, so a throw
                    // leaves the previous cached model in place.
                    deviceInfos = CtripPaymentDeviceInfosModel()
                    deviceInfos?.mPayDeviceInformationModel = model
                    deviceInfos?.mKeyGUID = secretGUID
                    isReadSucceed = true
                } catch (e: Throwable) {
                    e.printStackTrace()
                    PayLogUtil.logExceptionWithDevTrace(e, "o_pay_deviceInfos_error")
                } finally {
                    if (isNotify) {
                        if (mDeviceInfoHandler == null) {
                            // The handler is created on the first notified read and bound to the
                            // main looper, so the listener runs on the main thread.
                            mDeviceInfoHandler = DeviceInfoHandler(this@DeviceInfos)
                        }
                        val msg = Message.obtain()
                        // Success needs both a read with no exception and a non-empty key GUID.
                        // For example, an empty secret GUID is cached but reported as false, and
                        // the next request reads again.
                        val isSucceed = deviceInfos != null && !TextUtils.isEmpty(deviceInfos?.mKeyGUID)
                        msg.obj = isReadSucceed && isSucceed
                        mDeviceInfoHandler?.sendMessage(msg)
                    }
                }
            }
        })
    }

    fun handlerGetDeviceInfos(getDeviceInfosListener: GetDeviceInfosListener?) {
        if (getDeviceInfosListener == null) return
        if (deviceInfos != null && !TextUtils.isEmpty(deviceInfos!!.mKeyGUID)) {
            getDeviceInfosListener.onGetDeviceInfos(deviceInfos, true)
            return
        }
        startThreadGetDeviceInfos(getDeviceInfosListener)
    }

    fun updateDeviceGUID(deviceGUID: String) {
        // Does nothing before a model has been read, or when the new GUID is blank.
        if (deviceInfos == null || deviceGUID.isBlank()) return
        this.deviceInfos?.apply {
            mPayDeviceInformationModel.deviceGUID = deviceGUID
        }
    }

    /**
     * Keeps the key GUID on the wrapper and on the inner device model in step.
     */
    fun updateKeyGUID(secretKeyGUID: String) {
        if (deviceInfos == null || secretKeyGUID.isBlank()) return
        this.deviceInfos?.apply {
            mKeyGUID = secretKeyGUID
        }
        this.deviceInfos?.apply {
            mPayDeviceInformationModel.keyGUID = secretKeyGUID
        }
    }

    private class DeviceInfoHandler internal constructor(deviceInfos: DeviceInfos) : Handler(Looper.getMainLooper()) {
        private var mWeakReference: WeakReference<DeviceInfos>? = null
        public override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (mWeakReference == null) return
            val deviceInfos = mWeakReference!!.get()
            if (deviceInfos == null || deviceInfos.mGetDeviceInfosListener == null) return
            // obj carries the Boolean success flag; a missing value is treated as failure.
            val readState = msg.obj ?: false
            deviceInfos.mGetDeviceInfosListener?.onGetDeviceInfos(deviceInfos.deviceInfos, readState as Boolean)
            // Clearing the listener means each stored listener is notified at most once.
            deviceInfos.mGetDeviceInfosListener = null
        }

        init {
            mWeakReference = WeakReference<DeviceInfos>(deviceInfos)
        }
    }

    /**
     * Holds the single instance, which is created when the holder is first accessed.
     */
    private object DeviceInfosHolder {
        val instance = DeviceInfos()
    }

    companion object {

        /**
         * The JvmName keeps this getter from clashing with getInstance for Java callers; both
         * return the same instance.
         */
        @get:JvmName("instanceValue")
        val instance: DeviceInfos
            get() = DeviceInfosHolder.instance

        @JvmStatic
        fun getInstance(): DeviceInfos = DeviceInfosHolder.instance
    }
}
