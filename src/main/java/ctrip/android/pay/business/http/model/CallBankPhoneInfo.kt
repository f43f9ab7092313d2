package ctrip.android.pay.business.http.model

/**
 * What the call-the-bank request (callBankPhoneService) needs: the order's pay token and the
 * selected card's route.
 */
data class CallBankPhoneInfo(
    var payToken: String?,
    var routerWayId: String?,
    var paymentWayToken: String?,
    var extend: String?
)
