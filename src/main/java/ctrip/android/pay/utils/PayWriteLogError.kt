/*
 * Pairs each log error key with a fixed type code and message: refund-parameter errors use 3101 to
 * 3105, cashier errors 62001 to 62012.
 */
package ctrip.android.pay.utils

enum class PayWriteLogError(val errorType: String, val errorMessage: String) {

    /**
     * Refund entries name the required input that was missing or duplicated: orderID,
     * businesstype, externalNO/billNO, context.
     */
    REFUND_ORDERID_NULL("native-pay-3101", "native退款组件传入参数orderID不能为空"),
    REFUND_BUSINESSTYPE_NULL("native-pay-3102", "native退款组件传入参数businesstype不能为空"),
    REFUND_EXTERNALNO_BILLNO_NULL("native-pay-3103", "native退款组件传入参数externalNO和billNO不能都为空"),
    REFUND_EXTERNALNO_BILLNO_REPEAT("native-pay-3104", "native退款组件传入参数externalNO和billNO重复"),
    REFUND_CONTEXT_NULL("native-pay-3105", "native退款组件传入参数上下文context不能为空"),

    // The cashier's own errors, numbered like the fast pay ones (FastPayWriteLogError).
    ENTER_ERROR("native-pay-62001", "进入支付CacheBean为空或者payToken为空"),
    JUMP_RN_ERROR("native-pay-62002", "Native切量CRN收银台异常"),
    PAY_2001_ERROR("native-pay-62003", "2001服务下发未定义RC"),
    WALLET_BIND_URL_ERROR("native-pay-62004", "服务下发钱包绑卡跳转url异常"),
    SEQUENCE_URL_ERROR("native-pay-62005", "服务下发扣款顺序跳转url异常"),
    BU_DEFAULT_SELECT_PAY_ERROR("native-pay-62006", "BU指定支付方式支付异常"),
    /**
     * Each network entry describes a framework errorCode failure of one service: submit, 2001 or
     * 102.
     */
    SUBMIT_NETWORK_ERROR("native-pay-62007", "提交支付服务网络框架错误errorCode"),
    WECHAT_AUTHORIZE_ERROR("native-pay-62008", "微信授权异常"),
    ALI_AUTHORIZE_ERROR("native-pay-62009", "支付宝授权异常"),
    SCHEME_OPEN_ERROR("native-pay-62010", "Native打开RN收银台失败"),
    PAY_2001_NETWORK_ERROR("native-pay-62011", "2001服务网络框架错误errorCode"),
    PAY_102_NETWORK_ERROR("native-pay-62012", "102服务网络框架错误errorCode"),

}
