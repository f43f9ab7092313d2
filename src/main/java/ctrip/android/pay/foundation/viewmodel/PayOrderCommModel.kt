/*
 * Holds an order's ids, token and product name plus a non-member login flag, with empty or zero
 * defaults.
 */
package ctrip.android.pay.foundation.viewmodel

import ctrip.business.ViewModel

class PayOrderCommModel : ViewModel() {
    var isNonMemberLogin = false
    var orderId = 0L
    var requestId = ""
    var merchantId = ""
    var payToken = ""
    var productName = ""
}
