package ctrip.android.pay.business.common.callback

/** Told how an agreement signing ended (resultCode as the sign flow reports it). */
fun interface IPayAgreementSignedCallback {
    fun onResult(resultCode: Int)
}
