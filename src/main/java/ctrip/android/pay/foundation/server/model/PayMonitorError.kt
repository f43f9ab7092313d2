package ctrip.android.pay.foundation.server.model

/**
 * 错误类型说明文档
 * 描述：记录错误发生时，埋点所上报的错误内容定义枚举值
 */
enum class PayMonitorError(val errorType: Int, val errorMsg: String) {
    /**
     * 传入Json为空
     */
    PAY_JSON_EMPTY(3, "传入Json为空"),

    /**
     * 传入Json解析异常
     */
    PAY_JSON_PARSE_ERROR(3, "传入Json解析异常"),

    /**
     *传入payToken为空
     */

    PAY_PAYTOKEN_EMPTY_ERROR(6, "传入payToken为空"),

    /**
     * 传参方式异常，使用了非统一传参
     */
    PAY_FRONT_INTERCENT(13, "传参方式异常，使用了非统一传参"),

    /**
     * 服务序列化异常
     */
    SERIALIZE_RESPONSE_ERROR(19, "服务序列化异常"),

    /**
     * 支付宝sdk返回支付失败
     */
    ALI_PAY_FAIL(21, "支付宝sdk返回支付失败"),

    /**
     * 支付宝sdk返回支付取消
     */
    ALI_PAY_CANCEL(22, "支付宝sdk返回支付取消"),

    /**
     * 微信sdk返回支付失败
     */
    WECHAT_PAY_FAIL(23, "微信sdk返回支付失败"),

    /**
     * 微信sdk返回支付取消
     */
    WECHAT_PAY_CANCEL(24, "微信sdk返回支付取消"),
    PAY_NO_PAYMENT_WAYS(25, "无可用支付方式"),
    PAY_FRONT_DEFAULT_PAY_TYPE_ERROR(26, "前置收银台默认支付方式异常"),
    DISCOUNT_KEY_ERROR(27, "优惠key异常")

}
