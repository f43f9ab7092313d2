/*
 * Supplies fixed trace event names for the start, cancel, failure and success steps of one device
 * wallet.
 */
package ctrip.android.pay.view.interpolator.unionpay

class MiPayLogEvent : UnionPayLogEvent {
    override val startPayName: String
        get() = "o_pay_mipay_start_pay"
    override val userCancelName: String
        get() = "o_pay_mipay_cancel"
    override val failName: String
        get() = "o_pay_mipay_fail"
    override val successName: String
        get() = "o_pay_mipay_success"
}
