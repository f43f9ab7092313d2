/*
 * Public fast-pay entry. fastPay switches the SDK into fast-pay mode and rejects a missing
 * activity, order JSON or callback, reporting a monitor error when it does. It drops repeat calls
 * that arrive within 500 ms, then builds a transaction from the JSON and runs it. It returns true
 * only when the argument check passes and the operation starts without throwing.
 */
package ctrip.android.pay.fastpay.sdk

import android.app.Activity

import ctrip.android.pay.business.initpay.IPayTask
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.viewmodel.PayErrorMonitorUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.service.clientinfo.ClientID

class FastPayTask(private val activity: Activity?) {

    fun fastPay(payOrderInfo: String?, fastPayCallback: IPayCallback?): Boolean {
        CtripPayInit.setFastPay(true)
        PayLogUtil.payLogDevTrace("c_pay_fast_entry")
        if (activity == null || payOrderInfo.isNullOrBlank() || fastPayCallback == null) {
            PayLogUtil.payLogDevTrace("o_pay_fast_entry_error")
            PayFoundationSOTPClient.sendMonitorErrorLogService(PayErrorMonitorUtil.buildPayMonitorErrorModel(0,"", "", "", PayMonitorError.PAY_JSON_EMPTY, "", "", ClientID.getClientID(), "", 2))
            return false
        }
        if (isNormalClick()) {
            return startPay(CtripFastPayTransactionV2(payOrderInfo, fastPayCallback))
        }
        return false
    }

    private fun startPay(payTask: IPayTask?): Boolean {
        if (payTask == null) return false
        try {
            if (payTask.checkArgs()) {
                // activity cannot be null here, because fastPay returns early when it is null.
                payTask.doOperate(activity!!)
                return true
            }
        }catch (e : Throwable) {
            // Any throwable from checkArgs or doOperate is logged and turned into a false result.
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_fast_entry_error1")
        }
        return false
    }

    private fun isNormalClick(): Boolean {
        val now = System.currentTimeMillis()
        val timeD: Long = now - mLastTime
        // A rejected call does not update mLastTime, so the window is measured from the last
        // accepted call. For example: accepted at 1000 ms, rejected at 1300 ms, accepted at 1600
        // ms. A zero or negative gap is accepted.
        if (0 < timeD && timeD < 500) {
            return false
        }
        mLastTime = now
        return true
    }

    fun getVersion(): String {
        return CtripPayInit.INNER_VERSION
    }

    companion object {
        /**
         * Held in the companion, so the 500 ms throttle is shared by every FastPayTask instance.
         */
        private var mLastTime: Long = 0 //上次点击的时间
    }
}
