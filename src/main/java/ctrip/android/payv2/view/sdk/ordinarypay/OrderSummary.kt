/*
 * Holds JSON key names for an order summary: a tips block with title and content, and main and
 * minor detail entries, each with a title, value and comment.
 */
package ctrip.android.payv2.view.sdk.ordinarypay

object OrderSummary {

    const val ORDER_SUMMARY = "orderSummary"
    const val K_ORDER_TIPS = "KOrderTips"
    const val K_ORDER_TIPS_TITLE = "KOrderTipsTitle"
    const val K_ORDER_TIPS_CONTENT = "KOrderTipsContent"
    const val K_ORDER_DETAIL = "KOrderDetail"
    const val K_ORDER_DETAIL_MAIN_TITLE = "KOrderDetailMainTitle"
    const val K_ORDER_DETAIL_MAIN_VALUE = "KOrderDetailMainValue"
    const val K_ORDER_DETAIL_MAIN_COMMENT = "KOrderDetailMainComment"
    const val K_ORDER_DETAIL_MINOR = "KOrderDetailMinor"
    const val K_ORDER_DETAIL_MINOR_TITLE = "KOrderDetailMinorTitle"
    const val K_ORDER_DETAIL_MINOR_VALUE = "KOrderDetailMinorValue"
    const val K_ORDER_DETAIL_MINOR_COMMENT = "KOrderDetailMinorComment"

}
