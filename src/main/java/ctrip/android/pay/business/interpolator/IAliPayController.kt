package ctrip.android.pay.business.interpolator

import ctrip.android.pay.foundation.controller.IPayController

/**
 * Waits for the Alipay app's return to the app scheme (CtripAliPayCallBackActivity): told the
 * local result (0 success, 2 failed or cancelled) and asked for the trace fields to log with it.
 */
interface IAliPayController : IPayController {
    fun alipayLocalResult(code: Int)

    fun getLogTraceMap(): HashMap<String, String?>?
}
