/*
 * Defines the order-info tag and the verify-policy codes 0 to 3 that PayFrontFactory.create
 * switches on.
 */
package ctrip.android.pay.front.constant

object PayFrontConstant {

    const val TAG_ORDERINFO = "TAG_ORDERINFO"
    @JvmField
    val NO_VERIFY = 0
    @JvmField
    val VERIFY_PASSWORD = 1
    @JvmField
    val VERIFY_SMS = 2
    @JvmField
    val VERIFY_FACE = 3


}
