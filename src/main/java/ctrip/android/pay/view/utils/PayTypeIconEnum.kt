/*
 * Four icon styles for pay types, and each ordinal follows the declared order.
 */
package ctrip.android.pay.view.utils

enum class PayTypeIconEnum {
    ROUND,
    ADD,
    TICK,
    ARROW
}
