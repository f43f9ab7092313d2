/*
 * String keys for payment request fields: token, link, order, trade and request identifiers,
 * merchant, close-cashier and H5-callback flags, extra data, user identity and scheme model. Each
 * value is the key spelled in camelCase.
 */
package ctrip.android.pay.business.openapi

object ReqsConstant {
    /**
     * 用于支付的payToken
     */
    const val PAY_TOKEN = "payToken"

    /**
     * 使用的支付链接
     */
    const val PAYLINK = "payLink"

    /**
     * 使用的订单ID
     */
    const val ORDER_ID = "orderId"

    /**
     * 交易号
     */
    const val TRADE_NO = "tradeNo"

    /**
     * RequestID
     */
    const val REQUEST_ID = "requestId"

    /**
     * 业务方信息
     */
    const val MERCHANT_ID = "merchantId"

    /**
     * 控制收银台是否关闭
     */
    const val IS_CLOSE_PAY = "isClosePay"
    /**
     * 是否需要兼容H5的 callback
     */
    const val ISH5CALLBACK = "isH5Callback"
    /**
     * 支付之后携带的额外
     */
    const val EXT_DATA = "extData"
    /**
     * 用户UID
     */
    const val UID_TOKEN = "uidToken"
    /**
     * This is the only key here with no description.
     */
    const val SCHEME_MODEL = "schemeModel"
    /**
     * 如果没有登陆，能否进入我要出游
     */
    const val IS_NONMEMBER_LOGIN ="isNonMemberLogin"
    /**
     * 用户UserID
     */
    const val USER_ID = "userId"
}
