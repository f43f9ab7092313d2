/*
 * Holds the request state for a third-party payment call: a fixed log trace model plus mutable
 * fields for the jump URL, tokens, amounts, caller details and the fast pay and Alipay
 * pre-authorisation flags.
 */
package ctrip.android.pay.business.viewmodel

import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.business.ViewModel

public class ThirdPayRequestViewModel(logTrace: LogTraceViewModel) : ViewModel() {
    val logTrace: LogTraceViewModel = logTrace
    var urlType: Int = 0
    var jumpUrl: String = ""
    var payToken: String = ""
    var referenceNo: String = ""
    var tripCouponAmount: String = ""
    var billNo: String = ""
    var source: String? = "" // 第三方调用方
    var appName: String? = ""
    var ijaakey: String? = ""
    var isFastPay: Boolean = false // 是否是快付
    var isAliPrePayAuth: Boolean = false // 是否是支付宝预授权

}
