/*
 * Identifies three pay pages, and each ordinal follows the declared order.
 */
package ctrip.android.pay.view.utils

enum class PayPageEnum {
    HOME, SELECT_PAY_TYPE, DIGITAL_CURRENCY
}
