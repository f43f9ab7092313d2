/*
 * Gives one device wallet's payment flow fixed trace event names for its start, cancel, failure
 * and success steps.
 */
package ctrip.android.pay.view.interpolator.unionpay

class HuaweiPayLogEvent : UnionPayLogEvent {
    override val startPayName: String
        get() = "o_pay_huaweipay_start_pay"
    override val userCancelName: String
        get() = "o_pay_huaweipay_cancel"
    override val failName: String
        get() = "o_pay_huaweipay_fail"
    override val successName: String
        get() = "o_pay_huaweipay_success"
}
