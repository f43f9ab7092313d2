package ctrip.android.pay.business.openapi

/**
 * Keys of the result data; ORDER_ID, TRADE_NO and EXT_DATA share their strings with ReqsConstant.
 */
object RespConstant {
    //错误码
    const val ERROR_CODE = "errorCode"

    //错误信息
    const val ERROR_MESSAGE = "errorMessage"

    //结果状态
    const val RESULT_STATUS = "resultStatus"
    //订单ID
    const val ORDER_ID = "orderId"
    //交易号
    const val TRADE_NO = "tradeNo"
    //银行订单号
    const val OUTTRAD_NO = "outTradeNo"
    //商户订单号 微信这里是prepay_id
    const val BILL_NO = "billNo"
    //银联接口回调streamNumber参数
    const val SEQID = "seqID"
    /**
     * 招行返回支付授权码
     */
    const val AUTH_NO = "authNo"
    //支付类型
    const val PAY_TYPE = "payType"
    //一些自定义的数据
    const val EXTEND = "extend"
    //shadow模式 ctripPay透传字段
    const val EXT_DATA = "extData"
    //退出场景
    const val QUIT_SCENE = "quitScene"
}
