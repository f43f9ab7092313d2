package ctrip.android.pay.business.risk.verify.pwd

/**
 * Receives the content a pay input finished with (the six-digit password).
 */
fun interface IPayContentCallback {
    fun onCallback(content: String)
}
