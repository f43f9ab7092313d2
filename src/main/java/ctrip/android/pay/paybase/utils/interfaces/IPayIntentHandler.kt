package ctrip.android.pay.paybase.utils.interfaces

/**
 * des:支付跳转意图接口
 */
interface IPayIntentHandler {

    /**
     * 判断是否通过该URL跳转
     */
    fun isJumpByUrl(url: String?):Boolean

}
