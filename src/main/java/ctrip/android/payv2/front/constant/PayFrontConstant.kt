/*
 * Defines an order-info tag and the integer verification-type codes, where 0 means no
 * verification.
 */
package ctrip.android.payv2.front.constant

object PayFrontConstant {
    const val TAG_ORDERINFO: String = "TAG_ORDERINFO"

    //验证类型
    const val VERIFY_PASSWORD: Int = 1
    const val VERIFY_SMS: Int = 2
    const val VERIFY_FACE: Int = 3

    const val NO_VERIFY: Int = 0//不需要验证

}
