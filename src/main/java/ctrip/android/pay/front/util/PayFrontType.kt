/*
 * Front payment kinds, each with its string code: take-spend is "1", card is "2".
 */
package ctrip.android.pay.front.util

enum class PayFrontType(val type: String) {

    TAKE_SPEND("1"),

    CARD("2")

}
