/*
 * Wraps the UnionPay SDK behind one shared IUnionPayWorker. It looks up which secure-element
 * wallet the device offers, answers support checks from that result, and starts payments.
 * initSEPayInfo has to run before the name-based support checks, getAllSupportPayWays and SE
 * payments, because they read the wallet name and type it stores, and those stay empty until a
 * result with cards arrives. cancelInitInfoSession makes a pending lookup's result be ignored.
 */
package ctrip.android.pay.view.interpolator.unionpay

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper

import com.unionpay.UPPayAssistEx
import com.unionpay.UPQuerySEPayInfoCallback

import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil.isHuaWeiDevice
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil.isSamSungDevice
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil.isXiaoMiDevice
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * 银联付款模块的所需接口、逻辑
 */
class UnionPayWorker private constructor() {

    /**
     * The single implementation instance is created with the class and is exposed only through the
     * interface type.
     */
    companion object {
        val iUnionPayWorker: IUnionPayWorker
            get() = INSTANCE

        private val INSTANCE: IUnionPayWorkerImp = IUnionPayWorkerImp()
    }

    interface IUnionPayWorker {

        fun initSEPayInfo(context: Context)
        fun cancelInitInfoSession()
        fun isSupportSamsungPay(): Boolean
        fun isPreSupportSamsungPay(): Boolean
        fun isSupportMiPay(): Boolean
        fun isSupportHuaweiPay(): Boolean
        fun isSupportQuickPass(context: Context): Boolean
        fun getAllSupportPayWays(context: Context): String
        fun startPay(isUnionPay: Boolean, activity: Activity, tn: String): Int
    }

    private class IUnionPayWorkerImp : IUnionPayWorker {

        companion object {
            /**
             * Placeholder callback, set at start and on cancel; it only logs, so late SDK results
             * change no state.
             */
            private val BLANK_CALLBACK = object : com.unionpay.UPQuerySEPayInfoCallback {
                override fun onResult(seName: String, seType: String, cardNumbers: Int, reserved: Bundle?) {
                    PayLogUtil.payLogDevTrace("o_pay_unionpay_callback_canceled_success")
                }

                override fun onError(seName: String?, seType: String?, errorCode: String?, errorDesc: String?) {
                    PayLogUtil.payLogDevTrace("o_pay_unionpay_callback_canceled_error")
                }
            }
        }

        /**
         * Wallet name and type from the last lookup that reported cards; empty until then, and
         * cleared on error or exception.
         */
        var mSupportPayWayName: String = ""
        var mSupportPayWayType: String = ""
        /**
         * Volatile, so a callback on another thread sees a swap made by cancelInitInfoSession or
         * by a newer lookup.
         */
        @Volatile
        var mCallback: UPQuerySEPayInfoCallback = BLANK_CALLBACK

        /**
         * Runs the lookup on a background thread that gets its own Looper and stays in loop()
         * until quitLoop stops it. That thread therefore has a message queue while the SDK call is
         * pending.
         */
        override fun initSEPayInfo(context: Context) {
            ThreadUtils.runOnBackgroundThread {
                try {
                    Looper.prepare()
                    initSEPayInfoCall(context)
                    Looper.loop()
                } catch (e: Throwable) {
                    PayLogUtil.logExceptionWithDevTrace(e, "o_pay_unionpay_looper_error")
                }
            }
        }

        /**
         * Installs a fresh callback before calling the SDK, so each lookup has its own identity
         * for the stale checks below.
         */
        private fun initSEPayInfoCall(context: Context) {
            try {
                mCallback = object : com.unionpay.UPQuerySEPayInfoCallback {
                    override fun onResult(seName: String, seType: String, cardNumbers: Int, reserved: Bundle?) {
                        quitLoop()
                        // The loop is quit before this check, so a superseded callback still frees
                        // its thread but changes no fields.
                        if (mCallback !== this) return
                        PayLogUtil.payLogDevTrace("o_pay_unionpay_getpayinfo_result", "seType" + seType)
                        // A result with no cards only logs; earlier name and type stay as they
                        // were.
                        if (cardNumbers > 0) {
                            mSupportPayWayName = seName
                            mSupportPayWayType = seType
                        } else {
                            PayLogUtil.payLogDevTrace("o_pay_unionpay_getpayinfo_result_no_card")
                        }
                    }

                    override fun onError(seName: String?, seType: String?, errorCode: String?, errorDesc: String?) {
                        quitLoop()
                        if (mCallback !== this) return
                        mSupportPayWayName = ""
                        mSupportPayWayType = ""
                        val errorInfo = mapOf("errorCode" to errorCode, "errorDesc" to errorDesc)
                        PayLogUtil.logDevTrace("o_pay_unionpay_getpayinfo_result_on_error", errorInfo)
                    }
                }
                val response = UPPayAssistEx.getSEPayInfo(context, mCallback)
                PayLogUtil.payLogDevTrace("o_pay_unionpay_getpayinfo_result_response", "response_" + response)
            } catch (e: Throwable) {
                // Quitting before loop() has started still works: loop() then returns at once, so
                // the thread does not block after a failed call.
                quitLoop()
                mSupportPayWayName = ""
                mSupportPayWayType = ""
                e.printStackTrace()
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_unionpay_getpayinfo_result_on_Exception")
            }
        }

