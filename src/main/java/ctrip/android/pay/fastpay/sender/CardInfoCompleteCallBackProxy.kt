/*
 * Forwards fast-pay card-completion results to the matching success, submitted or error callback
 * of the given FastPaySubmitConfig; a null error message becomes an empty string.
 */
package ctrip.android.pay.fastpay.sender

import ctrip.android.pay.fastpay.listener.FastPayCallBacktoBU

class CardInfoCompleteCallBackProxy(private val config : FastPaySubmitHandler.FastPaySubmitConfig) :FastPayCallBacktoBU{
    override fun paymentSuccess() {
        config.successCallback()
    }

    override fun paymentSubmitted() {
        config.successSubmittedCallback()
    }

    override fun paymentFailedCallBackBU(errorInfo: String?, errorCode: Int) {
        config.errorCallback(errorInfo?:"", errorCode)
    }
}
