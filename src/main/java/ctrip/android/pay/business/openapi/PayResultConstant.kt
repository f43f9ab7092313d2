/*
 * PAY_SUCCESS is positive and SUCCESS is zero. Every failure or cancel kind is negative.
 */
package ctrip.android.pay.business.openapi

object PayResultConstant {
    const val PAY_SUCCESS = 1

    const val SUCCESS = 0
    const val FAILED = -1
    const val NETWORK_FAILED = -2
    const val PAY_CANCEL = -3
    const val THIRD_PAY_CANCEL = -4
    const val RAPID_PAY_CANCEL = -6
}
