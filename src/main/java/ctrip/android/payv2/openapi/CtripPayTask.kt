/*
 * Public entry points that start either a standard payment or a fast, password-free payment from
 * an Activity. Both paths set the fast-pay flag and check the activity, the order JSON and the
 * callback, reporting a PAY_JSON_EMPTY monitor error if any is missing. They then throttle
 * repeated taps with isNormalClick and hand an IPayTask to startPay, which checks the task's
 * arguments and runs it on the activity. The Boolean result is true only when a task ran without
 * throwing.
 */
package ctrip.android.payv2.openapi

import android.app.Activity

import ctrip.android.bus.Bus
import ctrip.android.pay.business.initpay.IPayTask
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.viewmodel.PayErrorMonitorUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.payv2.view.sdk.ordinarypay.CtripOrdinaryPayTransaction2
import ctrip.android.payv2.view.sdk.ordinarypay.PayEntryActivity
import ctrip.android.service.clientinfo.ClientID
import ctrip.foundation.FoundationContextHolder

class CtripPayTask(private val activity: Activity?) {

    /**
     * 对订单进行标准流程支付
     * @param payOrder (必填)传递的订单信息json
     * @param callback (必填)支付结果的回调类
     */
    fun ordinaryPay(payOrder: String?, callback: IPayCallback?): Boolean {
        CtripPayInit.setFastPay(false) // 标准支付设置快速支付flag为false

        PayLogUtil.payLogDevTrace("o_pay_ordinary_entry")
        // Returns false without starting a task if the current activity is already the payment
        // entry screen.
        if (FoundationContextHolder.getCurrentActivity() is PayEntryActivity) {
            PayLogUtil.payLogDevTrace("o_pay_repeat_click")
            return false
        }

        if (activity == null ||
                payOrder.isNullOrBlank() ||
                callback == null) {
            PayLogUtil.payLogDevTrace("o_pay_ordinary_entry_error", "the parameter is empty")
            PayFoundationSOTPClient.sendMonitorErrorLogService(
                    PayErrorMonitorUtil.buildPayMonitorErrorModel(
                            0, "", "",
                            "", PayMonitorError.PAY_JSON_EMPTY, "", "",
                            ClientID.getClientID(), "", 2))
            return false
        }

        return if (isNormalClick()) {
            val ordinaryPayTransaction = CtripOrdinaryPayTransaction2(payOrder, callback)
            startPay(ordinaryPayTransaction)
        } else {
            false
        }
    }

    /**
     * 对订单进行免密快速支付
     * @param payOrderInfo (必填)传递的订单信息json
     * @param fastPayCallback (必填)支付结果的回调类
     */
    fun fastPay(payOrderInfo: String?, fastPayCallback: IPayCallback?): Boolean {
        CtripPayInit.setFastPay(true) // 快速支付设置快速支付flag为true

        PayLogUtil.logAction("c_pay_fast_entry", null)

        if (activity == null ||
                payOrderInfo.isNullOrBlank() ||
                fastPayCallback == null) {
            PayLogUtil.logAction("c_pay_fast_entry_error")
            PayFoundationSOTPClient.sendMonitorErrorLogService(PayErrorMonitorUtil.buildPayMonitorErrorModel(
                    0,
                    "",
                    "",
                    "",
                    PayMonitorError.PAY_JSON_EMPTY,
                    "",
                    "",
                    ClientID.getClientID(),
                    "",
                    2
            ))
            return false
        }

        return if (isNormalClick()) {
            // The fast-pay task is fetched through the Bus by name. A null result, or one that is
            // not an IPayTask, becomes null, and startPay then returns false.
            val attempt = Bus.callData(null, "payFast/startPay", payOrderInfo, fastPayCallback) as?
                    IPayTask
            startPay(attempt)
        } else {
            false
        }
    }

    private fun startPay(payTask: IPayTask?): Boolean {
        if (payTask == null) {
            return false
        }
        try {
            if (!payTask.checkArgs()) {
                return false
            }
            // activity is non-null here because both callers return early when it is null. Any
            // exception from checkArgs or doOperate is logged and turned into false.
            payTask.doOperate(activity!!)
        } catch (e: Throwable) {
            PayLogUtil.payLogDevTrace("o_pay_ordinary_entry_error1", e.message)
            return false
        }
        return true
    }

    private fun isNormalClick(): Boolean {
        // A tap that comes 1 to 499 ms after the last accepted tap is rejected, and a rejected tap
        // does not move mLastTime. Example: with a tap accepted at 1000, a tap at 1300 gives 300
        // and is rejected, and a tap at 1600 gives 600 and is accepted. A gap of 0 or a negative
        // gap is accepted.
        val time = System.currentTimeMillis()
        val timeSubtract = time - mLastTime
        return if (timeSubtract in 1..499) false else true.also { mLastTime = time }
    }

    fun getVersion(): String {
        return CtripPayInit.INNER_VERSION
    }

    companion object {
        /**
         * Kept in the companion object, so throttling is shared across every CtripPayTask
         * instance.
         */
        private var mLastTime: Long = 0
    }
}
