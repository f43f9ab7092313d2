/*
 * Routes bus calls for fast pay (后付). doDataJob picks an action by key string, and the async and
 * URL jobs do nothing. The startPay key returns a new CtripFastPayTransactionV2 without starting
 * it, because nothing here calls checkArgs or doOperate.
 */
package ctrip.android.pay.fastpay.bus

import android.content.Context

import ctrip.android.bus.BusObject
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.fastpay.sdk.CtripFastPayTransactionV2
import ctrip.android.pay.foundation.util.PayLogUtil

/**
 * 后付路由总线，startPay 时创建 CtripFastPayTransactionV2
 */
class PaymentFastBusObject(host: String) : BusObject(host) {

    override fun doAsyncDataJob(context: Context?, bizName: String?, callback: AsyncCallResultListener?, vararg params: Any?) {

    }

    override fun doAsyncURLJob(context: Context?, bizName: String?, callback: AsyncCallResultListener?) {

    }

    override fun doURLJob(context: Context?, bizName: String?): Any? {
        return null
    }

    override fun doDataJob(context: Context?, key: String?, vararg params: Any?): Any? {
        // This key only raises a P1 warning log and returns null, so callers of it get no payment
        // object.
        if ("payFast/initFastPayWithEntry" == key) {
            PayLogUtil.logDevTraceWithWarn("o_pay_call_fastPay_error_api_alarm", "BU调用后付删除的API告警", "P1")
            return null
        } else if ("payFast/startPay" == key) {
            // Exactly two params are required. The `as?` casts turn a wrong type into null instead
            // of throwing, so the transaction can be built with a null order string or a null
            // callback.
            return if (params.size == 2) {
                CtripFastPayTransactionV2(
                        params[0] as? String,
                        params[1] as? IPayCallback)
            } else {
                null
            }
        }
        return null
    }
}