        /**
         * Quits the looper of whichever thread is running but leaves the main looper alone, so a
         * callback delivered there cannot end the app's main loop.
         */
        private fun quitLoop() {
            val current = Looper.myLooper()
            if (current != null && current != Looper.getMainLooper()) {
                current.quit()
            }
        }

        /**
         * Only swaps the callback; the name and type stored by an earlier lookup stay in place.
         */
        override fun cancelInitInfoSession() {
            mCallback = BLANK_CALLBACK
        }

        override fun isSupportSamsungPay(): Boolean {
            return "Samsung Pay" == mSupportPayWayName
        }

        /**
         * Unlike the other checks, this depends only on the device check and needs no lookup.
         */
        override fun isPreSupportSamsungPay(): Boolean {
            return isSamSungDevice()
        }

        override fun isSupportMiPay(): Boolean {
            return "Mi Pay" == mSupportPayWayName
        }

        override fun isSupportHuaweiPay(): Boolean {
            return "Huawei Pay" == mSupportPayWayName
        }

        override fun isSupportQuickPass(context: Context): Boolean {
            return UPPayAssistEx.checkWalletInstalled(context)
        }

        /**
         * Builds a comma-joined list. An installed wallet app adds "SE UnionPay,". Then comes the
         * looked-up wallet name or, if there is none, the first matching device-brand fallback in
         * the order written. For example, the app installed with no lookup result and no brand
         * match gives "SE UnionPay," with a trailing comma.
         */
        override fun getAllSupportPayWays(context: Context): String {
            var result = ""
            val isQuickPassInstalled = UPPayAssistEx.checkWalletInstalled(context)
            if (isQuickPassInstalled) {
                result += "SE UnionPay" + ","
                PayLogUtil.payLogDevTrace("o_pay_unionpay_Installed")
            }
            if (!StringUtil.emptyOrNull(mSupportPayWayName)) {
                result += mSupportPayWayName
            } else {
                result = when {
                    isHuaWeiDevice() -> result + "Huawei Pay"
                    isXiaoMiDevice() -> result + "Mi Pay"
                    isSamSungDevice() -> result + "Samsung Pay"
                    else -> result
                }
            }
            return result
        }

        /**
         * Returns -1 if the wallet app is missing on the UnionPay path or if any call throws;
         * otherwise it returns the SDK's own code.
         */
        override fun startPay(isUnionPay: Boolean, activity: Activity, tn: String): Int {
            var response = -1
            try {
                if (isUnionPay) {
                    val isQuickPassInstalled = UPPayAssistEx.checkWalletInstalled(activity)
                    if (isQuickPassInstalled) {
                        response = UPPayAssistEx.startPay(activity, null, null, tn, "00")
                        PayLogUtil.payLogDevTrace("o_pay_unionpay_start_pay", "response" + response.toString())
                    } else {
                        PayLogUtil.payLogDevTrace("o_pay_unionpay_union_pay_uninstalled")
                    }
                } else {
                    // Passes the type stored by the lookup, which is empty when no lookup has
                    // found cards.
                    response = UPPayAssistEx.startSEPay(activity, null, null, tn, "00", mSupportPayWayType)
                    PayLogUtil.payLogDevTrace("o_pay_unionpay_start_sepay", "response" + response.toString())
                }
            } catch (e: Throwable) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_unionpay_start_error")
                response = -1
            }
            return response
        }
    }
}
