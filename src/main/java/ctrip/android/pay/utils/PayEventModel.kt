/*
 * Holds an optional event name, null by default.
 */
package ctrip.android.pay.utils

class PayEventModel(
    val eventName: String? = null
)
