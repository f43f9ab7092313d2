/*
 * Logs a tracking event when invoked. A true argument sends an action through the holder. A false
 * argument builds a trace map from the holder's trace view model and logs a click event.
 */
package ctrip.android.pay.business.bankcard.viewholder

import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil

/*
* CardholderViewHolder 初始化时使用的回调，按传入状态记录不同埋点
* */
class CardholderInitViewCallback(val holder: CardholderViewHolder): ((Boolean) -> Unit) {
    override fun invoke(isModify: Boolean) {
        if (isModify) {
            holder.logAction("c_pay_show_fill_in_bankcard_cardholder")
        } else {
            val logTraceViewModel: LogTraceViewModel? = holder.logTraceViewModel
            // Without a trace view model the order ID falls back to 0L and the other fields to
            // null.
            val traceMap = PayLogUtil.getTraceExt(
                logTraceViewModel?.mOrderID ?: 0L, logTraceViewModel?.mRequestID,
                logTraceViewModel?.mMerchantId, logTraceViewModel?.mPayToken, "")
            PayLogUtil.logTrace("c_pay_backcard_click_name", traceMap as HashMap<String, Any>)
        }
    }
}
