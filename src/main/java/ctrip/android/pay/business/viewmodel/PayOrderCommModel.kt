package ctrip.android.pay.business.viewmodel

import ctrip.android.pay.foundation.server.sotp.CtripPaySOTPClient

/**
 * The ids of the order being paid, for traces and logs: read from the order model the pay entry
 * handed to CtripPaySOTPClient (PayTask.initCacheBean), 0 / "" before any order.
 */
object PayOrderCommModel {
    val orderId: Long
        get() = CtripPaySOTPClient.payOrderCommModel?.orderId ?: 0L
    val requestId: String
        get() = CtripPaySOTPClient.payOrderCommModel?.requestId ?: ""
    val merchantId: String
        get() = CtripPaySOTPClient.payOrderCommModel?.merchantId ?: ""
}
