/*
 * Controller contract that receives the Alipay result as one string.
 */
package ctrip.android.pay.business.interpolator

import ctrip.android.pay.foundation.controller.IPayController

interface IAliPayResultController : IPayController {
    fun onAliPayResult(resultStr: String)
}
