/*
 * Exposes bus entry points under BusMethod URIs. setPasswordInfo passes its context, listener and
 * arguments unchanged to "paymentVerify/setPasswordInfo" through Bus.asyncCallData, so the
 * listener receives that target's result.
 */
package ctrip.android.pay.view.bus

import android.content.Context

import ctrip.android.bus.Bus
import ctrip.android.bus.BusObject
import ctrip.android.pay.foundation.annotation.BusMethod

import kotlin.jvm.JvmStatic

object PaymentAsyncBusProxy{
    @JvmStatic
    @BusMethod(uri = "payment/setPasswordInfo")
    fun setPasswordInfo(context: Context?, listener: BusObject.AsyncCallResultListener?, vararg params: Any?){
        // The spread operator passes params as separate varargs, not as one array argument.
        Bus.asyncCallData(context, "paymentVerify/setPasswordInfo", listener, *params)
    }
    @JvmStatic
    @BusMethod(uri = "payment/scanCodePay")
    fun scanCodePay(ctx :Context?, listener :BusObject.AsyncCallResultListener?, vararg params:Any?){
        // 暂无实现
    }

}
