/*
 * Openapi payment entry: ordinaryPay and fastPay each validate their inputs and drop calls that
 * come too soon after an accepted one. They record the entry with PayEnterAlarmUtils, then pass an
 * IPayTask to startPay, which runs checkArgs and then doOperate on the activity. Ordinary pay
 * builds CtripOrdinaryPayTransaction2 directly, while fast pay gets its task from the Bus route
 * payFast/startPay. The throttle timestamp lives in the companion object, so all instances share
 * it. Both methods return true only when doOperate ran without throwing.
 */
package ctrip.android.pay.openapi

import android.app.Activity
import ctrip.android.bus.Bus
import ctrip.android.pay.business.core.middlepay.PayMiddlePayEntryActivity
import ctrip.android.pay.business.initpay.IPayTask
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.utils.PayEnterAlarmUtils
import ctrip.android.pay.business.viewmodel.PayErrorMonitorUtil
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.view.sdk.ordinarypay.CtripOrdinaryPayTransaction2
import ctrip.android.service.clientinfo.ClientID
import ctrip.foundation.FoundationContextHolder

/**
 * <p/>openapi调用入口类
 */
class CtripPayTask(private val activity: Activity?) {

    /**
     * App使用普通支付接口
     * @param payOrder 订单信息，与普通支付接口文档第1步返回值中的payOrderInfo参数相同
     */
    fun ordinaryPay(payOrder: String?, callback: IPayCallback?): Boolean {
        PayLogUtil.payLogDevTrace("o_pay_ordinary_entry")
        // If a PayMiddlePayEntryActivity is already in front, the call is logged as a repeated
        // click and rejected.
        if (FoundationContextHolder.getCurrentActivity() is PayMiddlePayEntryActivity) {
            PayLogUtil.payLogDevTrace("o_pay_repeat_click")
            return false
        }
        // Missing input sends a PAY_JSON_EMPTY monitor error before returning false.
        if (activity == null || payOrder.isNullOrBlank() || callback == null) {
            PayLogUtil.payLogDevTrace("o_pay_ordinary_entry_error", "the parameter is empty")
            PayFoundationSOTPClient.sendMonitorErrorLogService(PayErrorMonitorUtil.buildPayMonitorErrorModel(0, "", "", "", PayMonitorError.PAY_JSON_EMPTY, "", "", ClientID.getClientID(), "", 2))
            return false
        }
        return if (isNormalClick()) {
            PayEnterAlarmUtils.enterPayForTask("payment", payOrder)
            // The !! cannot throw here, because the isNullOrBlank check above already returned for
            // null.
            startPay(CtripOrdinaryPayTransaction2(payOrder!!, callback))
        } else {
            false
        }
    }


    /**
     *App快速支付
     *
     * @param payOrderInfo 订单信息，与极速支付接口文档第1步返回值中的payOrderInfo参数相同
     */
    fun fastPay(payOrderInfo: String?, fastPayCallback: IPayCallback?): Boolean {
        PayLogUtil.logAction("c_pay_fast_entry", null)
        // Unlike ordinaryPay, fast pay does not check the foreground activity.
        if (activity == null || payOrderInfo.isNullOrBlank() || fastPayCallback == null) {
            PayLogUtil.logAction("c_pay_fast_entry_error")
            PayFoundationSOTPClient.sendMonitorErrorLogService(PayErrorMonitorUtil.buildPayMonitorErrorModel(0, "", "", "", PayMonitorError.PAY_JSON_EMPTY, "", "", ClientID.getClientID(), "", 2))
            return false
        }
        return if (isNormalClick()) {
            PayEnterAlarmUtils.enterPayForTask("fastPay", payOrderInfo)
            // The as? cast gives null for any non-IPayTask result, and startPay then returns
            // false.
            startPay(Bus.callData(null, "payFast/startPay", payOrderInfo, fastPayCallback) as? IPayTask)
        } else {
            false
        }
    }

    private fun startPay(payTask: IPayTask?): Boolean {
        try {
            if (payTask == null || !payTask.checkArgs()) return false
            // The activity is non-null here because both callers return early when it is null.
            payTask.doOperate(activity!!)
            return true
        } catch (e: Throwable) {
            PayLogUtil.payLogDevTrace("o_pay_ordinary_entry_error1", e.message)
            return false
        }

    }

    /**
     * @return 如果在500毫秒内，就不再重复调用SDK Doubule click.
     */
    private fun isNormalClick(): Boolean {
        var isNormalClick = false
        val currentTime = System.currentTimeMillis()
        val timeDur = currentTime - mLastTime
        // Example: if the last accepted call was at 1000 ms and this one is at 1300 ms, the gap is
        // 300, so the call is rejected and mLastTime stays 1000. The window is therefore measured
        // from the last accepted call. A gap of zero or less is accepted, and so is the first
        // call, since mLastTime starts at 0.
        if (0 < timeDur && timeDur < 500) {
            isNormalClick = false
        } else {
            isNormalClick = true
            mLastTime = currentTime
        }
        return isNormalClick
    }

    companion object {

        private var mLastTime: Long = 0

    }

}
