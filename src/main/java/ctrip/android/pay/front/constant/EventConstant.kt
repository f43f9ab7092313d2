/*
 * Defines the string keys for front-payment update events: layout finish, height, installment info
 * and payment change.
 */
package ctrip.android.pay.front.constant

object EventConstant {
    const val UPDATE_FINISH_ON_LAYOUT = "finishOnLayout"
    const val UPDATE_HEIGHT = "updateHeight"
    const val UPDATE_INSTALLMENT_INFO = "updateInstallmentInfo"
    const val UPDATE_INSTALLMENT_HEIGHT = "updateInstallmentHeight"
    const val CHANGE_PAY = "changePay"
}
