package ctrip.android.pay.view.interpolator.unionpay

/**
 * Trace event names of one UnionPay-family wallet flow (Huawei, Mi, Samsung Pay, QuickPass).
 */
interface UnionPayLogEvent {
    val startPayName: String
    val userCancelName: String
    val failName: String
    val successName: String
}
