/*
 * Integer identifiers for the WXPAY and ALIPAY third-party payment channels.
 */
package ctrip.android.payv2.thirdpay

object ThirdPayConstants {

    const val WXPAY = 1

    const val ALIPAY = 2

}
