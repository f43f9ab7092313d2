package ctrip.android.pay.utils

/**
 * Each entry pairs a log error type code with the message for one invalid refund component
 * argument.
 */
enum class PayWriteLogError(val errorType: String, val errorMessage: String) {

    REFUND_ORDERID_NULL("native-pay-3101", "native退款组件传入参数orderID不能为空"),
    REFUND_BUSINESSTYPE_NULL("native-pay-3102", "native退款组件传入参数businesstype不能为空"),
    REFUND_EXTERNALNO_BILLNO_NULL("native-pay-3103", "native退款组件传入参数externalNO和billNO不能都为空"),
    REFUND_EXTERNALNO_BILLNO_REPEAT("native-pay-3104", "native退款组件传入参数externalNO和billNO重复"),
    REFUND_CONTEXT_NULL("native-pay-3105", "native退款组件传入参数上下文context不能为空"),

}
