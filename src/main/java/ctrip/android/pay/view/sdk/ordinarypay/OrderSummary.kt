/*
 * Holds the string keys for order-summary data: the orderSummary root, the KOrderDetail main and
 * minor title, value and comment keys, and the KOrderTips title and content keys.
 */
package ctrip.android.pay.view.sdk.ordinarypay

object OrderSummary {

    // orderSummary
    const val ORDER_SUMMARY = "orderSummary"
    // OrderDetail
    const val K_ORDER_DETAIL = "KOrderDetail"
    const val K_ORDER_DETAIL_MAIN_TITLE = "KOrderDetailMainTitle"
    const val K_ORDER_DETAIL_MINOR_TITLE = "KOrderDetailMinorTitle"
    const val K_ORDER_DETAIL_MAIN_VALUE = "KOrderDetailMainValue"
    const val K_ORDER_DETAIL_MINOR_VALUE = "KOrderDetailMinorValue"
    const val K_ORDER_DETAIL_MAIN_COMMENT = "KOrderDetailMainComment"
    const val K_ORDER_DETAIL_MINOR_COMMENT = "KOrderDetailMinorComment"
    const val K_ORDER_DETAIL_MINOR = "KOrderDetailMinor"

    const val K_ORDER_TIPS = "KOrderTips"
    const val K_ORDER_TIPS_TITLE = "KOrderTipsTitle"
    const val K_ORDER_TIPS_CONTENT = "KOrderTipsContent"
}
