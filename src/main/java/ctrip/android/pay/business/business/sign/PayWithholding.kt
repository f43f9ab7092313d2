/*
 * Starts an Alipay, WeChat or WeChat pay-score signing flow and keeps the active flow in one
 * shared slot that each new call replaces. For SOURCE_FROM_WALLET, the flow's aid starts a
 * detector on the main looper. Every 500 ms it checks whether the app has gone to the background
 * and then come back to the foreground. On return it sends message 0, whose handler calls
 * callback2Caller, recycles the flow and resets all shared state.
 */
package ctrip.android.pay.business.business.sign

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message

import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener
import ctrip.foundation.util.LogUtil

import kotlin.jvm.JvmStatic
import ctrip.android.pay.business.listener.OnResultByNumber

object PayWithholding {

    private var detectionRunnable: DetectionRunnable? = null
    private var payWithholding: AbsPayWithholding? = null
    /**
     * Set once the app is seen in the background; only after that does a foreground check count as
     * a return.
     */
    private var inBackground = false
    val SOURCE_FROM_WALLET = 1
    val SOURCE_FROM_FAST_PAY = 2
    val SOURCE_FROM_API_CALL = 3

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // State is cleared after the callback, so the next open starts with no flow, no
                // runnable and inBackground false.
                0 -> {
                    payWithholding?.callback2Caller()
                    payWithholding?.recycle()
                    payWithholding = null
                    detectionRunnable = null
                    inBackground = false
                }
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun openAlipayWithholding(activity: Activity?, url: String?, source: Int = -1, listener: PayBusinessResultListener? = null): Boolean {
        payWithholding = AlipayWithholding(Aid())
        payWithholding!!.resultListener = listener
        return payWithholding!!.openWithholding(activity, url, source)
    }

    @JvmStatic
    @JvmOverloads
    fun openWechatWithholding(url: String?, source: Int = -1, listener: PayBusinessResultListener? = null): Boolean {
        payWithholding = WechatWithholding(Aid())
        payWithholding!!.resultListener = listener
        return payWithholding!!.openWithholding(null, url, source)
    }

    /**
     * WeChat pay-score (WXOpenBusinessView): needConfirmMode asks WeChat to use the score rather
     * than enable it; the callback gets 0 on WeChat's success and 1 when WeChat cannot do it.
     */
    @JvmStatic
    fun openWechatPaymentPointWithholding(url: String?, source: Int, needConfirmMode: Boolean, callback: OnResultByNumber): Boolean {
        // The callback is passed to the flow itself, not set as resultListener, so resultListener
        // stays null here.
        payWithholding = WeChatPaymentPointWithholding(Aid(), callback).also { it.needConfirmMode = needConfirmMode }
        return payWithholding!!.openWithholding(null, url, source)
    }

    private fun startDetectActivity() {
        detectionRunnable = DetectionRunnable()
        // The first check runs 500 ms after launch; the runnable then reschedules itself every 500
        // ms until the return is seen.
        handler.postDelayed(detectionRunnable as Runnable, 500)
    }

    private class Aid : WithholdingAid {
        override fun doLater(source: Int?) {
            // Other sources, including the default -1, get no detection and so no handler
            // callback.
            if (source != null && source == SOURCE_FROM_WALLET) {
                PayWithholding.startDetectActivity()
            }
        }
    }

    private class DetectionRunnable : Runnable {
        override fun run() {
            if (PackageUtils.isAppOnForeground()) {
                // A foreground reading before any background one is not treated as a return, so
                // polling continues.
                if (inBackground) {
                    LogUtil.v("TestingRunnable", "isAppOnForeground")
                    handler.sendEmptyMessage(0)
                } else {
                    handler.postDelayed(this, 500)
                }
            } else {
                LogUtil.v("TestingRunnable", "isAppOnBackground")
                inBackground = true
                handler.postDelayed(this, 500)
            }
        }
    }
}
