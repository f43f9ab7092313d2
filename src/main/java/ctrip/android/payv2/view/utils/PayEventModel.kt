/*
 * Wraps a single optional event name, which defaults to null.
 */
package ctrip.android.payv2.view.utils

class PayEventModel(val eventName : String? = null)
