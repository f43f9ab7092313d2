/*
 * Holds card-verification flags; isNewCard stays null until a caller sets it.
 */
package ctrip.android.pay.foundation.viewmodel

data class CreditCardVerifyModel(
    var isExpired: Boolean = false,
    var isNeedVerifyCardInfo: Boolean = false,
    var isNewCard: Boolean? = null
)
