/*
 * Gives the wallet-app payment flow fixed trace event names for its start, cancel, failure and
 * success steps.
 */
package ctrip.android.pay.view.interpolator.unionpay

class QuickPassLogEvent : UnionPayLogEvent {
    override val startPayName: String
        get() = "o_pay_quickpass_start_pay"
    override val userCancelName: String
        get() = "o_pay_quickpass_cancel"
    override val failName: String
        get() = "o_pay_quickpass_fail"
    override val successName: String
        get() = "o_pay_quickpass_success"
}
