package trip.pay.sdk.model

/**
 * 类摘要：三步结果状态
 */
class TripPayThreeDSError {
    /**
     * These are plain string constants, not an enum, so comparisons are by value and spellings
     * must match exactly.
     */
    companion object {
        const val NetworkError ="NetworkError";//网络错误
        const val ParamsError ="ParamsError";//参数错误
        const val UserCancelled ="UserCancelled";//用户取消
        const val AuthenticationSuccess = "AuthenticationSuccess";//验证成功
        const val AuthenticationFailed ="AuthenticationFailed";//验证失败 imcsd

        /**
         * From here on, the entries are payment outcomes rather than authentication outcomes.
         */
        const val Authorised ="Authorised";//成功，仅授权
        const val Cancelled ="Cancelled";//支付取消
        const val Captured ="Captured";//成功 仅paycsd
        const val Processing ="Processing";//处理中 paycsd
        const val Refused ="Refused";//支付失败
        const val Redirect ="Redirect";//需要客户端跳转换卡

    }
}
