/*
 * Takes an order extend string, possibly null, for the implementer to parse.
 */
package ctrip.android.pay.view.listener

interface PayOrderExtendParserCallback {

    fun parseOrderExtend(orderExtend: String?)
}
