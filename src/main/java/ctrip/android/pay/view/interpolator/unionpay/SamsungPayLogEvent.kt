/*
 * Supplies one device wallet's fixed trace event names for the start, cancel, failure and success
 * of a payment.
 */
package ctrip.android.pay.view.interpolator.unionpay

class SamsungPayLogEvent : UnionPayLogEvent {
    override val startPayName: String
        get() = "o_pay_samsungpay_start_pay"
    override val userCancelName: String
        get() = "o_pay_samsungpay_cancel"
    override val failName: String
        get() = "o_pay_samsungpay_fail"
    override val successName: String
        get() = "o_pay_samsungpay_success"
}
